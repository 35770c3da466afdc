/*
 * Spring Data queries over Bugs, each ordered newest first by datebug. The last one also filters
 * by details and by a date range, and Between includes both bounds.
 */
package com.lanravio.webapi.repositories;

import com.lanravio.webapi.entities.Bugs;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface BugRepository extends JpaRepository<Bugs, Long > {
    List<Bugs> findByOrderByDatebugDesc();
    List<Bugs> findByDetailsOrderByDatebugDesc(String details);
    List<Bugs> findByDetailsAndDatebugBetweenOrderByDatebugDesc
            (String details, Date debut, Date fin);

}
