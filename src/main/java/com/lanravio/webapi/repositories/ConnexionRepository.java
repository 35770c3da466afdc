/*
 * Spring Data lookups over Connexion records by username, token and an exact connection date.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Connexion;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConnexionRepository extends JpaRepository<Connexion,Long> {
    /**
     * Returns null when nothing matches and fails if several rows match; the First variant below
     * instead returns one of them.
     */
    Connexion findByUsernameAndTokenAndDateConnexion(String username,String token,Date dateConnexion);
    Connexion findFirstByUsernameAndTokenAndDateConnexion(String username, String token, Date dateConnexion);
    Connexion findFirstByUsernameAndDateConnexion(String username,Date dateConnexion);
    List<Connexion> findByOrderByDateConnexionDesc();
    Connexion findByToken(String token);
}
