/*
 * Spring Data lookups of PointsAmi rows by month and by ami id.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.PointsAmi;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PointsAmiRepository  extends JpaRepository<PointsAmi,Long> {
    /**
     * Filters on mois alone across all amis and returns a single result: null when no row has that
     * mois, an error when more than one does.
     */
    PointsAmi findByMois(String mois);
    PointsAmi findByMoisAndAmiId(String mois,Long AmiId);
    List<PointsAmi> findByAmiId(Long AmiId);
}
