/*
 * Exposes two endpoints under /api/momar for recommendations to a friend. A POST validates the
 * JSON body and hands it to RecommandationAunAmiService to be added, returning the service's
 * String. A GET returns the recommendations for one friend id, serialized as JSON.
 */
package com.lanravio.webapi.controllers;

import com.lanravio.webapi.LesDTOs.RecommandationAunAmiDTO;
import com.lanravio.webapi.entities.RecommandationAunAmi;
import com.lanravio.webapi.services.RecommandationAunAmiService;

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
public class RecommandationAunAmiController {

    @Autowired
    private RecommandationAunAmiService recommandationAunAmiService;

    /**
     * The body is bound as a DTO, not the entity, so the service builds whatever it stores from
     * it.
     */
    @PostMapping("/RecommandationAunAmi/new")
    public String AjouterRecommandationAunAmi(@Validated @RequestBody RecommandationAunAmiDTO recommandationAunAmiDTO) {
        return recommandationAunAmiService.AjouterRecommandationAunAmi(recommandationAunAmiDTO);
    }

    /**
     * The id path segment is converted to Long; a non-numeric segment such as abc fails conversion
     * and gets a 400 before the service runs.
     */
    @GetMapping("/RecommandationAunAmi/ami/{id}")
    public List<RecommandationAunAmi> getRecommandationsAunAmiByAmiID(@PathVariable("id") Long id) {
        return recommandationAunAmiService.getRecommandationsAunAmiByAmiID(id);
    }
}
