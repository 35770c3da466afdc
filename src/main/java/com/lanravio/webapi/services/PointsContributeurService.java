/*
 * Records points per article link in PointsContributeur and regularly rebuilds each contributor's
 * totalPointsCumules from those records. VerifAndAddPointContributeur adds a record for a link the
 * first time it is seen. ReloadPointsContributeur then sums nbpoints over all records by
 * contributor id and overwrites that author's total. The two methods share state only through the
 * repositories.
 */
package com.lanravio.webapi.services;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.PointsContributeur;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.PointsContributeurRepository;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PointsContributeurService {

    @Autowired private PointsContributeurRepository pointsContributeurRepository;

    @Autowired private AuteurRepository auteurRepository;

    /**
     * Runs at second 10 of every fifth minute, in the server's default zone because no zone is
     * given. Each run loads every record and sums them by contributor. For example, two records of
     * 100 points for contributor 4 set author 4's total to 200.
     */
    @Transactional
    @Scheduled(cron = "10 */5 * * * *")
    public void ReloadPointsContributeur() {
        List<PointsContributeur> pointsContributeurList = pointsContributeurRepository.findAll();

        if(!pointsContributeurList.isEmpty())
        {
            // A set removes repeated ids, so each contributor is summed and saved only once per
            // run.
            HashSet<Long> contributeursids = new HashSet<>();

            for(PointsContributeur p : pointsContributeurList)
            {
                contributeursids.add(p.getContributeurid());
            }

            List<Long> contributeuridsList = new ArrayList<>(contributeursids);
           
            if(!contributeuridsList.isEmpty())
            {
                for(Long contributeurid : contributeuridsList)
                {
                    List<PointsContributeur> pointsContributeurs = pointsContributeurList.stream()
                    .filter(p1 -> Objects.equals(p1.getContributeurid(), contributeurid))
                     .collect(Collectors.toList());

                     if(!pointsContributeurs.isEmpty())
                     {
                          // Throws NoSuchElementException if no author exists for a recorded
                          // contributor id.
                          Auteur contributeur = auteurRepository.findById(contributeurid).get();

                          Long totalpoints = 0L;

                          for(PointsContributeur p : pointsContributeurs)
                          {
                            totalpoints += p.getNbpoints();
                          }

                          contributeur.setTotalPointsCumules(totalpoints);

                          auteurRepository.save(contributeur);
                     }
                }
                
            }


        }
    }

    /**
     * Does nothing when the link already has a record, even if the status passed in is different.
     * Only the exact status "Validé (en ligne)" sets 100 points on the new record. A null status
     * throws NullPointerException at the equals call.
     */
    @Transactional
   public void VerifAndAddPointContributeur(String lienarticle, String titrearticle, Long contributeurid, String statusarticle) {
    PointsContributeur pointsContributeur = pointsContributeurRepository.findByLienarticle(lienarticle);

    if(pointsContributeur == null)
    {
       PointsContributeur p = new PointsContributeur();
       p.setLienarticle(lienarticle);
       p.setTitrearticle(titrearticle);
       p.setContributeurid(contributeurid);
       p.setStatusarticle(statusarticle);

       if(statusarticle.equals("Validé (en ligne)"))
       {
        p.setNbpoints(100L);
       }

       // Takes the current GMT time as a Date. The month label is still formatted in the JVM's
       // default zone, because dateFormat has no zone set, so near a month boundary the label
       // follows the default zone.
       LocalDateTime now = LocalDateTime.now(ZoneId.of("GMT"));
       Date currentdate = Date.from(now.atZone(ZoneId.of("GMT")).toInstant());
       SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));
         String mois = dateFormat.format(currentdate);
       p.setMois(mois);

       pointsContributeurRepository.save(p);

    }

   }
}
