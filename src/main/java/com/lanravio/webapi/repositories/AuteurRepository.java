/*
 * Spring Data repository for Auteur that mixes derived lookups by username, blocked flag, country,
 * slug and role with JPQL queries over the centresdinterets collection. Single-result methods
 * return null when no author matches; the exists methods check the same filters without loading
 * the entity.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Auteur;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AuteurRepository extends JpaRepository<Auteur, Long> {
    Auteur findByUsername(String username);
    Auteur findFirstByFonction(String fonction);
    Auteur findByUsernameAndBloquerAndPays(String username, Boolean bloquer, String pays);
    Auteur findByUsernameAndBloquer(String username, Boolean bloquer);
    List<Auteur> findByAmodifierWP(Boolean amodifierWP);

    Boolean existsByUsernameAndPays(String username, String pays);
    Boolean existsByUsername(String username);

    Boolean existsByUsernameAndBloquerAndPays(String username, Boolean bloquer, String pays);

    Boolean existsByUsernameAndBloquer(String username, Boolean bloquer);
    Boolean existsBySlug(String slug);
    /**
     * Each row holds three values in the order username, last_name, civilite, so read them by
     * index.
     */
    @Query("SELECT a.username, a.last_name, a.civilite FROM Auteur a WHERE a.id = :id")
    List<Object[]> findcolonnessmsById(Long id);
    /**
     * Returns only the author's wordpressID, or null when no author has that id.
     */
    @Query("SELECT a.wordpressID FROM Auteur a WHERE a.id = :id")
    Long getAuthorByAuteurID(Long id);

    List<Auteur> findByOrderByDateCreationDesc();

    List<Auteur> findByArepliquer(Boolean arepliquer);
    List<Auteur> findByCentresdinterets(String element);
    // Requête personnalisée avec la méthode 'not containing'
    @Query("SELECT e FROM Auteur e WHERE :element NOT MEMBER OF e.centresdinterets")
    List<Auteur> findBycentresdinteretsNotContainingElement(String element);
    @Query("SELECT e FROM Auteur e WHERE :element MEMBER OF e.centresdinterets")
    List<Auteur> findBycentresdinteretsContainingElement(String element);
    @Query("SELECT e.id FROM Auteur e WHERE :element MEMBER OF e.centresdinterets")
    List<Long> findIdAmisBycentresdinteretsContainingElement(String element);
    /**
     * Both values must be absent here; the next query instead needs value1 absent and value2
     * present.
     */
    @Query("SELECT e FROM Auteur e WHERE :value1 NOT MEMBER OF e.centresdinterets AND :value2 NOT MEMBER OF e.centresdinterets")
    List<Auteur> findBycentresdinteretsNotContainingValues(String value1, String value2);
    @Query("SELECT e FROM Auteur e WHERE :value1 NOT MEMBER OF e.centresdinterets AND :value2 MEMBER OF e.centresdinterets")
    List<Auteur> findBycentresdinteretsNotContainingValue1AndContainingValue2(String value1, String value2);
    /**
     * Unlike findBycentresdinteretsNotContainingElement, this query leaves out authors with no
     * interests. Example with element sport and authors A {sport, musique}, B {}, C {musique}: the
     * other query returns B and C, while this one returns only C.
     */
    @Query("SELECT e FROM Auteur e WHERE e.centresdinterets IS NOT EMPTY AND :element NOT MEMBER OF e.centresdinterets")
    List<Auteur> findBycentresdinteretsIsNotNullAndNotContainingElement(String element);
    /**
     * The test is IS NOT EMPTY, so an author with an empty interests collection is left out.
     */
    @Query("SELECT e FROM Auteur e WHERE e.centresdinterets IS NOT EMPTY")
    List<Auteur> findBycentresdinteretsIsNotNull();
    @Query("SELECT e.id FROM Auteur e WHERE e.centresdinterets IS NOT EMPTY")
    List<Long> findIdsAmisBycentresdinteretsIsNotNull();

    @Query("SELECT e FROM Auteur e WHERE e.role = 'ami' AND e.centresdinterets IS NOT EMPTY")
    List<Auteur> findAmisWithCentreInterets();

    /**
     * Selects ami-role authors who have interests, were created via téléphone, have no WhatsApp
     * number (null or an empty string), and have a dateCreation strictly after datededebut.
     */
    @Query("SELECT a FROM Auteur a WHERE a.role = 'ami' AND a.centresdinterets IS NOT EMPTY AND (a.creerpar = 'téléphone') AND (a.numwhatsapp IS NULL OR a.numwhatsapp = '') AND a.dateCreation > :datededebut")
    List<Auteur> findAmiSms(Date datededebut);
    List<Auteur> findByPasswordcontroleIsNull();

    List<Auteur> findByRoleNot(String role);

}
