/*
 * Lists every payment row for one author id; an author with none yields an empty list, not null.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Paiement;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PaiementRepository extends JpaRepository<Paiement,Long> {
    List<Paiement> findByAuteurID(Long auteurID);


}
