/*
 * Handles recommendations: listing them all, listing them by an Ami id, adding one, updating
 * status one at a time or as a batch, and calling Add2MinutesTodateavantprochainclic. Three
 * handlers take numeric ids as String request parameters and convert them with Long.valueOf
 * themselves. A malformed number therefore raises NumberFormatException inside the handler instead
 * of a 400 binding error. Every result comes back from RecommandationService unchanged.
 */
package com.lanravio.webapi.controllers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanravio.webapi.LesDTOs.RecommandationAuteurDTO;
import com.lanravio.webapi.LesDTOs.RecommandationDTO;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.services.RecommandationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/momar")
@CrossOrigin("*")
public class RecommandationController {

    @Autowired
    private RecommandationService recommandationService;

    @GetMapping("/Recommandation/all")
    public List<Recommandation> getAllRecommandations(){
        return recommandationService.getAllRecommandations();
    }

    /**
     * The id arrives as a String and is parsed here, so "42" becomes 42L, while "abc" throws
     * NumberFormatException; the service builds the ResponseEntity and its status.
     */
    @PostMapping("/Recommandation/auteur")
    public ResponseEntity<List<RecommandationAuteurDTO>> getAllRecommandationsByAmiId(@RequestParam("id") String id) throws JsonProcessingException {

        return recommandationService.getAllRecommandationsByAmiId(Long.valueOf(id));

    }

    @PostMapping("/Recommandation/new")
    public Recommandation AddRecommandation(@Validated @RequestBody Recommandation recommandation){
        return recommandationService.AddRecommandation(recommandation);
    }

    /**
     * parametre must be a decimal long because it is parsed with Long.valueOf before delegation;
     * the String result is the response text.
     */
    @PutMapping("/Recommandation/update")
    public String UpdateStatusRecommandation(@RequestParam("parametre") String parametre){

        return recommandationService.UpdateStatusRecommandation(Long.valueOf(parametre));

    }

    /**
     * Takes the whole batch as one JSON array body and returns the service's String outcome for
     * the batch.
     */
    @PostMapping("/Recommandation/update/status")
    public String UpdateRecommandationStatus(@Validated @RequestBody List<RecommandationDTO> recommandationDTOList){

        return recommandationService.UpdateRecommandationStatus(recommandationDTOList);

    }

    /**
     * amiID is parsed with Long.valueOf, and the Auteur the service returns becomes the response
     * body.
     */
    @PutMapping("/Recommandation/dateavantprochainclic")
    public Auteur Add2MinutesTodateavantprochainclic(@RequestParam("amiID") String amiID) {

        return recommandationService.Add2MinutesTodateavantprochainclic(Long.valueOf(amiID));

    }

}
