package com.lanravio.webapi.mapstruct;

import com.lanravio.webapi.LesDTOs.RecommandationAuteurDTO;
import com.lanravio.webapi.entities.Recommandation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RecommandationMapperImpl implements RecommandationMapper {

    @Override
    public RecommandationAuteurDTO RecommandationToRecommandateurAuteurDTO(Recommandation recommandation) {
        // A null recommendation maps to null.
        if ( recommandation == null ) {
            return null;
        }

        RecommandationAuteurDTO recommandationAuteurDTO = new RecommandationAuteurDTO();

        // Six fields are copied; any field added to the entity needs a matching DTO setter to be
        // carried over.
        recommandationAuteurDTO.setLienrecommandation( recommandation.getLienrecommandation() );
        recommandationAuteurDTO.setTitrearticle( recommandation.getTitrearticle() );
        recommandationAuteurDTO.setCategoriearticle( recommandation.getCategoriearticle() );
        recommandationAuteurDTO.setEstcliquer( recommandation.getEstcliquer() );
        recommandationAuteurDTO.setDateCreation( recommandation.getDateCreation() );
        recommandationAuteurDTO.setDateenvoi( recommandation.getDateenvoi() );

        return recommandationAuteurDTO;
    }

    @Override
    public List<RecommandationAuteurDTO> RecommandationsToRecommandateurAuteurDTO(List<Recommandation> recommandations) {
        // A null list gives null; null elements become null entries at the same index.
        if ( recommandations == null ) {
            return null;
        }

        List<RecommandationAuteurDTO> list = new ArrayList<RecommandationAuteurDTO>( recommandations.size() );
        for ( Recommandation recommandation : recommandations ) {
            list.add( RecommandationToRecommandateurAuteurDTO( recommandation ) );
        }

        return list;
    }

    /**
     * The result is a fresh Recommandation with no id or author id set, so persisting it creates a
     * new row.
     */
    @Override
    public Recommandation RecommandateurAuteurDTOToRecommandation(RecommandationAuteurDTO recommandation) {
        if ( recommandation == null ) {
            return null;
        }

        Recommandation recommandation1 = new Recommandation();

        // Sets the same six fields as the forward mapping, making the round trip keep only those
        // fields.
        recommandation1.setDateenvoi( recommandation.getDateenvoi() );
        recommandation1.setLienrecommandation( recommandation.getLienrecommandation() );
        recommandation1.setTitrearticle( recommandation.getTitrearticle() );
        recommandation1.setCategoriearticle( recommandation.getCategoriearticle() );
        recommandation1.setEstcliquer( recommandation.getEstcliquer() );
        recommandation1.setDateCreation( recommandation.getDateCreation() );

        return recommandation1;
    }
}
