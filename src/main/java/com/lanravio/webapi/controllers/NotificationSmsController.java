/*
 * Provides one POST endpoint that passes the required parametrelien request parameter to
 * NotificationSmsService and returns the UserInfoResponse it builds as JSON.
 */
package com.lanravio.webapi.controllers;

import com.lanravio.webapi.response.UserInfoResponse;
import com.lanravio.webapi.services.NotificationSmsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin("*")
@RequestMapping("/api/momar")
public class NotificationSmsController {

    @Autowired
    private NotificationSmsService notificationSmsService;

    /**
     * A missing parametrelien makes Spring answer 400 before the service is called; otherwise the
     * value is passed on as received.
     */
    @PostMapping("/NotificationSms/ConnecterDirectementAuteur")
    public UserInfoResponse ConnecterDirectementAuteur(@RequestParam("parametrelien") String parametrelien) {
        return notificationSmsService.ConnecterDirectementAuteur(parametrelien);
    }

}
