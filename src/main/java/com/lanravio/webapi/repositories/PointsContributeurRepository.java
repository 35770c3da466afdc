/*
 * Finds the contributor points row for one article link; it returns null when none exists and
 * raises an error if several share the link.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.PointsContributeur;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PointsContributeurRepository extends JpaRepository<PointsContributeur,Long> {
    PointsContributeur findByLienarticle(String lienarticle);
}
