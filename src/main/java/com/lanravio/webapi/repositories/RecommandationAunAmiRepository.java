/*
 * Lists RecommandationAunAmi rows for one amiID or by estenvoyer flag; each returns an empty list,
 * not null, when nothing matches.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.RecommandationAunAmi;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RecommandationAunAmiRepository extends JpaRepository<RecommandationAunAmi,Long> {
    List<RecommandationAunAmi> findByAmiID(Long amiID);
    List<RecommandationAunAmi> findByEstenvoyer(Boolean estenvoyer);
}
