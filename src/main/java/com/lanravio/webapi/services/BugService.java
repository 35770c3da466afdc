/*
 * Links client-reported bugs to server error logs and stores new bug reports. A scheduled job
 * reads error logs from a remote endpoint. It pairs each bug still lacking details with an unseen
 * log from the same account written in the second before the bug, copies the log's detail into the
 * bug, saves the bugs, and sends the whole log list back with the used entries flagged as seen.
 * Failures in that job are recorded through BugsCronService instead of being thrown. SaveBug
 * timestamps and stores a single report, first mailing a notice when the failing call was the
 * authentication endpoint.
 */
package com.lanravio.webapi.services;

import com.lanravio.webapi.LesDTOs.ErreursSpringBootDTO;
import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.repositories.BugRepository;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

@Service
public class BugService {
    @Autowired
    private BugRepository bugRepository;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private BugsCronService bugsCronService;

    @Autowired
    private MailService mailService;

    /**
     * Serves both the GET that reads the logs and the PUT that returns them with their seen flags,
     * so both calls in comparerBugs depend on this value.
     */
    private String ErrorApiUrl = "http://localhost:8083/api/momar/logs/errors";

    /**
     * Spring cron with seconds first: second 1 of every fifth minute, evaluated in GMT.
     */
    @Scheduled(cron = "1 */5 * * * *", zone = "GMT")
    @Transactional
    public void comparerBugs() {
        System.out.println("----------------------------------------------------");
        System.out.println("Comparaison des bugs");
        System.out.println("----------------------------------------------------");
        try {
            // A null response makes Arrays.asList throw, which lands in the catch and is recorded
            // as a cron bug.
            ErreursSpringBootDTO[] erreursSpringBoots = restTemplate.getForObject(ErrorApiUrl,
                    ErreursSpringBootDTO[].class);
            List<ErreursSpringBootDTO> erreursSpringBootDTOList = Arrays.asList(erreursSpringBoots);

            if (!erreursSpringBootDTOList.isEmpty()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                // Bugs are looked up with a null details value, newest first; only these are
                // candidates for matching.
                List<Bugs> bugsList = bugRepository.findByDetailsOrderByDatebugDesc(null);

                if (!bugsList.isEmpty()) {
                    for (Bugs bug : bugsList) {
                        // The match window is the open interval from one second before the bug
                        // date to the bug date itself. For example, a bug at 10:00:05.500 accepts
                        // logs after 10:00:04.500 and before 10:00:05.500, so a log at exactly
                        // 10:00:05.500 is not taken.
                        Calendar calendare = Calendar.getInstance();
                        calendare.setTime(bug.getDatebug());
                        calendare.add(Calendar.SECOND, -1);
                        Date datebugMoinsXmillisecondes = calendare.getTime();
                        Date datebug = bug.getDatebug();
                        // Formatting then parsing turns each value into a plain Date truncated to
                        // milliseconds, so bug dates and log dates are compared in the same form.
                        datebug = simpleDateFormat.parse(simpleDateFormat.format(datebug));
                        datebugMoinsXmillisecondes = simpleDateFormat
                                .parse(simpleDateFormat.format(datebugMoinsXmillisecondes));
                        List<Bugs> erreursTrouves = new ArrayList<>();
                        for (int i = 0; i < erreursSpringBootDTOList.size(); i++) {
                            ErreursSpringBootDTO erreursSpringBootDTO = erreursSpringBootDTOList.get(i);
                            Boolean b = erreursSpringBootDTOList.get(i).getVu();

                            Date dateErrorInstant = erreursSpringBootDTOList.get(i).getDate();
                            dateErrorInstant = simpleDateFormat.parse(simpleDateFormat.format(dateErrorInstant));

                            // Logs without an account are skipped. A null seen flag throws when b
                            // is unboxed and ends the run in the catch.
                            if (erreursSpringBootDTO.getCompte() != null) {
                                Boolean condition = erreursSpringBootDTO.getCompte().equals(bug.getCompte())
                                        && !b
                                        && dateErrorInstant.after(datebugMoinsXmillisecondes)
                                        && dateErrorInstant.before(datebug);

                                if (condition) {// si c'est le même bug
                                    bug.setDetails(erreursSpringBootDTOList.get(i).getDetail());
                                    // The flag is set on the list shared by every bug in the outer
                                    // loop, so a later bug cannot claim the same log, and the flag
                                    // travels back to the log service in the PUT below.
                                    erreursSpringBootDTOList.get(i).setVu(true);
                                    break;// trouvé, on sort. un log déjà traité ne doit pas etre reutilisé à nouveau
                                }
                            }
                        }
                    }

                    // enregistrement des bugs trouvés
                    bugRepository.saveAll(bugsList);

                    // transmission des logs déjà utilisés afin d'eviter qu'ils ne soient encore
                    // utilisé a nouveau
                    HttpEntity<List<ErreursSpringBootDTO>> ErreurRequestEntity = new HttpEntity<List<ErreursSpringBootDTO>>(
                            erreursSpringBootDTOList);
                    // Reached only when both the log list and the candidate bug list are
                    // non-empty; the full log list is sent, not just the entries matched in this
                    // run.
                    String body = restTemplate.exchange(ErrorApiUrl, HttpMethod.PUT, ErreurRequestEntity,
                            String.class)
                            .getBody();
                }
            }
        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            // The exception message is stored under a label naming this job, so a failure leaves a
            // record instead of propagating to the scheduler.
            bugsCronService.SaveBugCron("Cron de comparaison des Bugs avec les logs", e.getMessage());
        }
    }

    @Transactional
    public String SaveBug(Bugs bugs) throws MessagingException, UnsupportedEncodingException {
        // The server clock sets datebug, replacing any value sent by the caller; comparerBugs
        // later matches logs against this time.
        bugs.setDatebug(new Date());

        // A null urlerreur throws here before anything is saved. The mail goes out before the
        // save, so a mail failure throws and the bug is not stored.
        if (bugs.getUrlerreur().endsWith("Auteur/authenticate")) {
            mailService.sendErreurConnexionMail(bugs.getCompte(), "");
        }

        bugRepository.save(bugs);
        return "bug enregistré";
    }

    /**
     * Returns every bug, newest first.
     */
    public List<Bugs> getAllBugs() {
        return bugRepository.findByOrderByDatebugDesc();
    }
}
