/*
 * Stores friend recommendations as pending SMS records and sends them on a schedule.
 * AjouterRecommandationAunAmi turns one DTO with several recipients into one RecommandationAunAmi
 * per non-null recipient, each flagged unsent. It then credits the sender five points per record,
 * both in the monthly PointsAmi row and in the Auteur's running total.
 * EnvoyerSmsRecommandationAunAmi later picks up every record still flagged unsent, sends each
 * through SmsService and marks the ones the gateway accepted. The unsent flag is the only link
 * between the two methods, so a record stays queued until a send succeeds.
 */
package com.lanravio.webapi.services;

import com.lanravio.webapi.LesDTOs.CoordonneesRecepteurDto;
import com.lanravio.webapi.LesDTOs.NotificationSmsStatus;
import com.lanravio.webapi.LesDTOs.RecommandationAunAmiDTO;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.RecommandationAunAmi;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationAunAmiRepository;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RecommandationAunAmiService {

    @Autowired
    private RecommandationAunAmiRepository recommandationAunAmiRepository;
    @Autowired
    private SmsService smsService;
    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private PointsAmiRepository pointsAmiRepository;
    @Autowired
    private BugsCronService bugsCronService;



    // Sends the pending recommendations by SMS every 30 minutes
    @Transactional
    @Scheduled(cron = "25 */30 * * * *")
    public void EnvoyerSmsRecommandationAunAmi(){
        // Spring's six-field cron runs this at second 25 of minutes 0 and 30 of every hour. An
        // exception skips the rest of the loop and the saveAll. It is printed and recorded through
        // bugsCronService rather than passed to the scheduler.
        try {
            List<RecommandationAunAmi> recommandationAunAmiList = recommandationAunAmiRepository.findByEstenvoyer(false);

            if(!recommandationAunAmiList.isEmpty()) {
                for (RecommandationAunAmi r : recommandationAunAmiList) {
                    NotificationSmsStatus notificationSmsStatus = smsService.EnvoyerSmsRecommandationAunAmi(r.getNumeroExpediteur(), r.getPrenomExpediteur()+" "+r.getNomExpediteur(), r.getTeldestinataire(), r.getPrenomdestinataire()+" "+r.getNomdestinataire(), r.getMessage());
                    // A record counts as sent only when the status message is exactly "success"
                    // and the code equals 200. Otherwise it keeps estenvoyer false and is retried
                    // on the next run.
                    if (notificationSmsStatus.getMessage().equals("success") && notificationSmsStatus.getCode().equals(200l)) {
                        r.setEstenvoyer(true);
                        r.setDateenvoi(new Date());
                    }
                }
                // Saves the whole list, unsent records included, so the flags and send dates of
                // accepted records are stored in one call.
                recommandationAunAmiRepository.saveAll(recommandationAunAmiList);
            }
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron d'envoi des Recommandations à un ami par sms", e.getMessage());
        }

    }

    /**
     * Returns every recommendation recorded for the given sender id, sent or not.
     */
    public List<RecommandationAunAmi> getRecommandationsAunAmiByAmiID(Long id)
    {
        return recommandationAunAmiRepository.findByAmiID(id);
    }

    /**
     * Returns a fixed confirmation string in every case. An empty recipient list skips both record
     * creation and point crediting.
     */
    @Transactional
    public String AjouterRecommandationAunAmi(RecommandationAunAmiDTO recommandationAunAmiDTO)
    {
        List<RecommandationAunAmi> recommandationAunAmiList = new ArrayList<>();
        if(!recommandationAunAmiDTO.getRecepteurs().isEmpty()){
            for (CoordonneesRecepteurDto recepteur: recommandationAunAmiDTO.getRecepteurs()) {
                // Null recipients are skipped, so the points below follow the number of saved
                // records, not the input size. For example, recipients [a, null, b] give two
                // records and 10 points.
                if(recepteur != null){
                    RecommandationAunAmi recommandationAunAmi = new RecommandationAunAmi();
                    recommandationAunAmi.setAmiID(recommandationAunAmiDTO.getAmiID());
                    recommandationAunAmi.setNomExpediteur(recommandationAunAmiDTO.getNomExpediteur());
                    recommandationAunAmi.setPrenomExpediteur(recommandationAunAmiDTO.getPrenomExpediteur());
                    recommandationAunAmi.setNumeroExpediteur(recommandationAunAmiDTO.getNumeroExpediteur());
                    recommandationAunAmi.setEstenvoyer(false);
                    // Each record is queued for SMS delivery and starts unsent, so the scheduled
                    // job will pick it up.
                    recommandationAunAmi.setAenvoyerpar("sms");
                    recommandationAunAmi.setMessage(recommandationAunAmiDTO.getMessage());
                    recommandationAunAmi.setNomdestinataire(recepteur.getNom());
                    recommandationAunAmi.setPrenomdestinataire(recepteur.getPrenom());
                    recommandationAunAmi.setTeldestinataire(recepteur.getNumeroMobile());
                    recommandationAunAmiList.add(recommandationAunAmi);
                }
            }
            recommandationAunAmiRepository.saveAll(recommandationAunAmiList);

            // Points are tracked per month, keyed by the French month name and year
            LocalDateTime now = LocalDateTime.now(ZoneId.of("GMT"));
            // The Date is the current instant. SimpleDateFormat renders it in the JVM's default
            // time zone as the full French month name followed by the four-digit year, which is
            // the PointsAmi key.
            Date currentdate =  Date.from(now.atZone(ZoneId.of("GMT")).toInstant());
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));
            String mois = dateFormat.format(currentdate);
            PointsAmi pointsAmi = pointsAmiRepository.findByMoisAndAmiId(mois, recommandationAunAmiDTO.getAmiID());
            // Optional.get() throws NoSuchElementException when no Auteur has this id. Under
            // Spring's default rollback for unchecked exceptions, the recommendations saved above
            // are rolled back.
            Auteur ami = auteurRepository.findById(recommandationAunAmiDTO.getAmiID()).get();
            // This is the sender's first batch of the month, so a new row is created. Its
            // recommendation counters are set from this batch, e.g. 3 records give 3
            // recommendations and 15 points, and the other counters start at zero.
            if(pointsAmi==null){
                PointsAmi p = new PointsAmi();
                p.setAmiId(recommandationAunAmiDTO.getAmiID());
                p.setMois(mois);
                p.setNbArticlesLus(0l);
                p.setNbPointsArticlesLus(0l);
                p.setNbPointsMois(5l*recommandationAunAmiList.size());
                p.setNbArticlesLus(0l);
                p.setNbRecommandations((long) recommandationAunAmiList.size());
                p.setNbPointsRecommandations(5l*recommandationAunAmiList.size());
                p.setNbMissions(0l);
                p.setNbPointsMissions(0l);
                Long totalPointsCumules = ami.getTotalPointsCumules();
                // A missing running total counts as zero before the batch's points are added.
                ami.setTotalPointsCumules((totalPointsCumules == null ? 0l : totalPointsCumules)+5l*recommandationAunAmiList.size());
                auteurRepository.save(ami);
                pointsAmiRepository.save(p);
            }
            else {
                // For an existing month row, the counters grow by the batch, e.g. 40 monthly
                // points plus 2 records become 50.
                pointsAmi.setNbPointsMois(pointsAmi.getNbPointsMois()+5l*recommandationAunAmiList.size());
                pointsAmi.setNbRecommandations(pointsAmi.getNbRecommandations()+recommandationAunAmiList.size());
                pointsAmi.setNbPointsRecommandations(pointsAmi.getNbPointsRecommandations()+5l*recommandationAunAmiList.size());
                ami.setTotalPointsCumules(ami.getTotalPointsCumules()+5l*recommandationAunAmiList.size());
                auteurRepository.save(ami);
                pointsAmiRepository.save(pointsAmi);
            }
        }
        return "Recommandation(s) ajoutée(s)";
    }
}
