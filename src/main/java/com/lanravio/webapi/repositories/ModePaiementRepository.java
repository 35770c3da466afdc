/*
 * Looks up an author's payment mode by auteurID; it returns null when there is none and raises an
 * error if several rows match.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.ModePaiement;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ModePaiementRepository extends JpaRepository<ModePaiement, Long> {
    ModePaiement findByAuteurID(Long auteurID);
}
