/*
 * Reads payments by author and saves new payments stamped with the server time.
 */
package com.lanravio.webapi.services;

import com.lanravio.webapi.entities.Paiement;
import com.lanravio.webapi.repositories.PaiementRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PaiementService {
    @Autowired
    private PaiementRepository paiementRepository;

    public List<Paiement> getPaiementsByAuteurID(Long id) {
        return paiementRepository.findByAuteurID(id);
    }

    @Transactional
    public Paiement savePaiement(Paiement paiement) {
        // The date always comes from the server clock, replacing any value the caller sent.
        paiement.setDate(new Date());
        return paiementRepository.save(paiement);
    }
}
