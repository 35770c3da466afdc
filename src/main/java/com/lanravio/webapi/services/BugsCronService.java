package com.lanravio.webapi.services;

import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.repositories.BugRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Records the failure of a cron as a bug, in a transaction of its own so that it stays when the
 * cron's transaction is rolled back.
 */
@Service
public class BugsCronService {

    @Autowired
    private BugRepository bugRepository;

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void SaveBugCron(String cron, String message) {
        try {
            Bugs bug = new Bugs();
            bug.setUrlerreur(cron);
            bug.setDetails(message);
            bug.setDatebug(new Date());
            bugRepository.save(bug);
        } catch (Exception e) {
            System.out.println("Bug du cron non enregistré : " + e.getMessage());
        }
    }
}
