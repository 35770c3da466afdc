/*
 * Keeps PointsAmi monthly point records for "ami" authors, keyed by a French month label such as
 * "mars 2024". A read article is worth 2 points and a recommendation to a friend is worth 5.
 * nbPointsMois is the sum of the points for articles read, recommendations and missions. Three
 * daily jobs run in GMT: recommendations at 11:42:15, articles read at 11:44:15, and cumulative
 * totals at 11:47:15, so the totals are summed after both monthly recounts. Each job catches any
 * exception, prints its message and records it through bugsCronService.SaveBugCron.
 * getpointsFromOldRecom has no schedule and adds points for every clicked recommendation each time
 * it is called.
 */
package com.lanravio.webapi.services;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.entities.RecommandationAunAmi;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationAunAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PointsAmiService {

    @Autowired private RecommandationRepository recommandationRepository;

    @Autowired private RecommandationAunAmiRepository recommandationAunAmiRepository;

    @Autowired private PointsAmiRepository pointsAmiRepository;

    @Autowired private AuteurRepository auteurRepository;

    @Autowired private BugsCronService bugsCronService;


    /**
     * For each clicked recommendation, finds the month record for its author and month. If there
     * is none, it creates one with 1 article and 2 points; otherwise it adds 1 article and 2
     * points to the existing record. It also adds 2 to the author's cumulative total.
     */
    @Transactional
   public void getpointsFromOldRecom() {

    List<Recommandation> recommandations = recommandationRepository.findByEstcliquer(true);

     if(!recommandations.isEmpty())
     {
        for(Recommandation r : recommandations)
        {
         // Sets dateClick so that updatearticleslus, which groups clicks by dateClick, counts
         // these recommendations in the month they were last modified.
         r.setDateClick(r.getDateModification());

        // A dateModification in March 2024 gives "mars 2024", the same label the scheduled jobs
        // compare against PointsAmi.mois.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));
        String mois = dateFormat.format(r.getDateModification());

         // Throws NoSuchElementException if no author has this recommendation's auteurid.
         Auteur ami = auteurRepository.findById(r.getAuteurid()).get();

          PointsAmi pointsAmi = pointsAmiRepository.findByMoisAndAmiId(mois, r.getAuteurid());
          
          if(pointsAmi == null)
          {
               PointsAmi p = new PointsAmi();
               p.setNbArticlesLus(1L);
               p.setNbPointsArticlesLus(2L);
               p.setNbPointsMois(2L);
               p.setAmiId(r.getAuteurid());
               p.setMois(mois);
               // A null running total counts as 0, so the author's first points give a total of 2.
               ami.setTotalPointsCumules((ami.getTotalPointsCumules() == null ? 0L : ami.getTotalPointsCumules()) + 2L);
               pointsAmiRepository.save(p);
          }
          else
          {
            pointsAmi.setNbPointsMois((pointsAmi.getNbPointsMois())+2L);
            pointsAmi.setNbPointsArticlesLus((pointsAmi.getNbPointsArticlesLus())+2L);
            pointsAmi.setNbArticlesLus((pointsAmi.getNbArticlesLus())+1L);
            ami.setTotalPointsCumules(ami.getTotalPointsCumules()+2L);
            pointsAmiRepository.save(pointsAmi);
          }

           auteurRepository.save(ami);
        }

        // Persists the dateClick values copied above.
        recommandationRepository.saveAll(recommandations);
     }
   }

   /**
    * Overwrites each author's cumulative total with the sum of nbPointsMois over all that author's
    * months. For example, months of 10 and 14 points give 24, which replaces any total built up by
    * getpointsFromOldRecom. Authors with no month records keep their stored total.
    */
   @Scheduled(cron = "15 47 11 * * *", zone = "GMT")
   @Transactional
    public void updatePointsCumules() {
      try
      {
          List<Auteur> amis = auteurRepository.findAmisWithCentreInterets();

          if(!amis.isEmpty())
          {
               for(Auteur ami : amis)
               {
                    List<PointsAmi> pointsAmis = pointsAmiRepository.findByAmiId(ami.getId());

                    if(!pointsAmis.isEmpty())
                    {
                         Long pointscumules = 0L;

                         for(PointsAmi p : pointsAmis)
                         {
                               pointscumules += p.getNbPointsMois();
                         }

                         ami.setTotalPointsCumules(pointscumules);
                    }

                  
               }
               auteurRepository.saveAll(amis);
          }
      } catch (Exception e) {
        System.out.println("----------------------------------------------------");
        System.out.println("Message du bug");
        System.out.println(e.getMessage());
        System.out.println("----------------------------------------------------");
        this.bugsCronService.SaveBugCron("Cron de mise à jour des points cumulés des comptes amis", e.getMessage());
      }
   }

   /**
    * Recounts articles read for each existing month record. A clicked recommendation counts for a
    * month when its dateClick formats to that record's label. For example, 3 clicks in "mars 2024"
    * set 3 articles and 6 points, and with 10 recommendation points and 0 mission points the month
    * total becomes 16. Months with no matching clicks keep their old values. Clicks in a month
    * that has no record are not counted, because only existing records are updated.
    */
   @Scheduled(cron = "15 44 11 * * *", zone = "GMT")
    @Transactional
     public void updatearticleslus() {

        try
        {
          List<Auteur> amis = auteurRepository.findAmisWithCentreInterets();

          if(!amis.isEmpty())
          {
             // The formatter is created once per run and reused by the stream filter below.
             SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));

               for(Auteur ami : amis)
               {
                    List<PointsAmi> pointsAmis = pointsAmiRepository.findByAmiId(ami.getId());

                    if(!pointsAmis.isEmpty())
                    {

                         List<Recommandation> recommandationList = recommandationRepository.findByEstcliquerAndAuteurid(true,ami.getId());

                        if(!recommandationList.isEmpty()) 
                        {
                           for(PointsAmi p : pointsAmis)
                           {

                              String mois = p.getMois();

                              List<Recommandation> recommandations = recommandationList.stream()
                          .filter(r -> mois.equals(dateFormat.format(r.getDateClick())))
                          .collect(Collectors.toList());

                          if(!recommandations.isEmpty())
                          {
                              p.setNbArticlesLus((long) recommandations.size());

                              p.setNbPointsArticlesLus(2L*p.getNbArticlesLus());

                              // Rebuilds the month total from all three point fields, so this job
                              // and updaterecommandationsaunami each set only their own part and
                              // reach the same sum in either order.
                              p.setNbPointsMois(p.getNbPointsArticlesLus()+p.getNbPointsRecommandations()+p.getNbPointsMissions());
                          }

                           }

                              pointsAmiRepository.saveAll(pointsAmis);
                        }

                    }

                  
               }
          }
        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            this.bugsCronService.SaveBugCron("Cron de mise à jour des points des articles lus des comptes amis", e.getMessage());
          }
     }

     /**
      * Recounts recommendations to a friend per existing month record, matching on dateCreation.
      * Each one is worth 5 points, so 2 recommendations in a month give 10. Months with no matches
      * and authors with no records are left unchanged.
      */
     @Transactional
     @Scheduled(cron = "15 42 11 * * *", zone = "GMT")
     public void updaterecommandationsaunami() {

      try
      {
          List<Auteur> amis = auteurRepository.findAmisWithCentreInterets();

          if(!amis.isEmpty())
          {
          SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));

               for(Auteur ami : amis)
               {
                    List<PointsAmi> pointsAmis = pointsAmiRepository.findByAmiId(ami.getId());

                    if(!pointsAmis.isEmpty())
                    { 
                          List<RecommandationAunAmi> recommandationAunAmisList = recommandationAunAmiRepository.findByAmiID(ami.getId());
                          if(!recommandationAunAmisList.isEmpty()) 
                        {

                         for(PointsAmi p : pointsAmis)
                         {
                          String mois = p.getMois();

                          List<RecommandationAunAmi> recommandationAunAmis = recommandationAunAmisList.stream()
                          .filter(r -> mois.equals(dateFormat.format(r.getDateCreation())))
                          .collect(Collectors.toList());

                          if(!recommandationAunAmis.isEmpty())
                          {
                              p.setNbRecommandations((long) recommandationAunAmis.size());

                              p.setNbPointsRecommandations(5L*p.getNbRecommandations());

                              p.setNbPointsMois(p.getNbPointsArticlesLus()+p.getNbPointsRecommandations()+p.getNbPointsMissions());
                          }

                         }
                          pointsAmiRepository.saveAll(pointsAmis);
                         
                        }
                    }

                  
               }
          }
      } catch (Exception e) {
        System.out.println("----------------------------------------------------");
        System.out.println("Message du bug");
        System.out.println(e.getMessage());
        System.out.println("----------------------------------------------------");
        this.bugsCronService.SaveBugCron("Cron de mise à jour des points 'Recommandations à un ami' des comptes amis", e.getMessage());
      }
     }

   }
