/*
 * Declares two-way conversion between the Recommandation entity and RecommandationAuteurDTO, plus
 * a list form of the entity-to-DTO direction. The spring component model makes the implementation
 * injectable.
 */
package com.lanravio.webapi.mapstruct;

import com.lanravio.webapi.LesDTOs.RecommandationAuteurDTO;
import com.lanravio.webapi.entities.Recommandation;

import java.util.List;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface RecommandationMapper {
    RecommandationAuteurDTO RecommandationToRecommandationAuteurDTO(Recommandation recommandation);
    List<RecommandationAuteurDTO> RecommandationsToRecommandationAuteurDTO(List<Recommandation> recommandations);
    Recommandation RecommandationAuteurDTOToRecommandation(RecommandationAuteurDTO recommandationAuteurDTO);

}
