/*
 * Builds per-friend article recommendations from a WordPress site's REST API, stores them as
 * Recommandation rows, mails them, and records clicks and points. Scheduled jobs, all with cron
 * zone GMT, run in daily waves. A selection job picks one article per friend that was not
 * recommended to them before, chosen from their centres d'intérêts. Relaunch jobs reselect for
 * friends who got no row in a time window, and send jobs a little later mail every unsent row that
 * has an email channel and mark it sent. Météo has its own evening cycle driven by a reference
 * hour. The mutable field param is the shared counter that gives each new row its unique parametre
 * and the numeric tail of its tracking link; click updates flip estcliquer and add points to
 * monthly PointsAmi rows.
 */
package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.LesDTOs.RecommandationAuteurDTO;
import com.lanravio.webapi.LesDTOs.RecommandationDTO;
import com.lanravio.webapi.dto.ArticleWordpress;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Categorie;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.mapstruct.RecommandationMapper;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.client.RestTemplate;

/**
 * One Spring-managed instance holds every job and every request method, so they all read and
 * advance the same param field and share the injected repositories and RestTemplate.
 */
@Service
public class RecommandationService
{
    /**
     * Starting value of the parametre counter, injected from the property
     * parametre.lien.recommandation. It lives only in memory: before each new row, its current
     * value is looked up with findByParametre, and if already stored it jumps to the parametre of
     * the row with the highest id plus one; after each save it is incremented. After a restart the
     * configured value comes back and that lookup does the catching up.
     */
    @Value("${parametre.lien.recommandation}")
    private Long param;

    /**
     * Converts Recommandation entities into RecommandationAuteurDTO objects, used only by
     * getAllRecommandationsByAmiId.
     */
    @Autowired
    private RecommandationMapper recommandationMapper;
    /**
     * Holds every Recommandation row; its duplicate check by article link and friend id is what
     * stops the same article from being recommended twice to one friend.
     */
    @Autowired
    private RecommandationRepository recommandationRepository;
    /**
     * Source of friends (Auteur) and of their centres d'intérêts, the category names that drive
     * every selection.
     */
    @Autowired
    private AuteurRepository auteurRepository;
    /**
     * Monthly points rows per friend, keyed by a French month label and a friend id; read by
     * MettreAjoursPoints and created or incremented by UpdateRecommandationStatus.
     */
    @Autowired
    private PointsAmiRepository pointsAmiRepository;
    /**
     * Performs every WordPress REST call as a blocking GET whose JSON array body is bound to
     * Categorie[] or ArticleWordpress[]; an HTTP error surfaces as an exception and ends the
     * calling job.
     */
    @Autowired
    private RestTemplate restTemplate;
    /**
     * Sends the HTML recommendation mails built in EnvoyerRecommandations.
     */
    @Autowired
    private JavaMailSender mailSender;
    /**
     * Receives a job label and the exception message whenever a last-attempt cron wrapper catches
     * an error.
     */
    @Autowired
    private BugsCronService bugsCronService;

    @Value("${wordpress.recommandation.userpass}")
    String userPass;

    /**
     * Creates a Météo recommendation for every friend whose interests contain Météo, but only when
     * the newest published Météo article is later than heure o'clock on a reference day. That day
     * is the current GMT date taken three hours back. At the 22:45 run with heure 20, 19:45 gives
     * 20:00 the same day; at the 00:45 run with heure 22, 21:45 of the previous day gives 22:00 of
     * that previous day. A friend who already has a row for the article link is skipped, so
     * running it again adds nothing for them.
     */
    public void SelectionnerArticleMétéo(int heure)
    {
        //Récupérer les amis qui ont Météo dans leurs centres d'intérêts
        List<Auteur> amis = auteurRepository.findBycentresdinteretsContainingElement("Météo");
        // With no Météo friend, no HTTP request is made at all.
        if(!amis.isEmpty())
        {
            // Only the first page of at most 100 categories is read; a category beyond that page
            // is never found by name.
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            // Fallback id when no category is named exactly Météo; the post query then asks for
            // category 1.
            long idCategorie = 1;
            for(Categorie categorie:categories)
            {
                // Exact, case-sensitive comparison with the same string that friends store in
                // their centres d'intérêts.
                if(categorie.getName().equals("Météo"))
                {
                    idCategorie = categorie.getId();
                    break;
                }
            }

            // Requests a single published post of that category, newest first, limited to its
            // title, link and date fields.
            String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date&status=publish&categories=" + idCategorie + "&orderby=date&order=desc&per_page=1";
            ResponseEntity<ArticleWordpress[]> response = restTemplate.exchange(BASE_URL, HttpMethod.GET,null, ArticleWordpress[].class);
            // Index 0 needs a non-empty body; an empty array throws ArrayIndexOutOfBoundsException
            // and ends this run before any row is created.
            String lien = response.getBody()[0].getLink();
            // Only the &rsquo; entity is turned into an apostrophe here; any other HTML entity in
            // the rendered title is stored as received.
            String titre = response.getBody()[0].getTitle().getRendered().replace("&rsquo;", "'");
            System.out.println("Article Météo : " + titre);
            System.out.println("Lien article Météo : " + lien);
            //obtenir la date actuelle en heure GMT
            LocalDateTime gmtDateTime = LocalDateTime.now(ZoneOffset.UTC);
            // At the 23:45 run with heure 21: 20:45 becomes 21:00 the same day. withSecond(0)
            // zeroes the seconds but keeps the nanoseconds of now.
            LocalDateTime gmtDateTime2Compare = gmtDateTime.minusHours(3).withHour(heure).withMinute(0).withSecond(0);

            // The WordPress date is expected as yyyy-MM-dd'T'HH:mm:ss without offset; any other
            // shape makes the parse below throw DateTimeParseException.
            String inputDateTime = response.getBody()[0].getDate();

            // Formatter to parse the input date time
            DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

            // Parse the input string into a LocalDateTime object
            LocalDateTime dateTime = LocalDateTime.parse(inputDateTime, inputFormatter);

            // Formatter to format the output date time
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
            // Format the LocalDateTime object into the output string
            String outputDateTime = dateTime.format(outputFormatter);

            // Formatting to dd-MM-yyyy HH:mm:ss and parsing back yields the same value as
            // dateTime, since both keep whole seconds.
            LocalDateTime dateMeteo = LocalDateTime.parse(outputDateTime, outputFormatter);
            // Strictly later: an article stamped exactly at the reference time is not taken. Both
            // values are zone-less LocalDateTime objects compared field by field.
            Boolean b = dateMeteo.isAfter(gmtDateTime2Compare);
            //si le dernier article est postérieur à l'heure de référence, on l'enregistre pour chaque ami
            if (b)
            {
                for(Auteur ami:amis)
                {
                    // Duplicate guard per friend: any existing row with this article link and this
                    // friend id means the article was already recommended to them.
                    Recommandation recommandationExistante = recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(lien,ami.getId());
                    if(recommandationExistante == null)
                    {
                        // Keeps parametre unique. If the counter value is already stored, param
                        // jumps past the row with the highest id: with param 500 taken and that
                        // last row holding 742, the new row gets 743.
                        Recommandation recommandation1 = recommandationRepository.findByParametre(param);
                        if(recommandation1!=null)
                        {
                            // A row exists at this point because findByParametre just returned
                            // one, so recommandation2 is not null here.
                            Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                            param = recommandation2.getParametre() + 1;

                        }
                        String lienRecommandation = "https://links.example/?p=";
                        // Splitting on the host segment keeps the article path: a path
                        // meteo-du-jour/ with param 743 gives the prefix followed by
                        // meteo-du-jour/743. A link without that segment gives a one-element
                        // array, and index 1 throws.
                        String[] partieLien = lien.split("news.example/");
                        lienRecommandation = lienRecommandation + partieLien[1];
                        lienRecommandation = lienRecommandation + param;

                        // New rows start unsent and unclicked; the Météo send jobs pick them up
                        // through findByCategoriearticleAndEstenvoyer, the daily waves through
                        // findByEstenvoyer(false).
                        Recommandation recommandation = new Recommandation();
                        recommandation.setParametre(param);
                        recommandation.setCategoriearticle("Météo");
                        recommandation.setLienrecommandation(lienRecommandation);
                        recommandation.setAuteurid(ami.getId());
                        recommandation.setEstenvoyer(false);
                        recommandation.setEstcliquer(false);
                        recommandation.setLienarticle(lien);
                        recommandation.setTitrearticle(titre);
                        recommandation.setNomami(ami.getFirst_name());
                        // Channel choice: a non-empty email not ending with @news.example wins;
                        // otherwise a non-empty WhatsApp number with getMessagesWhatsapp true.
                        // With neither, compte and estenvoyerpar stay unset, the row is still
                        // saved, and EnvoyerRecommandations never mails it.
                        if(ami.getEmail() != null && !ami.getEmail().equals("")  && !ami.getEmail().endsWith("@news.example"))
                        {
                            recommandation.setCompte(ami.getEmail());
                            recommandation.setEstenvoyerpar("email");
                        }
                        else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                        {
                            // Pipe characters are removed from the stored WhatsApp number.
                            recommandation.setCompte(ami.getNumwhatsapp().replace("|", ""));
                            recommandation.setEstenvoyerpar("WhatsApp");

                        }

                        // Saved one friend at a time, before param moves on.
                        recommandationRepository.save(recommandation);

                        // Advanced only after a save, so the next friend's row takes the following
                        // value unless findByParametre reports it as already used.
                        param = param + 1;
                    }
                }


            }
        }
    }

    /**
     * First Météo pass, daily at 22:45 GMT, with reference hour 20: an article published after
     * 20:00 of the same day is recommended.
     */
    @Transactional
    @Scheduled(cron = "0 45 22 * * *" , zone = "GMT")
    public void SelectionnerArticleMétéo1()
    {
        this.SelectionnerArticleMétéo(20);
    }

    /**
     * Second Météo pass at 23:45 GMT. It reruns selection with hour 21 only when some Météo friend
     * has no Météo row created after 22:44 of the reference day. Friends who already hold the
     * newest article are still skipped by the link check inside SelectionnerArticleMétéo.
     */
    @Transactional
    @Scheduled(cron = "0 45 23 * * *" , zone = "GMT")
    public void SelectionnerArticleMétéo2() throws ParseException
    {
        // Only ids are loaded here; the full Auteur rows are loaded again inside
        // SelectionnerArticleMétéo if it runs.
        List<Long> idsAmis = auteurRepository.findIdAmisBycentresdinteretsContainingElement("Météo");
        if(!idsAmis.isEmpty())
        {
            //Obtenir la date réelle en heure GMT
            LocalDateTime gmtDateTime = LocalDateTime.now(ZoneOffset.UTC);
            // At 23:45, three hours back is 20:45, which becomes 22:44:00 the same day, one minute
            // before the 22:45 pass.
            LocalDateTime gmtDateTime2Compare = gmtDateTime.minusHours(3).withHour(22).withMinute(44).withSecond(0);
            //Convertir la date en chaîne formatée
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
            // The value goes through a string into java.util.Date because the repository query
            // takes a Date.
            String outputDateTime = gmtDateTime2Compare.format(outputFormatter);
            //Convertir la date en Object Date
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // This SimpleDateFormat has no zone set, so the string is read in the JVM default time
            // zone.
            Date gmtDate2Compare = sdf.parse(outputDateTime);

            // Météo rows whose creation date is strictly later than the cutoff.
            List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndDateCreationGreaterThan("Météo",gmtDate2Compare);
            if(!recommandations.isEmpty())
            {
                // Collects the friend ids already served since the cutoff; repeated ids do no harm
                // since only contains is used below.
                List<Long> amisIdsrec = new ArrayList<>();
                for(Recommandation recommandation:recommandations)
                {
                    amisIdsrec.add(recommandation.getAuteurid());
                }
                //retourne les ids présents dans idsAmis mais pas dans amisIdsrec
                List<Long> difference = idsAmis.stream().filter(element -> !amisIdsrec.contains(element)).collect(Collectors.toList());
                // A single missing friend triggers a full rerun over all Météo friends, not only
                // the missing ones.
                if(!difference.isEmpty())
                {
                    SelectionnerArticleMétéo(21);
                }
            }
            else
            {
                // No Météo row since the cutoff at all, so selection reruns unconditionally.
                SelectionnerArticleMétéo(21);
            }
        }
    }

    /**
     * Third Météo pass at 00:45 GMT with hour 22. Three hours back lands on the previous day, so
     * the cutoff is 22:44 and the reference 22:00 of that previous evening, keeping all three
     * passes on the same evening. Any exception is caught, printed and recorded through
     * bugsCronService, so it ends only this run.
     */
    @Transactional
    @Scheduled(cron = "0 45 0 * * *" , zone = "GMT")
    public void SelectionnerArticleMétéo3()
    {
        try {
            List<Long> idsAmis = auteurRepository.findIdAmisBycentresdinteretsContainingElement("Météo");
            if(!idsAmis.isEmpty())
            {
                //Obtenir la date réelle en heure GMT
                LocalDateTime gmtDateTime = LocalDateTime.now(ZoneOffset.UTC);
                // At 00:45, three hours back is 21:45 of the previous day, giving 22:44:00 of that
                // day.
                LocalDateTime gmtDateTime2Compare = gmtDateTime.minusHours(3).withHour(22).withMinute(44).withSecond(0);
                //Convertir la date en chaîne formatée
                DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                String outputDateTime = gmtDateTime2Compare.format(outputFormatter);
                //Convertir la date en Object Date
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date gmtDate2Compare = sdf.parse(outputDateTime);
                List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndDateCreationGreaterThan("Météo",gmtDate2Compare);
                if(!recommandations.isEmpty())
                {
                    List<Long> amisIdsrec = new ArrayList<>();
                    for(Recommandation recommandation:recommandations)
                    {
                        amisIdsrec.add(recommandation.getAuteurid());
                    }
                    //retourne les ids présents dans idsAmis mais pas dans amisIdsrec
                    List<Long> difference = idsAmis.stream().filter(element -> !amisIdsrec.contains(element)).collect(Collectors.toList());
                    // Same rule as the 23:45 pass: any Météo friend without a row since the cutoff
                    // causes a rerun for all of them.
                    if(!difference.isEmpty())
                    {
                        SelectionnerArticleMétéo(22);
                    }
                }
                else
                {
                    // No Météo row since the cutoff: rerun with hour 22.
                    SelectionnerArticleMétéo(22);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            // Only the exception message is recorded, together with a fixed label naming this job;
            // getMessage can be null for some exceptions.
            bugsCronService.SaveBugCron("Cron de la 3ème sélection de Météo",e.getMessage());
        }

    }

    /**
     * Sends every unsent Météo row at 23:00 GMT, numbered 6 in the subject. The 00:00 and 01:00
     * sends below repeat the query, so rows created by the 23:45 and 00:45 passes go out at the
     * next hour.
     */
    @Transactional
    @Scheduled(cron = "0 0 23 * * *" , zone = "GMT")
    public void EnvoyerArticleMétéo1() throws MessagingException, IOException, ParseException {
        // Sent rows carry estenvoyer true, so a row mailed once is not returned again.
        List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndEstenvoyer("Météo",false);
        if(!recommandations.isEmpty())
        {
            EnvoyerRecommandations(recommandations,6);
        }
    }

    /**
     * 00:00 GMT send of the Météo rows still unsent, picking up those from the 23:45 pass.
     */
    @Transactional
    @Scheduled(cron = "0 0 0 * * *" , zone = "GMT")
    public void EnvoyerArticleMétéo2() throws MessagingException, IOException, ParseException {
        List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndEstenvoyer("Météo",false);
        if(!recommandations.isEmpty())
        {
            EnvoyerRecommandations(recommandations,6);
        }
    }

    /**
     * 01:00 GMT and last Météo send, covering rows from the 00:45 pass; any exception is caught
     * and recorded instead of reaching the scheduler.
     */
    @Transactional
    @Scheduled(cron = "0 0 1 * * *" , zone = "GMT")
    public void EnvoyerArticleMétéo3()
    {
        try {
            List<Recommandation> recommandations = recommandationRepository.findByCategoriearticleAndEstenvoyer("Météo",false);
            if(!recommandations.isEmpty())
            {
                EnvoyerRecommandations(recommandations,6);
            }
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 3ème envoi de Météo",e.getMessage());
        }

    }

    /**
     * First daily send at 06:02 GMT: every unsent row of any category is mailed with number 1 in
     * the subject, including Météo rows still unsent from the night.
     */
    @Transactional
    @Scheduled(cron = "0 2 6 * * *" , zone = "GMT")
    public void EnvoyerPremierEnvoi() throws MessagingException, IOException, ParseException {

        // Rows with no email channel stay unsent forever, so this list also carries them on every
        // run.
        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyer(false);
        if(!recommandations.isEmpty())
        {
            EnvoyerRecommandations(recommandations,1);

        }
    }

    /**
     * 06:07 GMT repeat of the first send, which picks up rows created by the 06:05 relaunch
     * selection.
     */
    @Transactional
    @Scheduled(cron = "0 7 6 * * *" , zone = "GMT")
    public void EnvoyerEncorePremierEnvoi() throws MessagingException, IOException, ParseException {
       // Called through this, so no Spring proxy is crossed; the work runs inside this method's
       // own transaction.
       this.EnvoyerPremierEnvoi();
    }

    /**
     * 06:22 GMT repeat of the first send.
     */
    @Transactional
    @Scheduled(cron = "0 22 6 * * *" , zone = "GMT")
    public void EnvoyerEncore2PremierEnvoi() throws MessagingException, IOException, ParseException {
      this.EnvoyerPremierEnvoi();
    }

    /**
     * 07:02 GMT last attempt of the first wave, also covering rows from the 06:45 relaunch; any
     * exception is caught and recorded through bugsCronService.
     */
    @Transactional
    @Scheduled(cron = "0 2 7 * * *" , zone = "GMT")
    public void EnvoyerEncore3PremierEnvoi()
    {
        try {
            this.EnvoyerPremierEnvoi();
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du premier envoi de recommandation",e.getMessage());
        }

    }

    /**
     * Second wave sends at 08:57, 09:02, 09:17 and 09:57 GMT with number 2, after selection at
     * 08:35 and relaunches at 08:40, 08:55 and 09:35.
     */
    @Transactional
    @Scheduled(cron = "0 57 8 * * *" , zone = "GMT")
    public void EnvoyerSecondEnvoi() throws MessagingException, IOException, ParseException {

        // Every unsent row, whatever its category or creation time.
        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyer(false);
        if(!recommandations.isEmpty())
        {
           EnvoyerRecommandations(recommandations,2);

        }
    }

    /**
     * 09:02 GMT repeat of the second send.
     */
    @Transactional
    @Scheduled(cron = "0 2 9 * * *" , zone = "GMT")
    public void EnvoyerEncoreSecondEnvoi() throws MessagingException, IOException, ParseException {
       this.EnvoyerSecondEnvoi();
    }

    /**
     * 09:17 GMT repeat of the second send.
     */
    @Transactional
    @Scheduled(cron = "0 17 9 * * *" , zone = "GMT")
    public void EnvoyerEncore2SecondEnvoi() throws MessagingException, IOException, ParseException {
      this.EnvoyerSecondEnvoi();
    }

    /**
     * 09:57 GMT last attempt of the second wave, after the 09:35 relaunch; failures are caught and
     * recorded.
     */
    @Transactional
    @Scheduled(cron = "0 57 9 * * *" , zone = "GMT")
    public void EnvoyerEncore3SecondEnvoi()
    {
        try {
            this.EnvoyerSecondEnvoi();
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du second envoi de recommandation",e.getMessage());
        }

    }

    /**
     * Third wave sends at 11:35, 11:40, 11:55 and 12:35 GMT with number 3, after selection at
     * 11:15 and relaunches at 11:20, 11:35 and 12:15. The 11:35 send and the 11:35 relaunch share
     * a minute, and which runs first is up to the scheduler.
     */
    @Transactional
    @Scheduled(cron = "0 35 11 * * *" , zone = "GMT")
    public void EnvoyerTroisiemeEnvoi() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyer(false);
        if(!recommandations.isEmpty())
        {
           EnvoyerRecommandations(recommandations,3);

        }
    }

    /**
     * 11:40 GMT repeat of the third send.
     */
    @Transactional
    @Scheduled(cron = "0 40 11 * * *" , zone = "GMT")
    public void EnvoyerEncoreTroisiemeEnvoi() throws MessagingException, IOException, ParseException {
       this.EnvoyerTroisiemeEnvoi();
    }

    /**
     * 11:55 GMT repeat of the third send.
     */
    @Transactional
    @Scheduled(cron = "0 55 11 * * *" , zone = "GMT")
    public void EnvoyerEncore2TroisiemeEnvoi() throws MessagingException, IOException, ParseException {
        this.EnvoyerTroisiemeEnvoi();
    }

    /**
     * 12:35 GMT last attempt of the third wave, after the 12:15 relaunch; failures are caught and
     * recorded.
     */
    @Transactional
    @Scheduled(cron = "0 35 12 * * *" , zone = "GMT")
    public void EnvoyerEncore3TroisiemeEnvoi()
    {
        try {
            this.EnvoyerTroisiemeEnvoi();
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 3ème envoi de recommandation",e.getMessage());
        }

    }

    /**
     * Fourth wave sends at 14:04, 14:09, 14:24 and 15:04 GMT with number 4, after selection at
     * 13:45 and relaunches at 13:50, 14:05 and 14:45.
     */
    @Transactional
    @Scheduled(cron = "0 4 14 * * *" , zone = "GMT")
    public void EnvoyerQuatriemeEnvoi() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyer(false);
        if(!recommandations.isEmpty())
        {
            EnvoyerRecommandations(recommandations,4);

        }
    }

    /**
     * 14:09 GMT repeat, which picks up rows from the 14:05 relaunch.
     */
    @Transactional
    @Scheduled(cron = "0 9 14 * * *" , zone = "GMT")
    public void EnvoyerEncoreQuatriemeEnvoi() throws MessagingException, IOException, ParseException {
        this.EnvoyerQuatriemeEnvoi();
    }

    /**
     * 14:24 GMT repeat of the fourth send.
     */
    @Transactional
    @Scheduled(cron = "0 24 14 * * *" , zone = "GMT")
    public void EnvoyerEncore2QuatriemeEnvoi() throws MessagingException, IOException, ParseException {
        this.EnvoyerQuatriemeEnvoi();
    }

    /**
     * 15:04 GMT last attempt of the fourth wave, after the 14:45 relaunch; failures are caught and
     * recorded.
     */
    @Transactional
    @Scheduled(cron = "0 4 15 * * *" , zone = "GMT")
    public void EnvoyerEncore3QuatriemeEnvoi()
    {
        try {
            this.EnvoyerQuatriemeEnvoi();
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 4ème envoi de recommandation",e.getMessage());
        }

    }

    /**
     * Fifth wave sends at 17:09, 17:14, 17:29 and 18:09 GMT with number 5, after selection at
     * 16:45 and the relaunch at 16:50.
     */
    @Transactional
    @Scheduled(cron = "0 9 17 * * *" , zone = "GMT")
    public void EnvoyerCinquiemeEnvoi() throws MessagingException, IOException, ParseException {

        List<Recommandation> recommandations = recommandationRepository.findByEstenvoyer(false);
        if(!recommandations.isEmpty())
        {
           EnvoyerRecommandations(recommandations,5);

        }
    }

    /**
     * 17:14 GMT repeat of the fifth send.
     */
    @Transactional
    @Scheduled(cron = "0 14 17 * * *" , zone = "GMT")
    public void EnvoyerEncoreCinquiemeEnvoi() throws MessagingException, IOException, ParseException {
        this.EnvoyerCinquiemeEnvoi();
    }

    /**
     * 17:29 GMT repeat of the fifth send.
     */
    @Transactional
    @Scheduled(cron = "0 29 17 * * *" , zone = "GMT")
    public void EnvoyerEncore2CinquiemeEnvoi() throws MessagingException, IOException, ParseException {
        this.EnvoyerCinquiemeEnvoi();
    }

    /**
     * 18:09 GMT last attempt of the fifth wave; failures are caught and recorded.
     */
    @Transactional
    @Scheduled(cron = "0 9 18 * * *" , zone = "GMT")
    public void EnvoyerEncore3CinquiemeEnvoi()
    {
        try {
            this.EnvoyerCinquiemeEnvoi();
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron du 5ème envoi de recommandation",e.getMessage());
        }

    }

    /**
     * Mails each row of the list whose channel is email and whose compte is set, marks it sent
     * with the send time, then saves the whole list in one saveAll. WhatsApp rows and rows without
     * a channel are left unchanged and unsent, so every later send job fetches them again. The
     * number i only appears in the subject. An exception from send leaves the loop before saveAll,
     * so sent flags set in memory during this call are not saved by it.
     */
    public void EnvoyerRecommandations(List<Recommandation> recommandations,int i) throws MessagingException, IOException, ParseException
    {
        // An empty list does nothing, not even a saveAll.
        if(!recommandations.isEmpty())
        {
            // One formatter serves every row of this call.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // Set to GMT so that format and parse below both use GMT.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            for(Recommandation recommandation:recommandations)
            {
                // A null estenvoyerpar is skipped before equals is called on it.
                if(recommandation.getEstenvoyerpar() !=null && !recommandation.getEstenvoyerpar().equals("WhatsApp"))
                {
                    // Only the email channel is handled; a row marked email with a null compte is
                    // skipped and stays unsent.
                    if(recommandation.getEstenvoyerpar().equals("email") && recommandation.getCompte() != null)
                    {
                        MimeMessage message = mailSender.createMimeMessage();
                        // true builds a multipart MimeMessage.
                        MimeMessageHelper helper = new MimeMessageHelper(message, true);
                        String lien = recommandation.getLienrecommandation();
                        String titre = recommandation.getTitrearticle();
                        // Subject is nomami followed by a fixed French phrase and the wave number,
                        // for example 1 for the 06:02 send and 6 for the Météo sends.
                        String subject = recommandation.getNomami() + ", ouvre ce message recommandation " + i + " du jour";
                        // The HTML body carries the tracking link as href and the stored title as
                        // anchor text.
                        String body = "<p>Bonjour cher(chère) "+recommandation.getNomami()+", </p>";
                        body += "<p>Nous vous recommandons de lire l'article ci-dessous :  </p>";
                        // Ajouter le lien de la recommandation dans le corps du mail
                        body += "<p><a href='"+lien+"' >"+titre+"</a></p>";
                        helper.setFrom("info@mail.example", "Le Journal");
                        // compte holds the friend's email address for rows whose channel is email.
                        helper.setTo(recommandation.getCompte());
                        helper.setSubject(subject);
                        helper.setText(body, true);
                        // Sent synchronously; a delivery failure surfaces as an exception from
                        // this call.
                        mailSender.send(message);
                        System.out.println("recommandation envoyée");
                        // Set only after send returned, so a row whose send threw stays unsent.
                        recommandation.setEstenvoyer(true);
                        Date date;
                        // Formatting now in GMT and parsing it back with the same formatter gives
                        // the same instant cut to whole seconds: a send at 06:02:13.456 stores
                        // 06:02:13.000.
                        String gmtDateTime = sdf.format(new Date());
                        date = sdf.parse(gmtDateTime);
                        recommandation.setDateenvoi(date);

                    }
                }
            }
            // Saves every row passed in, changed or not.
            recommandationRepository.saveAll(recommandations);


        }
    }

    /**
     * Picks one new article for each given friend among posts published after 17:00 GMT of the
     * previous day in their categories except Météo, at most 50, newest first. Articles already
     * recommended to the friend are dropped. A friend with Horoscope among their interests gets
     * the newest Horoscope article still left, otherwise the newest article overall. One row per
     * friend is saved with the usual channel choice, and param advances once per saved row. Called
     * by RelancerSelectionnerPremierEnvoi for friends who got nothing.
     */
    public void reSelectionnerPremierenvoi(List<Auteur> amis)
    {
        // An empty list makes no HTTP call.
        if(!amis.isEmpty())
        {
            LocalDateTime gmtDateTime = LocalDateTime.now(ZoneOffset.UTC);
            // Yesterday at 17:00 GMT: a run at 05:50 gives 17:00:00 of the previous day, formatted
            // as yyyy-MM-dd'T'HH:mm:ss for the after parameter.
            LocalDateTime gmtDateTime2Compare = gmtDateTime.minusDays(1).withHour(17).withMinute(0).withSecond(0);

            // Formatter to format the output date time
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

            // Format the LocalDateTime object into the output string
            String outputDateTime = gmtDateTime2Compare.format(outputFormatter);
            System.out.println("date de 17h : " + outputDateTime);

            // Categories are loaded once per call and shared by every friend in the loop.
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            for (Auteur ami:amis)
            {
                //obtenir les categories de l'ami sans la catégorie Météo
                List<String> centredinterets = ami.getCentresdinterets();
                // A new filtered list is collected, so the friend's own interest list is left as
                // it is.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Météo")).collect(Collectors.toList());
                System.out.println("centres d'intérêts : " + centredinterets);

                //obtenir les ids des catégories de l'ami
                String categoriesAmi = "";
                // Builds a comma-separated id list in interest order: Sport and Culture with ids 4
                // and 9 give 4,9. A comma follows every match except one for the last interest, so
                // a last interest with no category leaves a trailing comma after the previous id.
                for(int i=0; i < centredinterets.size(); i++)
                {
                    for(Categorie categorie:categories)
                    {
                        // Exact name match; a name shared by two categories adds both ids.
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            // The comma depends on the interest's position, not on how many ids
                            // were already written.
                            if(i < centredinterets.size()-1)
                            {
                                categoriesAmi = categoriesAmi + categorie.getId() + ",";
                            }
                            else
                            {
                                categoriesAmi = categoriesAmi + categorie.getId();
                            }

                        }
                    }
                }
                System.out.println("centres d'intérêts ids: " + categoriesAmi);

                //Obtenir les articles déjà publiés dans ses catégories

                String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&after="+ outputDateTime + "&orderby=date&order=desc&per_page=50";
                // One request for all of the friend's categories together; categories are included
                // in the fields so the Horoscope test and the category label can read them.
                ArticleWordpress response[] = restTemplate.exchange(BASE_URL, HttpMethod.GET,null,ArticleWordpress[].class).getBody();
                // Arrays.asList gives a fixed-size view; the filter below builds a new list
                // instead of changing it.
                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);

                System.out.println("taille articles : "+articleWordpresses.size());
                for(ArticleWordpress a:articleWordpresses)
                {
                    System.out.println(a.getLink());
                    System.out.println(a.getTitle().getRendered());
                }
                // One repository query per article; keeps only articles with no row yet for this
                // link and this friend.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) == null).collect(Collectors.toList());
                System.out.println("Fin");
                // A friend with nothing new gets no row, and param is left as it was.
                if(!articleWordpresses.isEmpty())
                {
                    String categorieArticle="";
                    // Starts as an empty instance and keeps that state when no Horoscope article
                    // is found below.
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //si l'ami s'intéresse à l'horoscope
                    if(centredinterets.contains("Horoscope"))
                    {
                        //Obtenir l'id de la catégorie Horoscope
                        Long idCatHoroscope = 1L;
                        // The Horoscope id falls back to 1L when no category carries that exact
                        // name.
                        for(Categorie categorie:categories)
                        {
                            if(categorie.getName().equals("Horoscope"))
                            {
                                idCatHoroscope = categorie.getId();
                                break;
                            }
                        }
                        //rechercher l'article Horoscope dans articleWordpresses
                        for(ArticleWordpress a:articleWordpresses)
                        {
                            // Looks for the Horoscope id among the article's category ids. The
                            // list keeps the newest-first order requested, so the first hit is the
                            // newest Horoscope article left.
                            int b = Arrays.asList(a.getCategories()).indexOf(idCatHoroscope);
                            if (b != -1)
                            {
                                articleWordpress = a;
                                categorieArticle = "Horoscope";
                                System.out.println("horoscope existe");
                                System.out.println(articleWordpress.getLink());
                                System.out.println(articleWordpress.getTitle().getRendered());
                                System.out.println(categorieArticle);
                                break;
                            }
                        }

                        // Entered when articleWordpress still equals a freshly built instance; the
                        // newest remaining article is then taken.
                        if(articleWordpress.equals(new ArticleWordpress()))
                        {
                            //Prendre l'article le plus récent
                            int i = 0;
                            // Scan for the latest date starting at index 0; strict isAfter keeps
                            // the earlier position on ties. With the newest-first order requested,
                            // no later element is strictly newer and i stays 0.
                            LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                            for(ArticleWordpress articleWordpress1: articleWordpresses)
                            {
                                LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                                // An article whose date is not in ISO local form makes
                                // LocalDateTime.parse throw and ends the run.
                                if(currentDate.isAfter(latestDate))
                                {
                                    latestDate = currentDate;
                                    i = articleWordpresses.indexOf(articleWordpress1);

                                }
                            }
                            articleWordpress = articleWordpresses.get(i);
                            for(Categorie categorie:categories)
                            {
                                // The label is the name of the article's first category id only;
                                // if that id is not among the loaded categories, categorieArticle
                                // stays empty.
                                if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                                {
                                    System.out.println(categorie.getName());
                                    categorieArticle = categorie.getName();
                                    break;
                                }
                            }
                            System.out.println("pas de horoscope");
                            System.out.println(articleWordpress.getLink());
                            System.out.println(articleWordpress.getTitle().getRendered());
                            System.out.println(categorieArticle);
                        }


                    }
                    else
                    {
                        //Prendre la date la plus recente que renvoie articleWordpresses
                        int i = 0;
                        // Same latest-date scan for friends without Horoscope interest; index 0
                        // wins unless a later element is strictly newer.
                        LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                        for(ArticleWordpress articleWordpress1: articleWordpresses)
                        {
                            LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                            if(currentDate.isAfter(latestDate))
                            {
                                latestDate = currentDate;
                                i = articleWordpresses.indexOf(articleWordpress1);

                            }
                        }
                        // At least one article is present here, since the list was checked
                        // non-empty above.
                        articleWordpress = articleWordpresses.get(i);
                        for(Categorie categorie:categories)
                        {
                            // Label taken from the first category id of the chosen article, as in
                            // the Horoscope branch.
                            if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                            {
                                System.out.println(categorie.getName());
                                categorieArticle = categorie.getName();
                                break;
                            }
                        }

                        System.out.println("pas de horoscope dans centres d'intérêts");
                        System.out.println(articleWordpress.getLink());
                        System.out.println(articleWordpress.getTitle().getRendered());
                        System.out.println(categorieArticle);
                    }

                    // Uniqueness check on param before it is used, as in every creator: a value
                    // already stored sends param past the row with the highest id.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        // Safe to read because findByParametre just proved the table is not empty.
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    // &rsquo; becomes an apostrophe; the next line turns the &#8230; entity into
                    // three dots.
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");

                    String lienRecommandation = "https://links.example/?p=";
                    // Tracking link is the prefix plus the article path after news.example/ plus
                    // param; a link lacking that segment makes index 1 throw.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;


                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Email unless blank or on the @news.example domain, else WhatsApp when opted
                    // in, else no channel and the row is never mailed.
                    if(ami.getEmail() != null && !ami.getEmail().equals("")  && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        // Pipe characters are stripped from the WhatsApp number.
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }

                    // Saved before param advances.
                    recommandationRepository.save(recommandation1);

                    // Moves to the next value for the next friend; a collision is caught again by
                    // findByParametre.
                    param = param + 1;

                }

            }

        }
    }

    /**
     * First selection of the day at 05:45 GMT, for every friend with non-null interests, just
     * before the 06:02 send. It uses the same cutoff, Horoscope preference and row building as
     * reSelectionnerPremierenvoi, but over all friends. An exception is not caught here, so a
     * failing friend stops the run for the friends after them; the relaunches at 05:50, 06:05 and
     * 06:45 then serve whoever got nothing.
     */
    @Transactional
    @Scheduled(cron = "0 45 5 * * *" , zone = "GMT")
    public void SelectionnerPremierEnvoi()
    {
        // Friends whose interest list is null are excluded; an empty list still passes and
        // produces an empty categories parameter.
        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty())
        {
            LocalDateTime gmtDateTime = LocalDateTime.now(ZoneOffset.UTC);
            // Previous day at 17:00 GMT, the lower bound for the after filter.
            LocalDateTime gmtDateTime2Compare = gmtDateTime.minusDays(1).withHour(17).withMinute(0).withSecond(0);

            // Formatter to format the output date time
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

            // Format the LocalDateTime object into the output string
            String outputDateTime = gmtDateTime2Compare.format(outputFormatter);
            System.out.println("date de 17h : " + outputDateTime);

            // Loaded once per run; only the first 100 categories are known to the loop.
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            for (Auteur ami:amis)
            {
                //obtenir les categories de l'ami sans la catégorie Météo
                List<String> centredinterets = ami.getCentresdinterets();
                // Météo is served by its own evening jobs, so it is left out of this query.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Météo")).collect(Collectors.toList());
                System.out.println("centres d'intérêts : " + centredinterets);

                //obtenir les ids des catégories de l'ami
                String categoriesAmi = "";
                // Example: interests Sport, Horoscope and Culture with ids 4, 12 and 9 give
                // 4,12,9.
                for(int i=0; i < centredinterets.size(); i++)
                {
                    for(Categorie categorie:categories)
                    {
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            // The separator is decided by the interest's position in the filtered
                            // list.
                            if(i < centredinterets.size()-1)
                            {
                                categoriesAmi = categoriesAmi + categorie.getId() + ",";
                            }
                            else
                            {
                                categoriesAmi = categoriesAmi + categorie.getId();
                            }

                        }
                    }
                }
                System.out.println("centres d'intérêts ids: " + categoriesAmi);

                //Obtenir les articles déjà publiés dans ses catégories

                String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&after="+ outputDateTime + "&orderby=date&order=desc&per_page=50";
                // At most 50 posts after the cutoff across all those categories, newest first.
                ArticleWordpress response[] = restTemplate.exchange(BASE_URL, HttpMethod.GET,null,ArticleWordpress[].class).getBody();
                // Fixed-size view of the response; replaced, not modified, by the filter below.
                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);

                System.out.println("taille articles : "+articleWordpresses.size());
                for(ArticleWordpress a:articleWordpresses)
                {
                    System.out.println(a.getLink());
                    System.out.println(a.getTitle().getRendered());
                }
                // Drops every article that already has a row for this friend.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) == null).collect(Collectors.toList());
                System.out.println("Fin");
                // No new article means no row and no change to param for this friend.
                if(!articleWordpresses.isEmpty())
                {
                    String categorieArticle="";
                    // Empty instance until the Horoscope search below picks an article.
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //si l'ami s'intéresse à l'horoscope
                    if(centredinterets.contains("Horoscope"))
                    {
                        //Obtenir l'id de la catégorie Horoscope
                        Long idCatHoroscope = 1L;
                        // Falls back to id 1L when no category is named Horoscope.
                        for(Categorie categorie:categories)
                        {
                            if(categorie.getName().equals("Horoscope"))
                            {
                                idCatHoroscope = categorie.getId();
                                break;
                            }
                        }
                        //rechercher l'article Horoscope dans articleWordpresses
                        for(ArticleWordpress a:articleWordpresses)
                        {
                            // First article containing the Horoscope id wins, which is the newest
                            // such article given the requested order.
                            int b = Arrays.asList(a.getCategories()).indexOf(idCatHoroscope);
                            if (b != -1)
                            {
                                articleWordpress = a;
                                categorieArticle = "Horoscope";
                                System.out.println("horoscope existe");
                                System.out.println(articleWordpress.getLink());
                                System.out.println(articleWordpress.getTitle().getRendered());
                                System.out.println(categorieArticle);
                                break;
                            }
                        }

                        // Entered when articleWordpress still equals a newly built instance; the
                        // newest remaining article is chosen instead.
                        if(articleWordpress.equals(new ArticleWordpress()))
                        {
                            //Prendre l'article le plus récent
                            int i = 0;
                            // Latest-date scan starting at index 0; ties keep the earlier index.
                            LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                            for(ArticleWordpress articleWordpress1: articleWordpresses)
                            {
                                LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                                if(currentDate.isAfter(latestDate))
                                {
                                    latestDate = currentDate;
                                    i = articleWordpresses.indexOf(articleWordpress1);

                                }
                            }
                            // i points at the newest article found by the scan.
                            articleWordpress = articleWordpresses.get(i);
                            for(Categorie categorie:categories)
                            {
                                // Category label from the first category id of the chosen article
                                // only.
                                if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                                {
                                    System.out.println(categorie.getName());
                                    categorieArticle = categorie.getName();
                                    break;
                                }
                            }
                            System.out.println("pas de horoscope");
                            System.out.println(articleWordpress.getLink());
                            System.out.println(articleWordpress.getTitle().getRendered());
                            System.out.println(categorieArticle);
                        }


                    }
                    else
                    {
                        //Prendre la date la plus recente que renvoie articleWordpresses
                        int i = 0;
                        // Same latest-date scan for friends without Horoscope among their
                        // interests.
                        LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                        for(ArticleWordpress articleWordpress1: articleWordpresses)
                        {
                            LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                            if(currentDate.isAfter(latestDate))
                            {
                                latestDate = currentDate;
                                i = articleWordpresses.indexOf(articleWordpress1);

                            }
                        }
                        // The list is non-empty here, so index i exists.
                        articleWordpress = articleWordpresses.get(i);
                        for(Categorie categorie:categories)
                        {
                            // categorieArticle stays empty when that first id matches no loaded
                            // category.
                            if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                            {
                                System.out.println(categorie.getName());
                                categorieArticle = categorie.getName();
                                break;
                            }
                        }

                        System.out.println("pas de horoscope dans centres d'intérêts");
                        System.out.println(articleWordpress.getLink());
                        System.out.println(articleWordpress.getTitle().getRendered());
                        System.out.println(categorieArticle);
                    }

                    // Ensures the param about to be used is not already stored.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        // Jumps past the row with the highest id, for example 742 gives 743.
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    // &rsquo; and, on the next line, &#8230; are replaced before the title is
                    // stored.
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");

                    String lienRecommandation = "https://links.example/?p=";
                    // Keeps the path after the host for the tracking link; index 1 throws if the
                    // host segment is absent.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;


                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Same channel choice as every creator: email first, WhatsApp if opted in,
                    // otherwise none.
                    if(ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }

                    // Each friend's row is saved on its own, so rows saved before a later failure
                    // stay in the session of this transaction.
                    recommandationRepository.save(recommandation1);

                    // Next friend gets the next value.
                    param = param + 1;

                }

            }

        }

    }

    /**
     * Relaunch at 05:50 GMT. It finds friends with interests who got no row between 05:43 today
     * and now and reselects for them through reSelectionnerPremierenvoi. If no row at all was
     * created in that window, every friend is reselected.
     */
    @Transactional
    @Scheduled(cron = "0 50 5 * * *" , zone = "GMT")
    public void RelancerSelectionnerPremierEnvoi()
    {
        // Same population as the 05:45 selection.
        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if(!amis.isEmpty())
        {
            // Only ids are needed for the comparison with the window query.
            List<Long> idsAmis = new ArrayList<>();
            for (Auteur ami:amis)
            {
                idsAmis.add(ami.getId());
            }

            if(!idsAmis.isEmpty())
            {
                // LocalDateTime.now() reads the JVM default zone; atZone(GMT) then treats those
                // wall-clock fields as GMT.
                LocalDateTime localDateTime = LocalDateTime.now();
                // Window start at 05:43 of the current day, two minutes before the 05:45
                // selection.
                Date debut = Date.from(localDateTime.withHour(5).withMinute(43).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                // Window end is the moment of this run.
                Date fin = Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());
                // Friend ids that the repository reports for rows dated between debut and fin.
                List<Long> amisIdsRecom = recommandationRepository.findAmisIdsByDateBetween(debut,fin);
                    // Keeps only friends with no row in the window; duplicates in amisIdsRecom do
                    // not matter since only contains is used.
                    idsAmis = idsAmis.stream().filter(a -> !amisIdsRecom.contains(a)).collect(Collectors.toList());
                    if(!idsAmis.isEmpty())
                    {
                        // Reloads full Auteur rows for the remaining ids before reselection.
                        List<Auteur> amisNonRecom = auteurRepository.findAllById(idsAmis);
                        if(!amisNonRecom.isEmpty())
                        {
                            this.reSelectionnerPremierenvoi(amisNonRecom);
                        }
                    }
            }
        }
    }

    /**
     * 06:05 GMT repeat of the relaunch; friends served at 05:50 now have a row in the window and
     * drop out.
     */
    @Transactional
    @Scheduled(cron = "0 5 6 * * *" , zone = "GMT")
    public void RelancerEncoreSelectionnerPremierEnvoi()
    {
        this.RelancerSelectionnerPremierEnvoi();
    }

    /**
     * 06:45 GMT last relaunch of the first wave; any exception is caught and recorded through
     * bugsCronService.
     */
    @Transactional
    @Scheduled(cron = "0 45 6 * * *" , zone = "GMT")
    public void RelancerEncore2SelectionnerPremierEnvoi()
    {
        try {
            this.RelancerSelectionnerPremierEnvoi();
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            // The label names the first selection so the recorded error can be traced to this job.
            bugsCronService.SaveBugCron("Cron de la 1ère sélection de recommandation",e.getMessage());
        }

    }

    /**
     * Unscheduled variant of the first selection that splits friends into two groups. Friends with
     * Horoscope all receive the single newest Horoscope article, unless they already have a row
     * for it. Every other friend with interests receives the newest of up to three latest posts
     * from each interest category except Météo, after dropping articles already recommended to
     * them. Rows are built and param advanced as in the other creators.
     */
    @Transactional
    public void SélectionnerPremierEnvoi()
    {
        // Friends whose interests contain Horoscope.
        List<Auteur> amisHoroscope = auteurRepository.findBycentresdinteretsContainingElement("Horoscope");
        // Friends with non-null interests that do not contain Horoscope, so the two groups do not
        // overlap.
        List<Auteur> amisNonHoroscope = auteurRepository.findBycentresdinteretsIsNotNullAndNotContainingElement("Horoscope");
        // Categories are fetched only if at least one group has members.
        if (!amisHoroscope.isEmpty() || !amisNonHoroscope.isEmpty())
        {
            // Shared category list for both groups.
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            long idCategorie = 1;

            // Horoscope group: one article for everyone in it.
            if(!amisHoroscope.isEmpty())
            {
                for(Categorie categorie:categories)
                {
                    if(categorie.getName().equals("Horoscope"))
                    {
                        idCategorie = categorie.getId();
                        break;
                    }
                }

                // Only the single newest published Horoscope post is requested, with no date
                // bound.
                String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date&status=publish&categories=" + idCategorie + "&per_page=1&orderby=date&order=desc";
                ResponseEntity<ArticleWordpress[]> response = restTemplate.exchange(BASE_URL, HttpMethod.GET,null, ArticleWordpress[].class);
                // Index 0 needs a non-empty result; an empty array throws and ends the call.
                String lien = response.getBody()[0].getLink();
                String titre = response.getBody()[0].getTitle().getRendered().replace("&rsquo;", "'");
                // The &#8230; entity is turned into three dots, after &rsquo; above.
                titre = titre.replace("&#8230;","...");
                System.out.println("Article horoscope : " + titre);
                System.out.println("Lien article horoscope : " + lien);

                //obtenir la date actuelle en heure GMT
                LocalDateTime gmtDateTime = LocalDateTime.now(ZoneOffset.UTC);
                LocalDateTime gmtDateTime2Compare = gmtDateTime.withHour(22).withMinute(0).withSecond(0);

                String inputDateTime = response.getBody()[0].getDate();

                // Formatter to parse the input date time
                DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

                // Parse the input string into a LocalDateTime object
                LocalDateTime dateTime = LocalDateTime.parse(inputDateTime, inputFormatter);

                // Formatter to format the output date time
                DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                // Format the LocalDateTime object into the output string
                String outputDateTime = dateTime.format(outputFormatter);

                LocalDateTime dateHoroscope = LocalDateTime.parse(outputDateTime, outputFormatter);

                // Every Horoscope friend gets the same article link, each with their own param and
                // tracking link.
                for(Auteur ami:amisHoroscope)
                {
                    // True when this friend has no row for the Horoscope link yet.
                    Boolean b1 = recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(lien,ami.getId()) == null;
                    if(b1)
                    {
                        // Uniqueness check on param before the row is built.
                        Recommandation recommandation1 = recommandationRepository.findByParametre(param);
                        if(recommandation1!=null)
                        {
                            Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                            param = recommandation2.getParametre() + 1;

                        }
                        String lienRecommandation = "https://links.example/?p=";
                        // Path after news.example/ becomes part of the tracking link, followed by
                        // param.
                        String[] partieLien = lien.split("news.example/");
                        lienRecommandation = lienRecommandation + partieLien[1];
                        lienRecommandation = lienRecommandation + param;

                        Recommandation recommandation = new Recommandation();
                        recommandation.setParametre(param);
                        // Label is fixed to Horoscope for this group instead of being read from
                        // the article's categories.
                        recommandation.setCategoriearticle("Horoscope");
                        recommandation.setLienrecommandation(lienRecommandation);
                        recommandation.setAuteurid(ami.getId());
                        recommandation.setEstenvoyer(false);
                        recommandation.setEstcliquer(false);
                        recommandation.setLienarticle(lien);
                        recommandation.setTitrearticle(titre);
                        recommandation.setNomami(ami.getFirst_name());
                        // Same email-then-WhatsApp channel choice as the other creators.
                        if(ami.getEmail() != null && !ami.getEmail().equals("")  && !ami.getEmail().endsWith("@news.example"))
                        {
                            recommandation.setCompte(ami.getEmail());
                            recommandation.setEstenvoyerpar("email");
                        }
                        else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                        {
                            recommandation.setCompte(ami.getNumwhatsapp().replace("|", ""));
                            recommandation.setEstenvoyerpar("WhatsApp");

                        }
                        recommandationRepository.save(recommandation);

                        // Advanced after each saved row.
                        param = param + 1;
                    }
                }
            }
            // Second group: friends without Horoscope among their interests.
            if(!amisNonHoroscope.isEmpty())
            {
                for(Auteur ami :amisNonHoroscope)
                {
                    // The getter's list is read; the filter below builds a separate one.
                    List<String> centredinterets = ami.getCentresdinterets();
                    // Only Météo is removed here, since this group has no Horoscope interest.
                    centredinterets = centredinterets.stream().filter(c -> !c.equals("Météo")).collect(Collectors.toList());

                    // Mutable list gathering the posts of every interest category of this friend.
                    List<ArticleWordpress> articleWordpresses = new ArrayList<>();
                    for(int i=0; i < centredinterets.size();i++)
                    {
                        for(Categorie categorie: categories)
                        {
                            if(categorie.getName().equals(centredinterets.get(i)))
                            {
                                // idCategorie is declared once for the whole call, so an interest
                                // with no matching category reuses the id of the previous match,
                                // or 1 if none was found yet.
                                idCategorie = categorie.getId();
                                break;
                            }
                        }

                        // Up to three newest posts per interest category: four interests give up
                        // to twelve articles, with repeats when a post belongs to several of them.
                        String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + idCategorie + "&per_page=3&orderby=date&order=desc";
                        ArticleWordpress[] response = restTemplate.exchange(BASE_URL, HttpMethod.GET,null, ArticleWordpress[].class).getBody();
                        // Each category batch is appended in the order returned, newest first
                        // within the batch.
                        articleWordpresses.addAll(Arrays.asList(response));

                    }

                    // removeIf works here because the list is an ArrayList, not a fixed-size
                    // Arrays.asList view.
                    articleWordpresses.removeIf(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) != null);

                    // No article left means no row for this friend and no change to param.
                    if(!articleWordpresses.isEmpty())
                    {
                        ArticleWordpress articleWordpress = new ArticleWordpress();
                        //Prendre l'article le plus récent
                        int i = 0;
                        // The scan matters here because the merged list is sorted only within each
                        // batch: batches 10:00, 08:00 and 09:30 keep i at 0, while batches 07:00
                        // and 09:30 move i to 1.
                        LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                        for(ArticleWordpress articleWordpress1: articleWordpresses)
                        {
                            LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                            if(currentDate.isAfter(latestDate))
                            {
                                latestDate = currentDate;
                                i = articleWordpresses.indexOf(articleWordpress1);

                            }
                        }
                        // i indexes the newest article across all batches.
                        articleWordpress = articleWordpresses.get(i);
                        String categorieArticle = "";
                        for(Categorie categorie:categories)
                        {
                            // Label from the first category id of the chosen article; empty when
                            // that id is not among the loaded categories.
                            if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                            {
                                System.out.println(categorie.getName());
                                categorieArticle = categorie.getName();
                                break;
                            }
                        }
                        // Uniqueness check on param, as above.
                        Recommandation recommandation = recommandationRepository.findByParametre(param);
                        if(recommandation != null)
                        {
                            Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                            param  = recommandation2.getParametre()+1;
                        }
                        String lien = articleWordpress.getLink();
                        String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                        titre = titre.replace("&#8230;","...");

                        String lienRecommandation = "https://links.example/?p=";
                        // Tracking link built from the path after news.example/ and param.
                        String[] partieLien = lien.split("news.example/");
                        lienRecommandation = lienRecommandation + partieLien[1];
                        lienRecommandation = lienRecommandation + param;


                        Recommandation recommandation1 = new Recommandation();
                        recommandation1.setParametre(param);
                        recommandation1.setCategoriearticle(categorieArticle);
                        recommandation1.setLienrecommandation(lienRecommandation);
                        recommandation1.setAuteurid(ami.getId());
                        recommandation1.setEstenvoyer(false);
                        recommandation1.setEstcliquer(false);
                        recommandation1.setLienarticle(lien);
                        recommandation1.setTitrearticle(titre);
                        recommandation1.setNomami(ami.getFirst_name());
                        // Email first, then WhatsApp when opted in.
                        if(ami.getEmail() != null && !ami.getEmail().equals("")  && !ami.getEmail().endsWith("@news.example"))
                        {
                            recommandation1.setCompte(ami.getEmail());
                            recommandation1.setEstenvoyerpar("email");
                        }
                        else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                        {
                            recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                            recommandation1.setEstenvoyerpar("WhatsApp");

                        }


                        recommandationRepository.save(recommandation1);

                        // Next friend gets the next param.
                        param = param + 1;
                    }
                }
            }
        }
    }

    /**
     * Picks for each given friend the newest not-yet-recommended article among the five latest
     * posts across all their categories except Horoscope and Météo, with no date bound, and saves
     * one row per friend. Called by RelancerSelectionnerSecondEnvoi for friends who got no row in
     * its window.
     */
    public void reSelectionnerSecondenvoi(List<Auteur> amis)
    {
        if(!amis.isEmpty())
        {
            // Categories are loaded once for the whole list of friends.
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            long idCategorie = 1;

            for(Auteur ami:amis)
            {
                //obtenir les categories de l'ami sans la catégorie Météo et Horoscope
                List<String> centredinterets = ami.getCentresdinterets();
                // Horoscope and Météo are both left out of this wave's categories.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());
                //obtenir les ids des catégories de l'ami
                String categoriesAmi = "";
                // Comma-separated id list in interest order, as in reSelectionnerPremierenvoi.
                for(int i=0; i < centredinterets.size(); i++)
                {
                    for(Categorie categorie:categories)
                    {
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            if(i < centredinterets.size()-1)
                            {
                                categoriesAmi = categoriesAmi + categorie.getId() + ",";
                            }
                            else
                            {
                                categoriesAmi = categoriesAmi + categorie.getId();
                            }

                        }
                    }
                }
                // per_page=5 caps the pool: when those five are all recommended already, the
                // friend gets nothing this time, even if older posts are new to them.
                String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&orderby=date&order=desc&per_page=5";
                ArticleWordpress response[] = restTemplate.exchange(BASE_URL, HttpMethod.GET,null,ArticleWordpress[].class).getBody();
                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);

                // Keeps only articles with no row for this link and this friend.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) == null).collect(Collectors.toList());

                if(!articleWordpresses.isEmpty())
                {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //Prendre l'article le plus récent
                    int i = 0;
                    // Latest-date scan from index 0; with newest-first ordering requested, i stays
                    // 0 unless a later element is strictly newer.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for(ArticleWordpress articleWordpress1: articleWordpresses)
                    {
                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if(currentDate.isAfter(latestDate))
                        {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);

                        }
                    }
                    // The list is non-empty here, so index i exists.
                    articleWordpress = articleWordpresses.get(i);
                    String categorieArticle = "";
                    for(Categorie categorie:categories)
                    {
                        // Label from the article's first category id only.
                        if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                        {
                            System.out.println(categorie.getName());
                            categorieArticle = categorie.getName();
                            break;
                        }
                    }
                    // Makes sure param is not already stored before using it.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");
                    // This wave also turns the &#8217; entity into an apostrophe.
                    titre = titre.replace("&#8217;","'");

                    String lienRecommandation = "https://links.example/?p=";
                    // Path after news.example/ plus param forms the tracking link; a link without
                    // that segment throws.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;

                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Email first, otherwise WhatsApp if opted in, otherwise no channel.
                    if(ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }


                    recommandationRepository.save(recommandation1);

                    // Advanced after each saved row.
                    param = param + 1;
                }
            }
        }
    }

    /**
     * Relaunch at 08:40 GMT: friends with interests who got no row between 08:33 today and now are
     * passed to reSelectionnerSecondenvoi. When no row at all falls in that window, every friend is
     * reselected.
     */
    @Transactional
    @Scheduled(cron = "0 40 8 * * *" , zone = "GMT")
    public void RelancerSelectionnerSecondEnvoi()
    {
        // Same population as the 08:35 selection.
        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if(!amis.isEmpty())
        {
            List<Long> idsAmis = new ArrayList<>();
            for (Auteur ami:amis)
            {
                idsAmis.add(ami.getId());
            }

            if(!idsAmis.isEmpty())
            {
                // Read in the JVM default zone, then treated as GMT by atZone below.
                LocalDateTime localDateTime = LocalDateTime.now();
                // Window starts at 08:33 of the current day, two minutes before the 08:35
                // selection.
                Date debut = Date.from(localDateTime.withHour(8).withMinute(33).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin = Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());
                // Friend ids that the repository reports for rows dated between debut and fin.
                List<Long> amisIdsRecom = recommandationRepository.findAmisIdsByDateBetween(debut,fin);
                    // Remaining friends are those with no row in the window.
                    idsAmis = idsAmis.stream().filter(a -> !amisIdsRecom.contains(a)).collect(Collectors.toList());
                    if(!idsAmis.isEmpty())
                    {
                        List<Auteur> amisNonRecom = auteurRepository.findAllById(idsAmis);
                        if(!amisNonRecom.isEmpty())
                        {
                            // Reselection runs only for friends reloaded by findAllById.
                            reSelectionnerSecondenvoi(amisNonRecom);
                        }
                    }
            }
        }
    }

    /**
     * 08:55 GMT repeat of the second relaunch.
     */
    @Transactional
    @Scheduled(cron = "0 55 8 * * *" , zone = "GMT")
    public void RelancerEncoreSelectionnerSecondEnvoi()
    {
        this.RelancerSelectionnerSecondEnvoi();
    }

    /**
     * 09:35 GMT last relaunch of the second wave; any exception is caught and recorded through
     * bugsCronService.
     */
    @Transactional
    @Scheduled(cron = "0 35 9 * * *" , zone = "GMT")
    public void RelancerEncore2SelectionnerSecondEnvoi()
    {
        try {
            this.RelancerSelectionnerSecondEnvoi();
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 2ème sélection de recommandation",e.getMessage());
        }

    }

    /**
     * Second selection at 08:35 GMT for every friend with non-null interests: the newest
     * not-yet-recommended article among the five latest posts across their categories except
     * Horoscope and Météo. It works like reSelectionnerSecondenvoi but for all friends, and its
     * rows are mailed from 08:57 with number 2.
     */
    @Transactional
    @Scheduled(cron = "0 35 8 * * *" , zone = "GMT")
    public void SelectionnerSecondEnvoi() {

        // Friends with a null interest list are not loaded.
        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty())
        {
            // One category request for the whole run.
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            long idCategorie = 1;
            for (Auteur ami : amis) 
            {
                //obtenir les categories de l'ami sans la catégorie Météo et Horoscope
                List<String> centredinterets = ami.getCentresdinterets();
                // The friend's list is filtered into a new list, leaving the original as it is.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());

                //obtenir les ids des catégories de l'ami
                String categoriesAmi = "";
                // Example: Sport and Culture with ids 4 and 9 give 4,9.
                for(int i=0; i < centredinterets.size(); i++)

                {
                    for(Categorie categorie:categories)
                    {
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            if(i < centredinterets.size()-1)
                            {
                                categoriesAmi = categoriesAmi + categorie.getId() + ",";
                            }
                            else
                            {
                                categoriesAmi = categoriesAmi + categorie.getId();
                            }

                        }
                    }
                }
                // Five newest published posts across those categories, without a date bound.
                String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&orderby=date&order=desc&per_page=5";
                ArticleWordpress response[] = restTemplate.exchange(BASE_URL, HttpMethod.GET,null,ArticleWordpress[].class).getBody();
                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);

                // Drops any article already recommended to this friend.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) == null).collect(Collectors.toList());

                if(!articleWordpresses.isEmpty())
                {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //Prendre l'article le plus récent
                    int i = 0;
                    // Latest-date scan from index 0, ties keep the earlier article.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for(ArticleWordpress articleWordpress1: articleWordpresses)
                    {
                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if(currentDate.isAfter(latestDate))
                        {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);

                        }
                    }
                    articleWordpress = articleWordpresses.get(i);
                    String categorieArticle = "";
                    for(Categorie categorie:categories)
                    {
                        // categorieArticle stays empty when the first category id matches no
                        // loaded category.
                        if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                        {
                            System.out.println(categorie.getName());
                            categorieArticle = categorie.getName();
                            break;
                        }
                    }
                    // Uniqueness check on param before building the row.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");
                    // Both &#8230; and &#8217; are replaced in this wave.
                    titre = titre.replace("&#8217;","'");

                    String lienRecommandation = "https://links.example/?p=";
                    // Tracking link tail is the article path after news.example/ followed by
                    // param.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;


                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Same channel choice as the other creators.
                    if(ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }


                    // Each row is saved separately.
                    recommandationRepository.save(recommandation1);

                    // param moves to the next value.
                    param = param + 1;
                }
            }
        }
    }
    /**
     * Unscheduled variant of the second selection that fetches the three newest posts of each
     * interest category separately, Horoscope and Météo excluded, merges them, drops articles
     * already recommended, and keeps the newest one.
     */
    @Transactional
    public void SélectionnerSecondEnvoi()
    {
        // Friends with non-null interests only.
        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            long idCategorie = 1;
            for (Auteur ami : amis)
            {
                //obtenir les categories de l'ami sans la catégorie Météo et Horoscope
                List<String> centredinterets = ami.getCentresdinterets();
                // Removes Horoscope and Météo before the per-category requests.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());

                List<ArticleWordpress> articleWordpresses = new ArrayList<>();
                for(int i=0; i < centredinterets.size();i++)
                {
                    for(Categorie categorie: categories)
                    {
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            // idCategorie keeps its last value across interests and friends, so an
                            // unmatched name repeats the previous id.
                            idCategorie = categorie.getId();
                            break;
                        }
                    }

                    // Three newest posts of one category per request.
                    String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + idCategorie + "&per_page=3&orderby=date&order=desc";
                    ArticleWordpress[] response = restTemplate.exchange(BASE_URL, HttpMethod.GET,null, ArticleWordpress[].class).getBody();
                    articleWordpresses.addAll(Arrays.asList(response));

                }

                // In-place removal on the ArrayList of articles already recommended to this
                // friend.
                articleWordpresses.removeIf(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) != null);

                if(!articleWordpresses.isEmpty())
                {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //Prendre l'article le plus récent
                    int i = 0;
                    // Merged batches are not globally sorted, so the full scan decides which
                    // article is newest.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for(ArticleWordpress articleWordpress1: articleWordpresses)
                    {
                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if(currentDate.isAfter(latestDate))
                        {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);

                        }
                    }
                    articleWordpress = articleWordpresses.get(i);
                    String categorieArticle = "";
                    for(Categorie categorie:categories)
                    {
                        // Label from the first category id of the chosen article.
                        if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                        {
                            System.out.println(categorie.getName());
                            categorieArticle = categorie.getName();
                            break;
                        }
                    }
                    // Uniqueness check on param.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");

                    String lienRecommandation = "https://links.example/?p=";
                    // Split on the host to reuse the article path in the tracking link.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;


                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Email first, otherwise WhatsApp.
                    if(ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }


                    recommandationRepository.save(recommandation1);

                    // Advanced after each saved row.
                    param = param + 1;
                }
            }
        }
    }

    /**
     * Third selection at 11:15 GMT for every friend with non-null interests: the three newest
     * posts of each interest category, Horoscope and Météo excluded, are merged and the newest one
     * not recommended yet becomes the friend's row. Rows go out with the 11:35 send, numbered 3.
     */
    @Transactional
    @Scheduled(cron = "0 15 11 * * *" , zone = "GMT")
    public void SélectionnerTroisiemeEnvoi() {

        // Same population as the other daily selections.
        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            long idCategorie = 1;
            for (Auteur ami : amis)
            {
                //obtenir les categories de l'ami sans la catégorie Météo et Horoscope
                List<String> centredinterets = ami.getCentresdinterets();
                // Horoscope and Météo are removed before the per-category requests.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());

                List<ArticleWordpress> articleWordpresses = new ArrayList<>();
                for(int i=0; i < centredinterets.size();i++)
                {
                    for(Categorie categorie: categories)
                    {
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            // idCategorie is shared across interests and friends; an interest
                            // without a matching category reuses the last id found, or 1.
                            idCategorie = categorie.getId();
                            break;
                        }
                    }

                    // Three newest posts per category: three interests give up to nine candidates.
                    String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + idCategorie + "&per_page=3&orderby=date&order=desc";
                    ArticleWordpress[] response = restTemplate.exchange(BASE_URL, HttpMethod.GET,null, ArticleWordpress[].class).getBody();
                    articleWordpresses.addAll(Arrays.asList(response));

                }

                // Drops candidates already recommended to this friend.
                articleWordpresses.removeIf(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) != null);

                if(!articleWordpresses.isEmpty())
                {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //Prendre l'article le plus récent
                    int i = 0;
                    // Full scan for the latest date, needed because the merged batches are only
                    // sorted within themselves.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for(ArticleWordpress articleWordpress1: articleWordpresses)
                    {
                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if(currentDate.isAfter(latestDate))
                        {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);

                        }
                    }
                    articleWordpress = articleWordpresses.get(i);
                    String categorieArticle = "";
                    for(Categorie categorie:categories)
                    {
                        // Label from the chosen article's first category id; empty if that id is
                        // unknown.
                        if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                        {
                            System.out.println(categorie.getName());
                            categorieArticle = categorie.getName();
                            break;
                        }
                    }
                    // Uniqueness check on param before use.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");

                    String lienRecommandation = "https://links.example/?p=";
                    // Tracking link from the article path after news.example/ and param; a link
                    // without that segment throws.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;


                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Email first, then WhatsApp when opted in, otherwise no channel.
                    if(ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }


                    recommandationRepository.save(recommandation1);

                    // Next row gets the next param.
                    param = param + 1;
                }
            }
        }
    }

    /**
     * Relaunch helper for the third wave: for each given friend, the newest not-yet-recommended
     * article among the five latest posts across their categories except Horoscope and Météo, one
     * row per friend.
     */
    public void reSelectionnerTroisiemeenvoi(List<Auteur> amis)
    {
        if(!amis.isEmpty())
        {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            long idCategorie = 1;

            for(Auteur ami:amis)
            {
                //obtenir les categories de l'ami sans la catégorie Météo et Horoscope
                List<String> centredinterets = ami.getCentresdinterets();
                // Horoscope and Météo are removed for this wave.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());
                //obtenir les ids des catégories de l'ami
                String categoriesAmi = "";
                // Comma-separated id list for the combined query, as in the other relaunch
                // helpers.
                for(int i=0; i < centredinterets.size(); i++)
                {
                    for(Categorie categorie:categories)
                    {
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            if(i < centredinterets.size()-1)
                            {
                                categoriesAmi = categoriesAmi + categorie.getId() + ",";
                            }
                            else
                            {
                                categoriesAmi = categoriesAmi + categorie.getId();
                            }

                        }
                    }
                }
                // Five newest posts across all the friend's categories, no date bound.
                String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&orderby=date&order=desc&per_page=5";
                ArticleWordpress response[] = restTemplate.exchange(BASE_URL, HttpMethod.GET,null,ArticleWordpress[].class).getBody();
                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);

                // Keeps only articles this friend has no row for.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) == null).collect(Collectors.toList());

                if(!articleWordpresses.isEmpty())
                {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //Prendre l'article le plus récent
                    int i = 0;
                    // Latest-date scan from index 0; ties keep the earlier article.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for(ArticleWordpress articleWordpress1: articleWordpresses)
                    {
                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if(currentDate.isAfter(latestDate))
                        {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);

                        }
                    }
                    articleWordpress = articleWordpresses.get(i);
                    String categorieArticle = "";
                    for(Categorie categorie:categories)
                    {
                        // Label from the article's first category id only.
                        if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                        {
                            System.out.println(categorie.getName());
                            categorieArticle = categorie.getName();
                            break;
                        }
                    }
                    // Uniqueness check on param.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");
                    // &#8217; is also replaced in this helper.
                    titre = titre.replace("&#8217;","'");

                    String lienRecommandation = "https://links.example/?p=";
                    // Article path after news.example/ becomes the tracking link tail before
                    // param.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;

                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Same channel choice as the other creators.
                    if(ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }


                    recommandationRepository.save(recommandation1);

                    // Advanced after each saved row.
                    param = param + 1;
                }
            }
        }
    }

    /**
     * Relaunch at 11:20 GMT: compares friends with interests against those the repository reports
     * for the window from debut to now, and passes the friends missing from it to
     * reSelectionnerTroisiemeenvoi. When the window holds no row at all, every friend is reselected.
     */
    @Transactional
    @Scheduled(cron = "0 20 11 * * *" , zone = "GMT")
    public void RelancerSelectionnerTroisiemeEnvoi()
    {
        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if(!amis.isEmpty())
        {
            List<Long> idsAmis = new ArrayList<>();
            for (Auteur ami:amis)
            {
                idsAmis.add(ami.getId());
            }

            if(!idsAmis.isEmpty())
            {
                // Read in the JVM default zone, then treated as GMT.
                LocalDateTime localDateTime = LocalDateTime.now();
                Date debut = Date.from(localDateTime.withHour(11).withMinute(13).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin = Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());
                // Friend ids that the repository reports for rows dated between debut and fin.
                List<Long> amisIdsRecom = recommandationRepository.findAmisIdsByDateBetween(debut,fin);
                    // Friends not in that list are the ones to reselect.
                    idsAmis = idsAmis.stream().filter(a -> !amisIdsRecom.contains(a)).collect(Collectors.toList());
                    if(!idsAmis.isEmpty())
                    {
                        List<Auteur> amisNonRecom = auteurRepository.findAllById(idsAmis);
                        if(!amisNonRecom.isEmpty())
                        {
                            // Runs only for the friends reloaded by findAllById.
                            reSelectionnerTroisiemeenvoi(amisNonRecom);
                        }
                    }
            }
        }
    }

    /**
     * 11:35 GMT repeat of the third relaunch.
     */
    @Transactional
    @Scheduled(cron = "0 35 11 * * *" , zone = "GMT")
    public void RelancerEncoreSelectionnerTroisiemeEnvoi()
    {
        this.RelancerSelectionnerTroisiemeEnvoi();
    }

    /**
     * 12:15 GMT last relaunch of the third wave; failures are caught and recorded.
     */
    @Transactional
    @Scheduled(cron = "0 15 12 * * *" , zone = "GMT")
    public void RelancerEncore2SelectionnerTroisiemeEnvoi()
    {
        try {
            this.RelancerSelectionnerTroisiemeEnvoi();
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 3ème sélection de recommandation",e.getMessage());
        }

    }

    /**
     * Fourth selection at 13:45 GMT with the same per-category flow as the third: three newest
     * posts per interest category except Horoscope and Météo, merged, filtered against existing
     * rows, newest kept. Rows go out from 14:04 with number 4.
     */
    @Transactional
    @Scheduled(cron = "0 45 13 * * *" , zone = "GMT")
    public void SélectionnerQuatriemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty()) {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            long idCategorie = 1;
            for (Auteur ami : amis)
            {
                //obtenir les categories de l'ami sans la catégorie Météo et Horoscope
                List<String> centredinterets = ami.getCentresdinterets();
                // Horoscope and Météo are removed first.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());

                List<ArticleWordpress> articleWordpresses = new ArrayList<>();
                for(int i=0; i < centredinterets.size();i++)
                {
                    for(Categorie categorie: categories)
                    {
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            // Shared idCategorie: an unmatched interest repeats the last id found,
                            // or 1.
                            idCategorie = categorie.getId();
                            break;
                        }
                    }

                    // Three newest posts per category.
                    String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + idCategorie + "&per_page=3&orderby=date&order=desc";
                    ArticleWordpress[] response = restTemplate.exchange(BASE_URL, HttpMethod.GET,null, ArticleWordpress[].class).getBody();
                    articleWordpresses.addAll(Arrays.asList(response));

                }

                // Removes articles already recommended to this friend.
                articleWordpresses.removeIf(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) != null);

                if(!articleWordpresses.isEmpty())
                {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //Prendre l'article le plus récent
                    int i = 0;
                    // Full latest-date scan across the merged batches.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for(ArticleWordpress articleWordpress1: articleWordpresses)
                    {
                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if(currentDate.isAfter(latestDate))
                        {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);

                        }
                    }
                    articleWordpress = articleWordpresses.get(i);
                    String categorieArticle = "";
                    for(Categorie categorie:categories)
                    {
                        // Label from the first category id of the chosen article.
                        if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                        {
                            System.out.println(categorie.getName());
                            categorieArticle = categorie.getName();
                            break;
                        }
                    }
                    // Uniqueness check on param.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");

                    String lienRecommandation = "https://links.example/?p=";
                    // Tracking link tail from the path after news.example/.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;


                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Email first, otherwise WhatsApp.
                    if(ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }


                    recommandationRepository.save(recommandation1);

                    // Advanced after each saved row.
                    param = param + 1;
                }
            }
        }
    }

    /**
     * Relaunch helper for the fourth wave: for each given friend, the newest not-yet-recommended
     * article among the five latest posts across their categories except Horoscope and Météo, one
     * row per friend.
     */
    public void reSelectionnerQuatriemeenvoi(List<Auteur> amis)
    {
        if(!amis.isEmpty())
        {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            long idCategorie = 1;

            for(Auteur ami:amis)
            {
                //obtenir les categories de l'ami sans la catégorie Météo et Horoscope
                List<String> centredinterets = ami.getCentresdinterets();
                // Horoscope and Météo are excluded.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());
                //obtenir les ids des catégories de l'ami
                String categoriesAmi = "";
                // Comma-separated ids for the combined query.
                for(int i=0; i < centredinterets.size(); i++)
                {
                    for(Categorie categorie:categories)
                    {
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            if(i < centredinterets.size()-1)
                            {
                                categoriesAmi = categoriesAmi + categorie.getId() + ",";
                            }
                            else
                            {
                                categoriesAmi = categoriesAmi + categorie.getId();
                            }

                        }
                    }
                }
                // Five newest posts across those categories.
                String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&orderby=date&order=desc&per_page=5";
                ArticleWordpress response[] = restTemplate.exchange(BASE_URL, HttpMethod.GET,null,ArticleWordpress[].class).getBody();
                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);

                // Keeps only articles without a row for this friend.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) == null).collect(Collectors.toList());

                if(!articleWordpresses.isEmpty())
                {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //Prendre l'article le plus récent
                    int i = 0;
                    // Latest-date scan from index 0.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for(ArticleWordpress articleWordpress1: articleWordpresses)
                    {
                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if(currentDate.isAfter(latestDate))
                        {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);

                        }
                    }
                    articleWordpress = articleWordpresses.get(i);
                    String categorieArticle = "";
                    for(Categorie categorie:categories)
                    {
                        // Label from the first category id only.
                        if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                        {
                            System.out.println(categorie.getName());
                            categorieArticle = categorie.getName();
                            break;
                        }
                    }
                    // Uniqueness check on param.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");
                    // &#8217; is replaced as well.
                    titre = titre.replace("&#8217;","'");


                    String lienRecommandation = "https://links.example/?p=";
                    // Tracking link tail from the article path.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;


                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Same channel choice as elsewhere.
                    if(ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }


                    recommandationRepository.save(recommandation1);

                    // Advanced after each saved row.
                    param = param + 1;
                }
            }
        }
    }

    /**
     * Relaunch at 13:50 GMT: friends with interests missing from the repository's list for the
     * window from debut to now are passed to reSelectionnerQuatriemeenvoi. With no row in the
     * window at all, every friend is reselected.
     */
    @Transactional
    @Scheduled(cron = "0 50 13 * * *" , zone = "GMT")
    public void RelancerSelectionnerQuatriemeEnvoi()
    {
        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if(!amis.isEmpty())
        {
            List<Long> idsAmis = new ArrayList<>();
            for (Auteur ami:amis)
            {
                idsAmis.add(ami.getId());
            }

            if(!idsAmis.isEmpty())
            {
                // Read in the JVM default zone, then treated as GMT.
                LocalDateTime localDateTime = LocalDateTime.now();
                Date debut = Date.from(localDateTime.withHour(13).withMinute(43).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin = Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());
                // Friend ids that the repository reports for rows dated between debut and fin.
                List<Long> amisIdsRecom = recommandationRepository.findAmisIdsByDateBetween(debut,fin);
                    // Keeps friends absent from that list.
                    idsAmis = idsAmis.stream().filter(a -> !amisIdsRecom.contains(a)).collect(Collectors.toList());
                    if(!idsAmis.isEmpty())
                    {
                        List<Auteur> amisNonRecom = auteurRepository.findAllById(idsAmis);
                        if(!amisNonRecom.isEmpty())
                        {
                            // Runs only for friends reloaded by findAllById.
                            reSelectionnerQuatriemeenvoi(amisNonRecom);
                        }
                    }
            }
        }
    }

    /**
     * 14:05 GMT repeat of the fourth relaunch.
     */
    @Transactional
    @Scheduled(cron = "0 5 14 * * *" , zone = "GMT")
    public void RelancerEncoreSelectionnerQuatriemeEnvoi()
    {
        this.RelancerSelectionnerQuatriemeEnvoi();
    }

    /**
     * 14:45 GMT last relaunch of the fourth wave; failures are caught and recorded.
     */
    @Transactional
    @Scheduled(cron = "0 45 14 * * *" , zone = "GMT")
    public void RelancerEncore2SelectionnerQuatriemeEnvoi()
    {
        try {
            this.RelancerSelectionnerQuatriemeEnvoi();
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 4ème sélection de recommandation",e.getMessage());
        }

    }

    /**
     * Fifth selection at 16:45 GMT with the per-category flow: three newest posts per interest
     * category except Horoscope and Météo, merged, filtered against existing rows, newest kept.
     * Rows go out from 17:09 with number 5.
     */
    @Transactional
    @Scheduled(cron = "0 45 16 * * *" , zone = "GMT")
    public void SélectionnerCinquiemeEnvoi() {

        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if (!amis.isEmpty())
        {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            long idCategorie = 1;
            for (Auteur ami : amis)
            {
                //obtenir les categories de l'ami sans la catégorie Météo et Horoscope
                List<String> centredinterets = ami.getCentresdinterets();
                // Horoscope and Météo are removed first.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());

                List<ArticleWordpress> articleWordpresses = new ArrayList<>();
                for(int i=0; i < centredinterets.size();i++)
                {
                    for(Categorie categorie: categories)
                    {
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            // Shared idCategorie across interests and friends.
                            idCategorie = categorie.getId();
                            break;
                        }
                    }

                    // Three newest posts of one category per request.
                    String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + idCategorie + "&per_page=3&orderby=date&order=desc";
                    ArticleWordpress[] response = restTemplate.exchange(BASE_URL, HttpMethod.GET,null, ArticleWordpress[].class).getBody();
                    articleWordpresses.addAll(Arrays.asList(response));

                }

                // Removes articles already recommended to this friend.
                articleWordpresses.removeIf(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) != null);

                if(!articleWordpresses.isEmpty())
                {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //Prendre l'article le plus récent
                    int i = 0;
                    // Full scan across merged batches for the latest date.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for(ArticleWordpress articleWordpress1: articleWordpresses)
                    {
                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if(currentDate.isAfter(latestDate))
                        {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);

                        }
                    }
                    articleWordpress = articleWordpresses.get(i);
                    String categorieArticle = "";
                    for(Categorie categorie:categories)
                    {
                        // Label from the chosen article's first category id.
                        if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                        {
                            System.out.println(categorie.getName());
                            categorieArticle = categorie.getName();
                            break;
                        }
                    }
                    // Uniqueness check on param.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");

                    String lienRecommandation = "https://links.example/?p=";
                    // Tracking link from the path after news.example/ and param.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;


                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Email first, then WhatsApp.
                    if(ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }


                    recommandationRepository.save(recommandation1);

                    // Advanced after each saved row.
                    param = param + 1;
                }
            }
        }
    }

    /**
     * Relaunch helper for the fifth wave, same flow as the other helpers: newest unrecommended
     * article among the five latest posts across the friend's categories except Horoscope and
     * Météo.
     */
    public void reSelectionnerCinquiemeenvoi(List<Auteur> amis)
    {
        if(!amis.isEmpty())
        {
            List<Categorie> categories = Arrays.asList(restTemplate.exchange("https://news.example/wp-json/wp/v2/categories?_fields=id,name&per_page=100", HttpMethod.GET, null, Categorie[].class).getBody());
            long idCategorie = 1;

            for(Auteur ami:amis)
            {
                //obtenir les categories de l'ami sans la catégorie Météo et Horoscope
                List<String> centredinterets = ami.getCentresdinterets();
                // Horoscope and Météo are excluded.
                centredinterets = centredinterets.stream().filter(c -> !c.equals("Horoscope") && !c.equals("Météo")).collect(Collectors.toList());
                //obtenir les ids des catégories de l'ami
                String categoriesAmi = "";
                // Comma-separated ids for the combined query.
                for(int i=0; i < centredinterets.size(); i++)
                {
                    for(Categorie categorie:categories)
                    {
                        if(categorie.getName().equals(centredinterets.get(i)))
                        {
                            if(i < centredinterets.size()-1)
                            {
                                categoriesAmi = categoriesAmi + categorie.getId() + ",";
                            }
                            else
                            {
                                categoriesAmi = categoriesAmi + categorie.getId();
                            }

                        }
                    }
                }
                // Five newest posts across those categories.
                String BASE_URL = "https://news.example/wp-json/wp/v2/posts?_fields=title,link,date,categories&status=publish&categories=" + categoriesAmi + "&orderby=date&order=desc&per_page=5";
                ArticleWordpress response[] = restTemplate.exchange(BASE_URL, HttpMethod.GET,null,ArticleWordpress[].class).getBody();
                List<ArticleWordpress> articleWordpresses = Arrays.asList(response);

                // Keeps only articles without a row for this friend.
                articleWordpresses = articleWordpresses.stream().filter(a -> recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc(a.getLink(),ami.getId()) == null).collect(Collectors.toList());

                if(!articleWordpresses.isEmpty())
                {
                    ArticleWordpress articleWordpress = new ArticleWordpress();
                    //Prendre l'article le plus récent
                    int i = 0;
                    // Latest-date scan from index 0.
                    LocalDateTime latestDate = LocalDateTime.parse(articleWordpresses.get(0).getDate());
                    for(ArticleWordpress articleWordpress1: articleWordpresses)
                    {
                        LocalDateTime currentDate = LocalDateTime.parse(articleWordpress1.getDate());
                        if(currentDate.isAfter(latestDate))
                        {
                            latestDate = currentDate;
                            i = articleWordpresses.indexOf(articleWordpress1);

                        }
                    }
                    articleWordpress = articleWordpresses.get(i);
                    String categorieArticle = "";
                    for(Categorie categorie:categories)
                    {
                        // Label from the first category id only.
                        if(Objects.equals(categorie.getId(), articleWordpress.getCategories()[0]))
                        {
                            System.out.println(categorie.getName());
                            categorieArticle = categorie.getName();
                            break;
                        }
                    }
                    // Uniqueness check on param.
                    Recommandation recommandation = recommandationRepository.findByParametre(param);
                    if(recommandation != null)
                    {
                        Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
                        param  = recommandation2.getParametre()+1;
                    }
                    String lien = articleWordpress.getLink();
                    String titre = articleWordpress.getTitle().getRendered().replace("&rsquo;", "'");
                    titre = titre.replace("&#8230;","...");
                    // &#8217; is replaced as well.
                    titre = titre.replace("&#8217;","'");

                    String lienRecommandation = "https://links.example/?p=";
                    // Tracking link tail from the article path.
                    String[] partieLien = lien.split("news.example/");
                    lienRecommandation = lienRecommandation + partieLien[1];
                    lienRecommandation = lienRecommandation + param;


                    Recommandation recommandation1 = new Recommandation();
                    recommandation1.setParametre(param);
                    recommandation1.setCategoriearticle(categorieArticle);
                    recommandation1.setLienrecommandation(lienRecommandation);
                    recommandation1.setAuteurid(ami.getId());
                    recommandation1.setEstenvoyer(false);
                    recommandation1.setEstcliquer(false);
                    recommandation1.setLienarticle(lien);
                    recommandation1.setTitrearticle(titre);
                    recommandation1.setNomami(ami.getFirst_name());
                    // Same channel choice as elsewhere.
                    if(ami.getEmail() != null && !ami.getEmail().equals("") && !ami.getEmail().endsWith("@news.example"))
                    {
                        recommandation1.setCompte(ami.getEmail());
                        recommandation1.setEstenvoyerpar("email");
                    }
                    else if(ami.getNumwhatsapp() != null && !ami.getNumwhatsapp().equals("") && ami.getMessagesWhatsapp())
                    {
                        recommandation1.setCompte(ami.getNumwhatsapp().replace("|", ""));
                        recommandation1.setEstenvoyerpar("WhatsApp");

                    }


                    recommandationRepository.save(recommandation1);

                    // Advanced after each saved row.
                    param = param + 1;
                }
            }
        }
    }

    /**
     * Relaunch at 16:50 GMT: friends with interests missing from the repository's list for the
     * window from debut to now are passed to reSelectionnerCinquiemeenvoi. With no row in the
     * window at all, every friend is reselected.
     */
    @Transactional
    @Scheduled(cron = "0 50 16 * * *" , zone = "GMT")
    public void RelancerSelectionnerCinquiemeEnvoi()
    {
        List<Auteur> amis = auteurRepository.findBycentresdinteretsIsNotNull();
        if(!amis.isEmpty())
        {
            List<Long> idsAmis = new ArrayList<>();
            for (Auteur ami:amis)
            {
                idsAmis.add(ami.getId());
            }

            if(!idsAmis.isEmpty())
            {
                // Read in the JVM default zone, then treated as GMT.
                LocalDateTime localDateTime = LocalDateTime.now();
                Date debut = Date.from(localDateTime.withHour(16).withMinute(43).withSecond(0).atZone(ZoneId.of("GMT")).toInstant());
                Date fin = Date.from(localDateTime.atZone(ZoneId.of("GMT")).toInstant());
                // Friend ids that the repository reports for rows dated between debut and fin.
                List<Long> amisIdsRecom = recommandationRepository.findAmisIdsByDateBetween(debut,fin);
                    // Keeps friends absent from that list.
                    idsAmis = idsAmis.stream().filter(a -> !amisIdsRecom.contains(a)).collect(Collectors.toList());
                    if(!idsAmis.isEmpty())
                    {
                        List<Auteur> amisNonRecom = auteurRepository.findAllById(idsAmis);
                        if(!amisNonRecom.isEmpty())
                        {
                            // Runs only for friends reloaded by findAllById.
                            reSelectionnerCinquiemeenvoi(amisNonRecom);
                        }
                    }
            }
        }
    }

    @Transactional
    @Scheduled(cron = "0 5 17 * * *" , zone = "GMT")
    public void RelancerEncoreSelectionnerCinquiemeEnvoi()
    {
        this.RelancerSelectionnerCinquiemeEnvoi();
    }

    @Transactional
    @Scheduled(cron = "0 45 17 * * *" , zone = "GMT")
    public void RelancerEncore2SelectionnerCinquiemeEnvoi()
    {
        try {
            this.RelancerSelectionnerCinquiemeEnvoi();
        }
        catch (Exception e)
        {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de la 5ème sélection de recommandation",e.getMessage());
        }

    }

    /**
     * Recomputes points from clicked rows, in memory on the loaded entities. Each clicked row of a
     * friend is worth 2 when estcliquerpar is interface and 3 otherwise, and the sum replaces the
     * friend's cumulative total. Each of the friend's PointsAmi rows then gets 2 points per
     * clicked row whose click month, formatted in French as MMMM yyyy, equals that row's mois. No
     * save call is made here.
     */
    @Transactional
    public void MettreAjoursPoints()
    {
        // Friends the repository reports as having interests.
        List<Auteur> amis = auteurRepository.findAmisWithCentreInterets();
        if(!amis.isEmpty())
        {
            // All clicked rows, loaded once and filtered per friend below.
            List<Recommandation> recommandationList = recommandationRepository.findByEstcliquer(true);
            // All monthly points rows, also filtered per friend below.
            List<PointsAmi> pointsAmiList = pointsAmiRepository.findAll();

            // Nothing is recomputed unless both clicked rows and points rows exist.
            if(!recommandationList.isEmpty() && !pointsAmiList.isEmpty())
            {
                for(Auteur ami:amis)
                {
                    // A friend's clicked rows are matched by auteurid through equals.
                    List<Recommandation> recommandations = recommandationList.stream().filter(r -> r.getAuteurid().equals(ami.getId())).collect(Collectors.toList());
                    if(!recommandations.isEmpty())
                    {
                        Long pointsCumules=0L;
                        for(Recommandation recommandation:recommandations)
                        {
                            // Example: three clicks, two through interface and one other, give 2 +
                            // 2 + 3 = 7. A null estcliquerpar throws here.
                            if(recommandation.getEstcliquerpar().equals("interface"))
                            {
                                pointsCumules = pointsCumules + 2L;
                            }
                            else
                            {
                                pointsCumules = pointsCumules + 3L;
                            }
                        }
                        // Replaces the total rather than adding to it.
                        ami.setTotalPointsCumules(pointsCumules);
                    }

                    // Monthly rows of this friend, matched by amiId.
                    List<PointsAmi> pointsAmis = pointsAmiList.stream().filter(p -> p.getAmiId().equals(ami.getId())).collect(Collectors.toList());
                    if(!pointsAmis.isEmpty())
                    {
                        // Month label in French, the same pattern UpdateRecommandationStatus
                        // stores in mois.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));
                        for(PointsAmi pointsAmi:pointsAmis)
                        {
                            Long totalpointsdumois=0L;
                            // Counts clicked rows whose dateClick falls in the row's month; format
                            // needs a non-null dateClick. A friend without clicks yields 0.
                            int sizeRecomCliquerduMois = recommandations.stream().filter(r -> dateFormat.format(r.getDateClick()).equals(pointsAmi.getMois())).collect(Collectors.toList()).size();
                            totalpointsdumois = 2L*sizeRecomCliquerduMois;
                            // Two points per article read in that month, replacing the previous
                            // value: 4 clicks give 8.
                            pointsAmi.setNbPointsArticlesLus(totalpointsdumois);
                        }

                    }


                }
            }
        }
    }

    /**
     * Returns every Recommandation row without filtering or paging.
     */
    @Transactional
    public List<Recommandation> getAllRecommandations()
    {
        return recommandationRepository.findAll();
    }

    /**
     * Returns a friend's rows as DTOs, unclicked ones first and, within each group, newest
     * creation first, following the repository method's ordering. The Content-Length header is set
     * from a separate Jackson serialization of the same list. When the friend has no rows, null is
     * returned instead of a ResponseEntity.
     */
    public ResponseEntity<List<RecommandationAuteurDTO>> getAllRecommandationsByAmiId(Long id) throws JsonProcessingException
    {
        // Sort order comes from the derived query: estcliquer ascending, then creation date
        // descending.
        List<Recommandation> recommandations = recommandationRepository.findByAuteuridOrderByEstcliquerAscDateCreationDesc(id);
        if(!recommandations.isEmpty())
        {
            // Mapping is delegated to RecommandationMapper.
            List<RecommandationAuteurDTO> recommandationAuteurDTOS = recommandationMapper.RecommandationsToRecommandationAuteurDTO(recommandations);

            ObjectMapper mapper = new ObjectMapper();
            String jsonString = mapper.writeValueAsString(recommandationAuteurDTOS);
            // Byte length of the JSON string in UTF-8, the charset of the response body, as produced
            // by a freshly created ObjectMapper.
            long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

            HttpHeaders headers = new HttpHeaders();
            // The computed length is sent as the Content-Length header.
            headers.setContentLength(contentLength);

            return ResponseEntity.ok().headers(headers).body(recommandationAuteurDTOS);

        }

        // No rows gives null rather than an empty list.
        return null;
    }

    /**
     * Stores a caller-supplied row with a fresh param, estcliquer false, a fixed compte and
     * auteurid 11, and a tracking link built on a local host prefix. Other fields, including
     * estenvoyer and categoriearticle, stay as the caller set them. Returns what save returned,
     * and param advances by one afterwards.
     */
    @Transactional
    public Recommandation AddRecommandation(Recommandation recommandation)
    {

       // Same uniqueness check on param as in the scheduled creators.
       Recommandation recommandation1 = recommandationRepository.findByParametre(param);
       if(recommandation1!=null)
       {
           Recommandation recommandation2 = recommandationRepository.findFirstByOrderByIdDesc();
           param = recommandation2.getParametre() + 1;

       }

        recommandation.setParametre(param);
        recommandation.setEstcliquer(false);
        // compte is fixed, whatever the caller passed.
        recommandation.setCompte("lecteur@mail.example");
        // auteurid is fixed to 11L.
        recommandation.setAuteurid(11L);
        // Prefix for this row's tracking link; the article path and param follow.
        String lienrecommandation = "http://localhost:4300/";
        // lienarticle must contain news.example/, otherwise index 1 throws; a null lienarticle
        // throws as well.
        lienrecommandation = lienrecommandation + recommandation.getLienarticle().split("news.example/")[1];
        lienrecommandation = lienrecommandation + recommandation.getParametre();

        recommandation.setLienrecommandation(lienrecommandation);
        Recommandation recommandation2 =  recommandationRepository.save(recommandation);

        // Incremented after the save, as in the other creators.
        param ++;
        return recommandation2;
    }

    /**
     * Marks the row with this parametre as clicked. It returns lu whenever such a row exists,
     * whether it was already clicked or not, and non lu when no row carries that parametre. It
     * saves only when estcliquer changes, and it sets neither dateClick nor any points.
     */
    @Transactional
    public String UpdateStatusRecommandation(Long parametre)
    {
        // Looks up by parametre, the number ending the tracking link.
        Recommandation recommandation = recommandationRepository.findByParametre(parametre);
        if(recommandation != null)
        {
            // An already clicked row is left untouched.
            if(!recommandation.getEstcliquer())
            {
                recommandation.setEstcliquer(true);
                recommandationRepository.save(recommandation);
            }
            // Returned for an existing row in both cases.
            return "lu";

        }
        // Returned only when the parametre is unknown.
        return "non lu";
    }

    /**
     * Applies a batch of click reports. Each distinct DTO is matched against the currently
     * unclicked rows by tracking link and parametre text. A match is marked clicked with the DTO's
     * click date, and the friend earns 2 points on the current month's PointsAmi row and on their
     * cumulative total. Any exception is caught and turned into the error string, and the finally
     * block returns the response in every case.
     */
    @Transactional
    public String UpdateRecommandationStatus(List<RecommandationDTO> recommandationDTOList)
    {
        // Returned as is when the DTO list is empty or no row is unclicked.
        String response = "début de la mise à jour";
        System.out.println(response);
        try {
            if (!recommandationDTOList.isEmpty()) {
                // eliminer les doublons
                // LinkedHashSet garde l'ordre d'insertion des éléments
                LinkedHashSet<RecommandationDTO> recommandationDTOSansDoublons = new LinkedHashSet<>(recommandationDTOList);
                // Duplicates are removed as judged by RecommandationDTO's equals and hashCode,
                // keeping first-seen order.
                recommandationDTOList = new ArrayList<>(recommandationDTOSansDoublons);
                System.out.println("recommandations à mettre à jour sans doublons : " + recommandationDTOList.size());

                // Only rows not clicked yet can be matched, so a repeated report for a clicked row
                // earns nothing.
                List<Recommandation> recommandations = recommandationRepository.findByEstcliquer(false);
                if (!recommandations.isEmpty()) {

                    System.out.println("recommandations à mettre à jour spring boot: " + recommandations.size());

                    for(RecommandationDTO r: recommandationDTOList)
                    {
                        for (Recommandation recom: recommandations)
                        {
                            //comparer les recommandations spring boot avec celles convertie en dto
                            Boolean b = recom.getLienrecommandation().equals(r.getLienrecommandation()) && String.valueOf(recom.getParametre()).equals(r.getParametre());
                            // Match rule: same tracking link and parametre printed as text equal
                            // to the DTO's parametre, for example 743 and "743".
                            if(b)
                            {
                                //modifier l'état de la recommandation spring boot
                                recom.setEstcliquer(true);
                                // Click dates arrive as dd/MM/yyyy HH:mm:ss and are read in the
                                // JVM default time zone; any other shape throws ParseException,
                                // which ends the whole batch through the catch below.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                                System.out.println(r.getDateClick());

                                // Click date taken from the DTO, not from the server clock.
                                recom.setDateClick(sdf.parse(r.getDateClick()));

                                //mettre à jour les points de l'ami
                                //obtenir l'objet ami
                                Auteur ami = auteurRepository.findById(recom.getAuteurid()).get();
                                // findById(...).get() above throws NoSuchElementException when the
                                // friend is missing, which also lands in the catch.
                                System.out.println(ami.toString());
                                //obtenir la date actuelle en heure GMT
                                LocalDateTime now = LocalDateTime.now(ZoneId.of("GMT"));
                                // Current instant, used only to pick the month label.
                                Date currentdate = Date.from(now.atZone(ZoneId.of("GMT")).toInstant());
                                // Obtenir le libellé du mois actuel
                                SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));
                                // Label of the current month in French, in the MMMM yyyy form used
                                // as mois in PointsAmi.
                                String mois = dateFormat.format(currentdate);
                                //Vérifier si l'ami a déjà des points dans la table Points amis
                                PointsAmi pointsAmi = pointsAmiRepository.findByMoisAndAmiId(mois,recom.getAuteurid());

                                System.out.println("début affectation points");
                                // No row yet for this friend and month: a new one is created.
                                if(pointsAmi==null)
                                {
                                    // A new month row starts at 1 article read and 2 points, with
                                    // recommendations and missions at zero.
                                    PointsAmi p = new PointsAmi();
                                    p.setAmiId(recom.getAuteurid());
                                    p.setMois(mois);
                                    p.setNbArticlesLus(1L);
                                    p.setNbPointsArticlesLus(2L);
                                    p.setNbPointsMois(2L);
                                    p.setNbArticlesLus(1L);
                                    p.setNbRecommandations(0L);
                                    p.setNbPointsRecommandations(0L);
                                    p.setNbMissions(0L);
                                    p.setNbPointsMissions(0L);

                                    ami.setTotalPointsCumules((ami.getTotalPointsCumules() == null ? 0L : ami.getTotalPointsCumules()) + 2L);

                                    pointsAmiRepository.save(p);

                                }
                                else
                                {
                                    // An existing month row gains 2 points, 2 article points and 1
                                    // article read.
                                    pointsAmi.setNbPointsMois(pointsAmi.getNbPointsMois()+2);
                                    pointsAmi.setNbPointsArticlesLus(pointsAmi.getNbPointsArticlesLus()+2);
                                    pointsAmi.setNbArticlesLus(pointsAmi.getNbArticlesLus()+1);
                                    ami.setTotalPointsCumules(ami.getTotalPointsCumules() + 2);


                                    pointsAmiRepository.save(pointsAmi);
                                }
                                System.out.println("fin affectation points & save ami");

                                // Friend saved after each matched click, with the updated total.
                                auteurRepository.save(ami);


                                // One DTO matches at most one row; the search then moves on to the
                                // next DTO.
                                break;
                            }

                        }
                    }
                    System.out.println("save updates");
                    // Saves every unclicked row loaded above, matched or not.
                    recommandationRepository.saveAll(recommandations);
                    // Set only when the loop finished without an exception.
                    response = "Mises à jour effectuées avec succès.";

                }
            }

        }
        catch(Exception e)
        {
            // Because the exception is caught here, it never reaches Spring's transactional proxy:
            // the transaction is marked for rollback so that no click or point of the batch is kept.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            System.out.println(e.getMessage());
            e.printStackTrace();
            response = "Erreur lors de la mise à jour.";
            System.out.println(response);

        }
        finally {
            // Returning from finally makes this method always return the response string and never
            // throw.
            return response;
        }
    }
    /**
     * Sets the friend's dateavantprochainclic to the current GMT time plus 1 minute 59 seconds and
     * returns the saved Auteur: a call at 10:00:00 GMT stores 10:01:59. An unknown id makes get()
     * throw NoSuchElementException.
     */
    @Transactional
    public Auteur Add2MinutesTodateavantprochainclic(Long amiID)
    {
        // Taken in GMT and converted back with the same zone, so the stored Date is the true
        // instant plus 119 seconds.
        LocalDateTime dateavantprochainclic= LocalDateTime.now(ZoneId.of("GMT")).plusMinutes(1).plusSeconds(59);
        // Loaded and changed in the same transaction, then saved below.
        Auteur ami = auteurRepository.findById(amiID).get();
        ami.setDateavantprochainclic(Date.from(dateavantprochainclic.atZone(ZoneId.of("GMT")).toInstant()));
        return auteurRepository.save(ami);
    }


}
