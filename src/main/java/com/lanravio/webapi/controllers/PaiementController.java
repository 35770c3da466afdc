/*
 * Provides two payment routes, one listing the Paiement records for an author id and one storing a
 * new record. Both bind request data and return the service's result unchanged as JSON, with
 * status 200 unless an exception escapes.
 */
package com.lanravio.webapi.controllers;

import com.lanravio.webapi.entities.Paiement;
import com.lanravio.webapi.services.PaiementService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/momar")
@CrossOrigin("*")
public class PaiementController {

    @Autowired
    private PaiementService paiementService;

    /**
     * The id path value must convert to Long; "abc" fails binding with 400 before
     * getPaiementsByAuteurID runs.
     */
    @GetMapping("/Paiement/auteur/{id}")
    public List<Paiement> getPaiementsByAuteurID(@PathVariable("id") Long id){
        return paiementService.getPaiementsByAuteurID(id);
    }

    @PostMapping("/Paiement")
    public Paiement savePaiement(@Validated @RequestBody Paiement paiement){
        return paiementService.savePaiement(paiement);
    }

}
