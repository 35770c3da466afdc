/*
 * Converts lists of Auteur entities into AuteurPwdDTO objects, copying name, username, bloquer,
 * pays and passwordcontrole through a per-author helper that the list method calls.
 */
package com.lanravio.webapi.mapstruct;

import com.lanravio.webapi.LesDTOs.AuteurPwdDTO;
import com.lanravio.webapi.entities.Auteur;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class AuteurMapperImpl implements AuteurMapper {

    @Override
    public List<AuteurPwdDTO> AuteursToAuteurPwdDTO(List<Auteur> auteurs) {
        if ( auteurs == null ) {
            return null;
        }

        // A null list gives null. Otherwise the result has one entry per input author in the same
        // order, and null authors become null entries.
        List<AuteurPwdDTO> list = new ArrayList<AuteurPwdDTO>( auteurs.size() );
        for ( Auteur auteur : auteurs ) {
            list.add( auteurToAuteurPwdDTO( auteur ) );
        }

        return list;
    }

    /**
     * Protected helper, called by the list conversion above.
     */
    protected AuteurPwdDTO auteurToAuteurPwdDTO(Auteur auteur) {
        if ( auteur == null ) {
            return null;
        }

        AuteurPwdDTO auteurPwdDTO = new AuteurPwdDTO();

        auteurPwdDTO.setName( auteur.getName() );
        auteurPwdDTO.setUsername( auteur.getUsername() );
        auteurPwdDTO.setBloquer( auteur.getBloquer() );
        auteurPwdDTO.setPays( auteur.getPays() );
        auteurPwdDTO.setPasswordcontrole( auteur.getPasswordcontrole() );

        return auteurPwdDTO;
    }
}
