/*
 * Gives Statistique rows the standard Spring Data JPA create, read, update and delete operations
 * keyed by a Long id, with no added queries.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Statistique;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StatistiqueRepository extends JpaRepository<Statistique, Long> {
}
