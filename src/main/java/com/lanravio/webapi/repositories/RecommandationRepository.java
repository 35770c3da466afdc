/*
 * Spring Data queries over Recommandation by parametre, category, author, link and the sent and
 * clicked flags; several are ordered or capped to pick the latest rows.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Recommandation;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RecommandationRepository extends JpaRepository<Recommandation, Long> {
    Recommandation findByParametreAndEstcliquer(Long parametre,Boolean estcliquer);

    Recommandation findByParametre(Long parametre);

    Recommandation findFirstByOrderByIdDesc();

    /**
     * Returns the newest row by dateenvoi among one author's rows in a category with the given
     * sent flag, or null when there is none.
     */
    Recommandation findFirstByCategoriearticleAndAuteuridAndEstenvoyerOrderByDateenvoiDesc(String categorie, Long auteurid, Boolean estenvoyer);

    List<Recommandation> findByCategoriearticleAndEstenvoyer(String categorie, Boolean estenvoyer);

    Recommandation findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(String lienarticle, Long auteurid);

    /**
     * Unclicked (false) rows sort before clicked ones, and rows are newest first within each
     * group.
     */
    List<Recommandation> findByAuteuridOrderByEstcliquerAscDateCreationDesc(Long auteurid);

    List<Recommandation> findByEstenvoyer(Boolean estenvoyer);

    List<Recommandation> findByEstcliquer(Boolean estcliquer);
    List<Recommandation> findByEstcliquerAndAuteurid(Boolean estcliquer, Long auteurid);

    List<Recommandation> findByEstenvoyerAndEstcliquer(Boolean estenvoyer,Boolean estcliquer);

    List<Recommandation> findByCategoriearticleAndDateCreationGreaterThan(String categorie,Date date);
    /**
     * Returns at most three rows, most recent dateClick first.
     */
    List<Recommandation> findTop3ByAuteuridAndEstcliquerOrderByDateClickDesc(Long auteurid,Boolean estcliquer);

    /**
     * Returns one id per matching row with no distinct, so an author with several recommendations
     * in the range appears several times; both dates are inclusive.
     */
    @Query("SELECT e.auteurid FROM Recommandation e WHERE e.dateCreation BETWEEN :startDate AND :endDate")
    List<Long> findAmisIdsByDateBetween(Date startDate, Date endDate);
}
