/*
 * Implements RecommandationMapper by copying the same six properties in both directions: link,
 * article title, article category, clicked flag, creation date and send date. The list method
 * reuses the single entity-to-DTO conversion for each element.
 */
package com.lanravio.webapi.mapstruct;

import com.lanravio.webapi.LesDTOs.RecommandationAuteurDTO;
import com.lanravio.webapi.entities.Recommandation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RecommandationMapperImpl implements RecommandationMapper {

    @Override
    public RecommandationAuteurDTO RecommandationToRecommandationAuteurDTO(Recommandation recommandation) {
        // A null input gives a null result; the list method relies on this to keep null elements
        // as null entries.
        if ( recommandation == null ) {
            return null;
        }

        RecommandationAuteurDTO recommandationAuteurDTO = new RecommandationAuteurDTO();

        recommandationAuteurDTO.setLienrecommandation( recommandation.getLienrecommandation() );
        recommandationAuteurDTO.setTitrearticle( recommandation.getTitrearticle() );
        recommandationAuteurDTO.setCategoriearticle( recommandation.getCategoriearticle() );
        recommandationAuteurDTO.setEstcliquer( recommandation.getEstcliquer() );
        recommandationAuteurDTO.setDateCreation( recommandation.getDateCreation() );
        recommandationAuteurDTO.setDateenvoi( recommandation.getDateenvoi() );

        return recommandationAuteurDTO;
    }

    @Override
    public List<RecommandationAuteurDTO> RecommandationsToRecommandationAuteurDTO(List<Recommandation> recommandations) {
        if ( recommandations == null ) {
            return null;
        }

        // Produces one DTO per recommendation in input order; a null list returns null and an
        // empty list returns an empty list.
        List<RecommandationAuteurDTO> list = new ArrayList<RecommandationAuteurDTO>( recommandations.size() );
        for ( Recommandation recommandation : recommandations ) {
            list.add( RecommandationToRecommandationAuteurDTO( recommandation ) );
        }

        return list;
    }

    @Override
    public Recommandation RecommandationAuteurDTOToRecommandation(RecommandationAuteurDTO recommandationAuteurDTO) {
        if ( recommandationAuteurDTO == null ) {
            return null;
        }

        // Only the six DTO properties are set. Other entity properties queried in
        // RecommandationRepository, such as auteurid, estenvoyer or parametre, keep whatever the
        // no-argument constructor gives them, so an entity built here does not hold everything a
        // row read from the database holds.
        Recommandation recommandation = new Recommandation();

        recommandation.setDateenvoi( recommandationAuteurDTO.getDateenvoi() );
        recommandation.setLienrecommandation( recommandationAuteurDTO.getLienrecommandation() );
        recommandation.setTitrearticle( recommandationAuteurDTO.getTitrearticle() );
        recommandation.setCategoriearticle( recommandationAuteurDTO.getCategoriearticle() );
        recommandation.setEstcliquer( recommandationAuteurDTO.getEstcliquer() );
        recommandation.setDateCreation( recommandationAuteurDTO.getDateCreation() );

        return recommandation;
    }
}
