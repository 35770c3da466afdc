/*
 * Exposes POST /api/momar/Bug, open to any origin. It validates the JSON body as a Bugs entity and
 * passes it to BugService.SaveBug, returning that method's String as the response body.
 */
package com.lanravio.webapi.controllers;

import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.services.BugService;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/momar")
@CrossOrigin("*")
public class BugController {

    @Autowired
    private BugService bugService;

    @PostMapping("/Bug")
    public String SaveBug(@Validated @RequestBody Bugs bugs) throws MessagingException, UnsupportedEncodingException {
        return bugService.SaveBug(bugs);
    }
}
