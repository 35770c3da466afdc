/*
 * Provides read-only statistics endpoints: a test listing of Statistique records, the articles
 * with statistics for one author, and every StatcounterPageStats entry. Each handler delegates to
 * StatistiquesService. Only the per-author route prints a console banner and returns a
 * ResponseEntity built by the service.
 */
package com.lanravio.webapi.controllers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanravio.webapi.dto.StatcounterPageStats;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Statistique;
import com.lanravio.webapi.services.StatistiquesService;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/momar")
@CrossOrigin("*")
public class StatistiquesController {

    @Autowired
    private StatistiquesService statistiquesService;

    /**
     * Returns the List<Statistique> directly, with status 200 unless the service's
     * JsonProcessingException escapes.
     */
    @GetMapping("/Statistiques/test")
    public List<Statistique> getStatcounterStatsForTests() throws JsonProcessingException {
        return statistiquesService.getStatcounterStatsForTests();
    }

    /**
     * auteurID must convert to Long, or binding fails with 400; the service builds the
     * ResponseEntity, including its status, and its IOException propagates.
     */
    @GetMapping("/Statistiques/{auteurID}")
    public ResponseEntity<List<Article>> getAuteurStatistiques(@PathVariable("auteurID") Long auteurID) throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération des statistiques par leur contributeur");
        System.out.println("-------------------------------------------------------------------------------");

        return statistiquesService.getStatistiquesByAuteurID(auteurID);

    }
    //Récupere toutes les statistiques
    @GetMapping("/Statistiques/all")
    public List<StatcounterPageStats> getAllStatistiques() throws JsonProcessingException {
        // Spring ranks the literal /Statistiques/all above /Statistiques/{auteurID}, so "all" is
        // never treated as an id.
        return statistiquesService.getAllStatistiques();
    }

}
