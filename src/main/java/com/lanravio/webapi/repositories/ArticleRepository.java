/*
 * Spring Data repository for Article rows keyed by Long, deriving each query from its method name.
 * The queries filter by author, by status or a set of statuses, by the adesactiver and areactiver
 * flags, or by a missing wordpressID, and some order results newest first by dateCreation.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Article;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface ArticleRepository extends JpaRepository<Article, Long> {
    @Transactional
    List<Article> findByAuteurID(Long auteurID);

    @Transactional
    List<Article> findByAuteurIDOrderByDateCreationDesc(Long auteurID);

    @Transactional
    List<Article> findByStatus(String status);
    @Transactional
    List<Article> findByStatusOrderByDateCreationDesc(String status);
    @Transactional
    List<Article> findByStatusIn(List<String> status);
    @Transactional
    List<Article> findByStatusInAndAdesactiverAndAreactiver(List<String> status,Boolean adesactiver,Boolean areactiver);
    @Transactional
    List<Article> findByStatusInOrderByDateCreationDesc(List<String> status);

    @Transactional
    List<Article> findByAuteurIDAndStatus(Long auteurID,String status);
    /**
     * JPQL with positional parameter ?1 bound to status; it returns each author id once, even when
     * the author has several articles in that status.
     */
    @Query("select distinct a.auteurID from Article a where a.status = ?1")
    List<Long> findDistinctauteurIDByStatus(String status);
    /**
     * Spring Data ignores the word All in a derived name, so this runs the same query as
     * findByStatus.
     */
    @Transactional
    List<Article> findAllByStatus(String status);

    @Transactional
    List<Article> findByAuteurIDAndStatusOrderByDateCreationDesc(Long auteurID,String status);
    @Transactional
    List<Article> findByStatusAndWordpressIDIsNull(String status);

    @Transactional
    List<Article> findByStatusAndAdesactiver(String status,Boolean adesactiver);
    @Transactional
    List<Article> findByStatusAndAreactiver(String status,Boolean areactiver);
    @Transactional
    Article findByIdAndAuteurID(Long id,Long auteurid);
}
