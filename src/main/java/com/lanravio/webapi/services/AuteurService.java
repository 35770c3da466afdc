/*
 * Manages author accounts end to end: sign-up through a mailed JWT link or an SMS code, login with
 * connection logging, password reset, profile and identity-document updates, and the figures shown
 * on contributor and friend dashboards. New or edited accounts are only flagged in the database
 * (arepliquer, amodifierWP), and two scheduled jobs later read those flags, call the REST users
 * endpoint of the WordPress sites with Basic authentication, and clear the flags. WPid,
 * AffecterWPid and ModifierCompteWP map each SubdomainsPaysEnum constant to that country's
 * WordPress id field. A third job rotates the control password that login accepts beside the real
 * one. Endpoints returning ResponseEntity compute Content-Length themselves from a Jackson
 * serialisation of the body, and most lookups of an unknown id return null instead of throwing.
 */
package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanravio.webapi.LesDTOs.CompteWP;
import com.lanravio.webapi.LesDTOs.DashboardAmiDTO;
import com.lanravio.webapi.LesDTOs.DashboardContributeurDTO;
import com.lanravio.webapi.LesDTOs.UsernamePassword;
import com.lanravio.webapi.dto.CompteWordpress;
import com.lanravio.webapi.dto.DashbordStats;
import com.lanravio.webapi.dto.VerifCode;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.enumeration.SubdomainsPaysEnum;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ConnexionRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;
import com.lanravio.webapi.response.UserInfoResponse;
import com.lanravio.webapi.security.jwt.JwtUtils;
import com.lanravio.webapi.security.services.UserDetailsImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import javax.mail.MessagingException;

import net.coobird.thumbnailator.Thumbnails;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring singleton shared by controllers and the scheduler, so its fields hold only injected
 * collaborators and configuration; everything specific to one call lives in local variables.
 */
@Service
public class AuteurService {

    /**
     * Directory on the server where uploaded identity documents are written; only the generated
     * file name is stored on the author, and the upload methods resolve that name against this
     * root.
     */
    private final Path rootIdentites = Paths.get("/home/appuser/app.example/Identites");

    /**
     * Timestamp pattern used in identity-document file names: day-month-year, a space, then
     * hours:minutes:seconds, so names contain a space and colons and are unique only to the second
     * for a given author and document kind.
     */
    private final String dateFormat = "dd-MM-yyyy HH:mm:ss";
    @Autowired
    private PhotoService photoService;
    @Autowired
    private MailService mailService;
    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private ConnexionRepository connexionRepository;
    @Autowired
    AuthenticationManager authenticationManager;
    @Autowired
    JwtUtils jwtUtils;
    @Autowired
    private ArticleRepository articleRepository;
    @Autowired
    private PointsAmiRepository pointsAmiRepository;
    @Autowired
    private BCryptPasswordEncoder bCryptPasswordEncoder;
    @Autowired
    private RestTemplate restTemplate;
    /**
     * Receives the job label and the exception message when a cron batch fails; the cron methods
     * record failures there rather than rethrowing them.
     */
    @Autowired
    private BugsCronService bugsCronService;
    @Autowired
    private SmsService smsService;
    @Autowired
    private RecommandationRepository recommandationRepository;
    /**
     * Used only by the control-password login path, which builds a token without going through
     * authenticationManager.
     */
    @Autowired
    private UserDetailsService userDetailsService;

    /**
     * Runs at second 7 of every fifth minute (Spring's six-field cron: second, minute, hour, day,
     * month, weekday), in GMT. For each author whose profile changed, it sends first name, last
     * name, display name and a derived email to the one WordPress site whose country equals the
     * author's pays, then clears the flag. Any exception thrown inside the loop ends the whole
     * batch in the catch block, so saveAll is skipped for that run.
     */
    @Scheduled(cron = "7 */5 * * * *", zone = "GMT")
    @Transactional
    public void UpdateAuteursToWP(){
        try {
            List<Auteur> auteurList = auteurRepository.findByAmodifierWP(true);
            if (!auteurList.isEmpty()) {
                for (Auteur auteur : auteurList) {

                    for (SubdomainsPaysEnum subdomainsPaysEnum : SubdomainsPaysEnum.values()) {
                        // Countries are matched by comparing the enum's country text with the
                        // stored pays exactly; an author whose pays matches no constant keeps
                        // amodifierWP set and is picked up again on every run.
                        if (subdomainsPaysEnum.getCountry().equals(auteur.getPays())) {

                            CompteWP compte = new CompteWP();

                            compte.setFirst_name(auteur.getFirst_name());
                            compte.setLast_name(auteur.getLast_name());
                            compte.setName(auteur.getName());
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            // Rebuilds the address used when the account was replicated: "PL-",
                            // the creation day as dd/MM/yyyy, a dash, then the email. For accounts
                            // created by the mail and SMS flows in this class, email equals the
                            // username or the username plus the same suffix RepliquerComptes
                            // appends, so both jobs send the same address.
                            String email = "PL-"+simpleDateFormat.format(auteur.getDateCreation())+"-"+auteur.getEmail();
                            compte.setEmail(email);

                            // The SN site is called directly with the userPass credentials and the
                            // plain wordpressID field; every other site uses userPassci and lets
                            // ModifierCompteWP pick its own id field. When the SN id is still null
                            // nothing is sent, yet the flag below is still cleared.
                            if (subdomainsPaysEnum.getSubdomain().equals(SubdomainsPaysEnum.SN.getSubdomain())) {
                                if (auteur.getWordpressID() != null) {
                                    HttpHeaders header = new HttpHeaders();
                                    // Basic authentication value: the configured credential string
                                    // encoded in Base64 from its bytes in the platform's default
                                    // charset, prefixed by "Basic ".
                                    String authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
                                    header.set("Authorization",authHeader);

                                    HttpEntity<CompteWP> requestEntity =  new HttpEntity<>(compte, header);

                                    String body = restTemplate.exchange(subdomainsPaysEnum.getSubdomain()+"/wp-json/wp/v2/users/"+auteur.getWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                                }
                            }
                            else{
                                HttpHeaders header = new HttpHeaders();
                                String authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
                                header.set("Authorization",authHeader);

                                HttpEntity<CompteWP> requestEntity =  new HttpEntity<>(compte, header);

                                ModifierCompteWP(subdomainsPaysEnum,auteur,requestEntity);
                            }

                            // Cleared only after the request returned without throwing.
                            auteur.setAmodifierWP(false);
                            // Stops scanning constants, so each author is pushed to at most one
                            // site per run.
                            break;
                        }
                    }

                }
                // Persists the cleared flags for the whole list in one call; it is skipped when
                // any author above threw.
                auteurRepository.saveAll(auteurList);
            }
        }
        catch (Exception e){
            // Failures are printed and recorded through bugsCronService under this job's label,
            // then swallowed, so the scheduler simply fires again at the next slot.
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");

            bugsCronService.SaveBugCron("Cron de modification du profil d'un compte dans Wordpress",e.getMessage());
        }
    }

    /**
     * Credential string for every WordPress site other than SN, read from configuration.
     */
    @Value("${wordpress.comptes.userpassci}")
    String userPassci;
    /**
     * Credential string used for the SN site only.
     */
    @Value("${wordpress.comptes.userpass}")
    String userPass;
    /**
     * Fires at second 0 of every even minute, in GMT. For every author flagged arepliquer it
     * creates a user on each WordPress site in SubdomainsPaysEnum, stores the id each site returns
     * in that site's field through AffecterWPid, and clears the flag once all sites are done. The
     * first exception stops the batch: the remaining authors and saveAll are skipped and the error
     * is recorded, so unfinished authors keep the flag and are retried on a later run.
     */
    @Transactional
    @Scheduled(cron = "0 */2 * * * *", zone = "GMT")
    public void RepliquerComptes(){
        try {
            List<Auteur> auteurs = auteurRepository.findByArepliquer(true);
            if (!auteurs.isEmpty()) {
                for (Auteur auteur : auteurs){
                    // Both header sets are built per author: headers carries the SN credentials,
                    // headers1 the credentials shared by all other sites.
                    HttpHeaders headers = new HttpHeaders();
                    String authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
                    String authHeaderci = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
                    headers.set("Authorization",authHeader);

                    HttpEntity httpEntity = new HttpEntity(headers);

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                    HttpHeaders headers1 = new HttpHeaders();

                    headers1.set("Authorization", authHeaderci);

                    CompteWordpress compteWordpress = new CompteWordpress();

                    // Email sent to WordPress: "PL-", the creation day as dd/MM/yyyy, a dash and
                    // the username. Accounts created by phone have a phone number as username, so
                    // a fixed mail domain is appended to turn it into an address;
                    // UpdateAuteursToWP later rebuilds the same form from the stored email.
                    String email = "PL-"+sdf.format(auteur.getDateCreation())+"-"+auteur.getUsername();
                    if("téléphone".equals(auteur.getCreerpar())) {
                        email += "@portal.example";
                    }
                    compteWordpress.setEmail(email);
                    compteWordpress.setUsername(auteur.getUsername());
                    // The stored value is sent as is; the creation methods in this class store a
                    // BCrypt hash in this field, not the clear password.
                    compteWordpress.setPassword(auteur.getPassword());





                    // Visits every constant in declaration order, so sites are created one after
                    // another and a failure on one site leaves the later sites without an id for
                    // this author.
                    for (SubdomainsPaysEnum subdomain : SubdomainsPaysEnum.values()) {
                        // a site that already gave an id in an earlier, failed run is not asked again
                        if (WPid(subdomain, auteur) != null) {
                            continue;
                        }

                        // SN gets the userPass headers, every other constant gets headers1; the
                        // request body is the same for all.
                        if (subdomain.getSubdomain().equals(SubdomainsPaysEnum.SN.getSubdomain())) {
                            HttpEntity<CompteWordpress> compteWordpressHttpEntity = new HttpEntity<>(compteWordpress, headers);

                            System.out.println(subdomain.getSubdomain());

                            // POSTs to the site's users endpoint and reads the created user back
                            // as CompteWordpress to take its id. A null body throws a
                            // NullPointerException, which the outer catch records like any other
                            // failure.
                            CompteWordpress compteWordpress1 = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users", HttpMethod.POST, compteWordpressHttpEntity, CompteWordpress.class).getBody();



                            // Stores the new id in the field that WPid reads for this constant.
                            AffecterWPid(subdomain, auteur, compteWordpress1.getId());

                        } else {

                            HttpEntity<CompteWordpress> compteWordpressHttpEntity = new HttpEntity<>(compteWordpress, headers1);

                            System.out.println(subdomain.getSubdomain());

                            CompteWordpress compteWordpress1 = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users", HttpMethod.POST, compteWordpressHttpEntity, CompteWordpress.class).getBody();

                            AffecterWPid(subdomain, auteur, compteWordpress1.getId());

                        }
                    }

                    // Cleared only after every site either already had an id or returned a new
                    // one.
                    auteur.setArepliquer(false);

                }

                auteurRepository.saveAll(auteurs);
            }
        }
        catch (Exception e){
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");

            // Recorded under the replication job's label; the exception is not rethrown.
            bugsCronService.SaveBugCron("Cron de réplication des comptes vers les back offices Wordpress",e.getMessage());
        }
    }

    /**
     * Runs daily at 10:03:00 in the server's default time zone, since no zone is given. Every
     * author whose role is not exactly "admin" gets a fresh 15-character control password, stored
     * both in clear and as a BCrypt hash; getAuteurByUsernameAndPwd accepts a match against that
     * hash as an alternative to the real password, so the previous control password stops working
     * once this job's changes are saved.
     */
    @Transactional
    @Scheduled(cron = "0 3 10 * * *")
    public void genererPasswordControle(){
        List<Auteur> auteurs = auteurRepository.findByRoleNot("admin");
        if(!auteurs.isEmpty())
        {
            for (Auteur auteur : auteurs)
            {
                // BCrypt hashing is costly by design, so the job's duration grows linearly with
                // the number of non-admin authors.
                String pwdcontrol = generateRandomString(15);
                auteur.setPasswordcontrole(pwdcontrol);
                auteur.setPasswordcontroleEncrypted(bCryptPasswordEncoder.encode(pwdcontrol));
            }
            auteurRepository.saveAll(auteurs);
        }
    }

    /**
     * Writes a JPEG thumbnail of the input to outputImagePath, fitted inside 200 by 200 pixels
     * with the aspect ratio kept, which is Thumbnailator's behaviour for size(); for example an
     * 800x400 image becomes 200x100. Quality 1.0 is the highest JPEG quality. Any existing output
     * file is deleted first, and read or write errors come back as a RuntimeException carrying the
     * original message.
     */
    public void resizeImage(String inputImagePath,String outputImagePath) {
        try {
            File fileToDelete = new File(outputImagePath);
            if (fileToDelete.exists()) {
                fileToDelete.delete();
            }
            Thumbnails.of(inputImagePath)
                    .size(200,200)
                    .outputQuality(1.0)
                    .outputFormat("jpeg")
                    .toFile(outputImagePath);
            System.out.println("image resized to 200 x 200");
        } catch (IOException e) {
            System.out.println("IMAGE NOT RESIZED TO 200 x 200");
            throw new RuntimeException("Error: " + e.getMessage());
        }
    }

    /**
     * Content-Length for the stats list: serialises it with a default ObjectMapper and counts
     * UTF-8 bytes, not characters; for example "Validé" counts 7 bytes because é takes two. The
     * header only matches the response when the body is written out as the same bytes.
     */
    private long calculateContentLength(List<DashbordStats> list) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(list);
        long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

        return contentLength;
    }

    /**
     * Returns one entry per article of the author, in repository order, with its status and
     * creation time formatted dd/MM/yyyy HH:mm:ss in the default time zone. An author with no
     * articles yields an empty list, which serialises as [] and gives a Content-Length of 2.
     */
    public ResponseEntity<List<DashbordStats>> getDashboardStatsByAuteurID(Long id) throws  JsonProcessingException{
        List<Article> articles = articleRepository.findByAuteurID(id);

        List<DashbordStats> dashbordStats = new ArrayList<>();

        // SimpleDateFormat keeps mutable state, so a new instance per call keeps concurrent
        // requests from sharing one.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        if (!articles.isEmpty())
        {
            for (int i=0; i<articles.size(); i++)
            {
                DashbordStats dashbordStats1 = new DashbordStats(articles.get(i).getStatus(),format.format(articles.get(i).getDateCreation()));
                dashbordStats.add(dashbordStats1);
            }
        }

        long contentLength = calculateContentLength(dashbordStats);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        return ResponseEntity.ok().headers(headers).body(dashbordStats);
    }

    /**
     * Builds the contributor dashboard: labels for the current month and the two before it, how
     * many of the author's articles were created in each, and counts by status across all the
     * author's articles. Month matching is by text: each label is the French full month name, a
     * space and the year, and each article date is formatted with "MMMM yyyy" in French, so both
     * formatters must keep producing the same text. Articles older than the third month count in
     * no month but still count in the status totals.
     */
    public ResponseEntity<DashboardContributeurDTO> getDashboardStatscoteserveurByAuteurID(Long id) throws  JsonProcessingException{
        List<Article> articles = articleRepository.findByAuteurID(id);

        int nbArticlePremierMois = 0;
        int nbArticleDeuxiemeMois = 0;
        int nbArticleTroisiemeMois = 0;

        int nbArticlesValides = 0 ;
        int nbArticlesValidationencours = 0 ;
        int nbArticlesBrouillon = 0;
        int nbArticlesRejetes = 0 ;


        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        DashboardContributeurDTO dashboardContributeurDTO = new DashboardContributeurDTO();
        // LocalDate.now uses the system default zone. minusMonths clamps the day to the target
        // month's length, for example day 31 minus one month lands on day 30 or earlier of the
        // previous month; only month and year are used, so the labels are right on any day, and in
        // January the earlier labels carry the previous year.
        LocalDate currentDate = LocalDate.now();
        String premiermois = currentDate.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE)+" "
                +currentDate.getYear();
        LocalDate currentDateminus1Month = currentDate.minusMonths(1);
        String deuxiemeMois = currentDateminus1Month.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE)+" "
                +currentDateminus1Month.getYear();
        LocalDate currentDateminus2Month = currentDate.minusMonths(2);
        String troisiememois = currentDateminus2Month.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE)+" "
                +currentDateminus2Month.getYear();

        dashboardContributeurDTO.setDeuxiemeMois(deuxiemeMois);
        dashboardContributeurDTO.setPremiermois(premiermois);
        dashboardContributeurDTO.setTroisiememois(troisiememois);

        // With no articles the counts are never copied into the DTO, so only the three labels are
        // set.
        if (!articles.isEmpty()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy", new Locale("fr"));
            // The else-if chain puts each article into at most one month.
            for (Article article :articles){
                String currentMonthNameAndyear = dateFormat.format(article.getDateCreation());
                if (currentMonthNameAndyear.equals(premiermois)){
                    nbArticlePremierMois +=1;
                } else if (currentMonthNameAndyear.equals(deuxiemeMois)) {
                    nbArticleDeuxiemeMois +=1;
                }
                else if (currentMonthNameAndyear.equals(troisiememois)) {
                    nbArticleTroisiemeMois +=1;
                }
            }



            // Status counts compare exact strings, accents and case included; an article with any
            // other status counts in none of the four totals.
            nbArticlesValides =   (int)articles.stream()
                    .filter(a -> a.getStatus().equals("Validé (en ligne)"))
                    .count();
            nbArticlesValidationencours = (int)articles.stream()
                    .filter(a -> a.getStatus().equals("Validation en cours"))
                    .count();
            nbArticlesBrouillon = (int)articles.stream()
                    .filter(a -> a.getStatus().equals("Brouillon"))
                    .count();
            nbArticlesRejetes = (int)articles.stream()
                    .filter(a -> a.getStatus().equals("Rejeté"))
                    .count();



            dashboardContributeurDTO.setNbArticleTroisiemeMois(nbArticleTroisiemeMois);
            dashboardContributeurDTO.setNbArticlePremierMois(nbArticlePremierMois);
            dashboardContributeurDTO.setNbArticleDeuxiemeMois(nbArticleDeuxiemeMois);
            dashboardContributeurDTO.setNbArticlesBrouillon(nbArticlesBrouillon);
            dashboardContributeurDTO.setNbArticlesRejetes(nbArticlesRejetes);
            dashboardContributeurDTO.setNbArticlesValides(nbArticlesValides);
            dashboardContributeurDTO.setNbArticlesValidationencours(nbArticlesValidationencours);

        }

        // Same UTF-8 length calculation as calculateContentLength, applied to this DTO.
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(dashboardContributeurDTO);
        long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;



        HttpHeaders headers = new HttpHeaders();
        headers.setContentLength(contentLength);

        return ResponseEntity.ok().headers(headers).body(dashboardContributeurDTO);

    }

    /**
     * Builds the friend dashboard from PointsAmi rows keyed by month label and friend id, using
     * the same French "month year" labels as the contributor dashboard, so stored mois values must
     * use that exact text to be found. The current month supplies the detailed breakdown, the two
     * previous months only their point totals, and a missing row leaves its DTO fields unset.
     * Cumulative points come from the author row, and the latest clicked recommendations fill the
     * article slots.
     */
    public ResponseEntity<DashboardAmiDTO> getDashboardStatscoteserveurByAmiID(Long id){
        DashboardAmiDTO dashboardAmiDTO = new DashboardAmiDTO();
        LocalDate currentDate = LocalDate.now();
        String premiermois = currentDate.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE)+" "
                +currentDate.getYear();
        LocalDate currentDateminus1Month = currentDate.minusMonths(1);
        String deuxiemeMois = currentDateminus1Month.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE)+" "
                +currentDateminus1Month.getYear();
        LocalDate currentDateminus2Month = currentDate.minusMonths(2);
        String troisiememois = currentDateminus2Month.getMonth().getDisplayName(TextStyle.FULL, Locale.FRANCE)+" "
                +currentDateminus2Month.getYear();

        dashboardAmiDTO.setDeuxiemeMois(deuxiemeMois);
        dashboardAmiDTO.setPremiermois(premiermois);
        dashboardAmiDTO.setTroisiememois(troisiememois);

        try {
            // A missing row comes back as null here and is handled by the checks below.
            PointsAmi pointsAmiPremierMois = pointsAmiRepository.findByMoisAndAmiId(premiermois,id);
            PointsAmi pointsAmisecondMois = pointsAmiRepository.findByMoisAndAmiId(deuxiemeMois,id);
            PointsAmi pointsAmitroisiemeMois = pointsAmiRepository.findByMoisAndAmiId(troisiememois,id);

            if (pointsAmiPremierMois != null){
                dashboardAmiDTO.setNbPointsMois(pointsAmiPremierMois.getNbPointsMois());
                dashboardAmiDTO.setNbPointsPremierMois(pointsAmiPremierMois.getNbPointsMois());
                dashboardAmiDTO.setNbArticlesLus(pointsAmiPremierMois.getNbArticlesLus());
                dashboardAmiDTO.setNbPointsArticlesLus(pointsAmiPremierMois.getNbPointsArticlesLus());
                dashboardAmiDTO.setNbRecommandations(pointsAmiPremierMois.getNbRecommandations());
                dashboardAmiDTO.setNbPointsRecommandations(pointsAmiPremierMois.getNbPointsRecommandations());
                dashboardAmiDTO.setNbMissions(pointsAmiPremierMois.getNbMissions());
                dashboardAmiDTO.setNbPointsMissions(pointsAmiPremierMois.getNbPointsMissions());
            }

            if (pointsAmisecondMois !=null){
                dashboardAmiDTO.setNbPointsDeuxiemeMois(pointsAmisecondMois.getNbPointsMois());
            }

            if (pointsAmitroisiemeMois !=null){
                dashboardAmiDTO.setNbPointsTroisiemeMois(pointsAmitroisiemeMois.getNbPointsMois());
            }

            // Optional.get throws NoSuchElementException for an unknown id; only
            // JsonProcessingException is caught below, so it reaches the caller.
            Auteur ami = auteurRepository.findById(id).get();

            dashboardAmiDTO.setNbPointsCumules(ami.getTotalPointsCumules());

            // At most three recommendations the friend clicked, newest click first; slots are
            // filled in that order, so slot 1 holds the most recent.
            List<Recommandation> recommandations = recommandationRepository.findTop3ByAuteuridAndEstcliquerOrderByDateClickDesc(id,true);

            if(!recommandations.isEmpty()){
                dashboardAmiDTO.setTitrearticle1(recommandations.get(0).getTitrearticle());
                dashboardAmiDTO.setLienarticle1(recommandations.get(0).getLienarticle());

                // Later slots are filled only when the list is long enough; with two results slot
                // 3 stays unset.
                if (recommandations.size() >= 2){
                    dashboardAmiDTO.setLienarticle2(recommandations.get(1).getLienarticle());
                    dashboardAmiDTO.setTitrearticle2(recommandations.get(1).getTitrearticle());
                }

                if(recommandations.size() == 3)
                {
                    dashboardAmiDTO.setLienarticle3(recommandations.get(2).getLienarticle());
                    dashboardAmiDTO.setTitrearticle3(recommandations.get(2).getTitrearticle());
                }

            }




            ObjectMapper mapper = new ObjectMapper();
            String jsonString = mapper.writeValueAsString(dashboardAmiDTO);
            long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;



            HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(contentLength);

            return ResponseEntity.ok().headers(headers).body(dashboardAmiDTO);


        } catch (JsonProcessingException e) {
            // A serialisation failure is rethrown unchecked, since the method declares no checked
            // exception.
            throw new RuntimeException(e);
        }

    }

    /**
     * Loads every author row at once; blocked and admin accounts are included.
     */
    public List<Auteur> getAllAuteurs(){
        return auteurRepository.findAll();
    }

    /**
     * True only for an account that exists under the lowercased username and is not blocked.
     */
    public Boolean verifUsername(String username,String pays) {
        return auteurRepository.existsByUsernameAndBloquer(username.toLowerCase(),false);
    }

    /**
     * Starts a password reset by mail. Unknown or blocked usernames return "notexists" without
     * sending anything; otherwise a token carrying only the lowercased username is mailed, and
     * verifResetPwdToken later checks it against the address. The returned text is whatever the
     * mail service reports.
     */
    @Transactional
    public String verifEmailAndSendResetPwdEmail(String username,String pays) throws MessagingException, IOException {
        Boolean b = auteurRepository.existsByUsernameAndBloquer(username.toLowerCase(),false);
        if(!b){
            return "notexists";
        }

        String token = jwtUtils.generateTokenFromUsernameOnly(username.toLowerCase());

        return mailService.sendValidationResetEmail(username.toLowerCase(),token);
    }

    /**
     * True only when jwtUtils accepts the token and its username equals the given email
     * lowercased; because the token was built from a lowercased username, the caller may pass the
     * address in any case.
     */
    @Transactional
    public Boolean verifResetPwdToken(String token,String email) {

        Boolean b = jwtUtils.validateJwtToken(token);
        if (b){
            String mail = jwtUtils.getUserNameFromJwtToken(token);
            if(mail.equals(email.toLowerCase())){
                return true;
            }
            else {
                return false;
            }
        }
       else {
           return false;
        }
    }

    /**
     * Unlike verifUsername, this also counts blocked accounts, so a blocked username stays taken
     * for sign-up.
     */
    public Boolean verifierUsernameUniquement(String username,String pays)
    {
        return auteurRepository.existsByUsername(username.toLowerCase());
    }

    /**
     * Checks the public slug exactly as given, without lowercasing it first.
     */
    public Boolean verifPseudonyme(String pseudonyme)
    {
        return auteurRepository.existsBySlug(pseudonyme);
    }

    /**
     * Returns null rather than throwing for an unknown id.
     */
    public Auteur getAuteurByID(Long id){
       return auteurRepository.findById(id).orElse(null);
    }

    /**
     * Loads the author and replaces each stored identity-document file name with what
     * photoService.getPhotoIdentite returns for it, then sends the author with a computed
     * Content-Length. Document fields that are null stay null. An unknown id returns null, not a
     * ResponseEntity, so callers must test for null.
     */
    public ResponseEntity<Auteur> getAuteurWithPiecesByID(Long id) throws IOException {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()) {
            if(auteur.get().getPiece() != null)
            {
                auteur.get().setPiece(photoService.getPhotoIdentite(auteur.get().getPiece()));
            }
            if(auteur.get().getAutrepiece() != null)
            {
                auteur.get().setAutrepiece(photoService.getPhotoIdentite(auteur.get().getAutrepiece()));
            }

            ObjectMapper mapper = new ObjectMapper();
            String jsonString = mapper.writeValueAsString(auteur.get());
            long contentlength = jsonString.getBytes(StandardCharsets.UTF_8).length;

            HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(contentlength);

            return ResponseEntity.ok().headers(headers).body(auteur.get());
        }
        return null;
    }

    /**
     * Sign-up by phone, step one. The username must be free both locally, blocked accounts
     * included, and on every WordPress site; only then is an SMS code sent, and
     * VerifierSmsCodeEtSaveAuteur completes the sign-up. The first site that reports a match ends
     * the loop with "auteurExists", so later sites are not queried.
     */
    @Transactional
    public String verifyUsernameAndSendSmSCode(String username, String pays) throws  JsonProcessingException {
       Boolean auteurExists = verifierUsernameUniquement(username.toLowerCase(),pays);
       if (auteurExists){
           return "auteurExists";
       }

        for (SubdomainsPaysEnum subdomain : SubdomainsPaysEnum.values()) {
            HttpHeaders headers = new HttpHeaders();
            // SN is queried with userPass and every other site with userPassci, the same pairing
            // the replication job uses.
            String authHeader = "";
            if(subdomain.getSubdomain().equals(SubdomainsPaysEnum.SN.getSubdomain()))
            {
                 authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
            }
            else {
                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
            }
            headers.set("Authorization",authHeader);

            HttpEntity<Void> requestEntity = new HttpEntity<>(headers);

            // the search term is passed as a URI variable so that it gets encoded
            String response = Objects.requireNonNull(restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users?search={search}&_fields=name&per_page=1", HttpMethod.GET, requestEntity, String.class, username.toLowerCase()).getBody());
            System.out.println("Sur "+ subdomain.getSubdomain() +" : " +response);
            // per_page=1 and _fields=name keep the reply to at most one name; any reply other than
            // the exact text [] counts as a match.
            if(!response.equals("[]")){
                System.out.println(response);
                return "auteurExists";
            }

        }
        // The username as received, not lowercased, goes to the SMS service, and its reply is
        // returned to the caller unchanged.
        return smsService.SendValidationCode(username);
    }

    /**
     * Sign-up by mail, step one, with the same local and WordPress checks as the SMS path. Nothing
     * is saved yet: the lowercased username, a BCrypt hash of the password and the country go into
     * a token that is mailed, and VerifEmailValidationTokenAndSaveAuteur creates the account when
     * the link comes back.
     */
    @Transactional
    public String SendValidationEmail(String username,String password,String pays) throws MessagingException, IOException {
        Boolean auteurExists = verifierUsernameUniquement(username.toLowerCase(),pays);
        System.out.println(auteurExists);
        if (auteurExists){
            return "auteurExists";
        }

        for (SubdomainsPaysEnum subdomain : SubdomainsPaysEnum.values()) {
            HttpHeaders headers = new HttpHeaders();
            String authHeader = "";
            if(subdomain.getSubdomain().equals(SubdomainsPaysEnum.SN.getSubdomain()))
            {
                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes());
            }
            else {
                authHeader = "Basic " + Base64.getEncoder().encodeToString(userPassci.getBytes());
            }
            headers.set("Authorization",authHeader);

            HttpEntity<Void> requestEntity = new HttpEntity<>(headers);

            // the search term is passed as a URI variable so that it gets encoded
            String response = Objects.requireNonNull(restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users?search={search}&_fields=name&per_page=1", HttpMethod.GET, requestEntity, String.class, username.toLowerCase()).getBody());
            System.out.println("Sur "+ subdomain.getSubdomain() +" : " +response);
            if(!response.equals("[]")){
                System.out.println(response);
                return "auteurExists";
            }

        }



        // the link carries the password's hash, not the password: the token can be read by anyone who sees the link
        String token = jwtUtils.generateTokenFromUsernameAndPassword(username.toLowerCase(),bCryptPasswordEncoder.encode(password),pays);

        System.out.println(username);


        return mailService.sendValidationCompteEmail(username.toLowerCase(),token);
    }

    /**
     * Reads the WordPress user id this author has on the given site; each constant has its own
     * field, with SN using the plain wordpressID. Null means the author has no user there yet,
     * which RepliquerComptes uses to decide whether to POST.
     */
    public Long WPid(SubdomainsPaysEnum subdomain, Auteur auteur){
        switch (subdomain) {
            case SN:
                return auteur.getWordpressID();
            case CA:
                return auteur.getCaWordpressID();
            case BF:
                return auteur.getBfWordpressID();
            case BJ:
                return auteur.getBjWordpressID();
            case CD:
                return auteur.getCdWordpressID();
            case CG:
                return auteur.getCgWordpressID();
            case CI:
                return auteur.getCiWordpressID();
            case CM:
                return auteur.getCmWordpressID();
            case FR:
                return auteur.getFrWordpressID();
            case GA:
                return auteur.getGaWordpressID();
            case GN:
                return auteur.getGnWordpressID();
            case MG:
                return auteur.getMgWordpressID();
            case ML:
                return auteur.getMlWordpressID();
            case MR:
                return auteur.getMrWordpressID();
            case NE:
                return auteur.getNeWordpressID();
            case TG:
                return auteur.getTgWordpressID();
            // Reached only for a constant with no case above; it then reads as not yet replicated.
            default:
                return null;
        }
    }

    /**
     * Write side of WPid: stores the id a site returned in that site's field. A constant without a
     * case here would have its id dropped, WPid would keep returning null for it, and
     * RepliquerComptes would create the user there again each time the author is flagged.
     */
    public void AffecterWPid(SubdomainsPaysEnum subdomain, Auteur auteur,Long id){
        switch (subdomain) {
            case SN:
                auteur.setWordpressID(id);
                break;
            case CA:
                auteur.setCaWordpressID(id);
                break;
            case BF:
                auteur.setBfWordpressID(id);
                break;
            case BJ:
                auteur.setBjWordpressID(id);
                break;
            case CD:
                auteur.setCdWordpressID(id);
                break;
            case CG:
                auteur.setCgWordpressID(id);
                break;
            case CI:
                auteur.setCiWordpressID(id);
                break;
            case CM:
                auteur.setCmWordpressID(id);
                break;
            case FR:
                auteur.setFrWordpressID(id);
                break;
            case GA:
                auteur.setGaWordpressID(id);
                break;
            case GN:
                auteur.setGnWordpressID(id);
                break;
            case MG:
                auteur.setMgWordpressID(id);
                break;
            case ML:
                auteur.setMlWordpressID(id);
                break;
            case MR:
                auteur.setMrWordpressID(id);
                break;
            case NE:
                auteur.setNeWordpressID(id);
                break;
            case TG:
                auteur.setTgWordpressID(id);
                break;
            default:
                // Handle the case where the country is not found
                break;
        }
    }

    /**
     * Builds a random string from 88 symbols: 26 upper-case letters, 26 lower-case letters, 10
     * digits and 26 punctuation marks. SecureRandom.nextInt(88) picks each position uniformly, so
     * a 15-character result has 88^15 possibilities, about 1.5 × 10^29. A length of 0 returns an
     * empty string, and a negative length makes the StringBuilder constructor throw.
     */
    public String generateRandomString(int length) {
        final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()_+-=[]{}|;:,.<>?";

        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            int randomIndex = random.nextInt(SYMBOLS.length());
            char randomChar = SYMBOLS.charAt(randomIndex);
            sb.append(randomChar);
        }

        return sb.toString();
    }

    /**
     * Sign-up by mail, step two. Returns null for a token jwtUtils rejects or for a username
     * already taken, so following the same link twice creates one account and returns null the
     * second time. The password from the token is stored as is because SendValidationEmail already
     * hashed it. The new account is a non-blocked "ami" with zero points, flagged for
     * RepliquerComptes to create its WordPress users on its next run; a welcome mail goes out
     * after the save.
     */
    @Transactional
    public  Auteur VerifEmailValidationTokenAndSaveAuteur(String token) throws MessagingException, IOException {
        Boolean isValid = jwtUtils.validateJwtToken(token);
        System.out.println(isValid);
        if (!isValid){
            return null;
        }

        UsernamePassword usernamePassword = jwtUtils.getUserNameAndPasswordFromJwtToken(token);
        Boolean isExist = auteurRepository.existsByUsername(usernamePassword.getUsername());
        System.out.println(isExist);
        if (isExist){
            return null;
        }
        Auteur auteur = new Auteur();
        auteur.setMonetisation("Non");
        auteur.setCreerpar("email");
        auteur.setUsername(usernamePassword.getUsername());
        auteur.setEmail(usernamePassword.getUsername());
        auteur.setPays(usernamePassword.getPays());
        auteur.setPassword(usernamePassword.getPassword());
        // The account gets its first control password at once instead of waiting for the daily
        // rotation.
        String pwdcontrol = generateRandomString(15);
        auteur.setPasswordcontrole(pwdcontrol);
        auteur.setPasswordcontroleEncrypted(bCryptPasswordEncoder.encode(pwdcontrol));
        auteur.setBloquer(false);
        auteur.setMailenvoyer(false);
        auteur.setRole("ami");
        auteur.setTotalPointsCumules(0L);
        auteur.setArepliquer(true);
        auteur.setAmodifierWP(false);
        Auteur auteur1 = auteurRepository.save(auteur);
        mailService.sendCreationCompteEmail(auteur1.getUsername());
        return auteur1;
    }

    /**
     * Login that accepts either the real password or the daily control password. An unknown or
     * blocked username and a wrong password both return null, each leaving a Connexion row with
     * its own resultat text. On success a JWT is returned with the author, a lifetime of 86400000
     * ms (24 × 60 × 60 × 1000, one day) and the id of the Connexion row, which Deconnexion later
     * closes.
     */
    @Transactional
    public UserInfoResponse getAuteurByUsernameAndPwd(String username, String pwd,String pays) throws MessagingException, IOException {
        Auteur auteur = auteurRepository.findByUsernameAndBloquer(username.toLowerCase(),false);

        if(auteur == null)
        {
            Date date = new Date();
            // A row is added only when none is found for this username and this Date value, so a
            // match is reused instead of duplicated.
            Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);
            if(con == null)
            {
                Connexion connexion = new Connexion();
                connexion.setUsername(username.toLowerCase());
                connexion.setResultat("Téléphone incorrect");
                connexion.setDateConnexion(date);
                connexionRepository.save(connexion);
            }

            return null;
        }
        else if(bCryptPasswordEncoder.matches(pwd, auteur.getPassword()) || bCryptPasswordEncoder.matches(pwd,auteur.getPasswordcontroleEncrypted())){

            String token = "";

            if (bCryptPasswordEncoder.matches(pwd, auteur.getPassword()))
            {
                // Real-password path: Spring Security authenticates again and the result is placed
                // in the current thread's security context before the token is built from the
                // principal.
                Authentication authentication = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username.toLowerCase(),pwd));
                SecurityContextHolder.getContext().setAuthentication(authentication);
                UserDetailsImpl userDetails = (UserDetailsImpl) authentication.getPrincipal();
                 token = jwtUtils.generateTokenFromUsername(userDetails.getUsername(), userDetails.getPassword(),auteur.getId());
            }
            else if(bCryptPasswordEncoder.matches(pwd, auteur.getPasswordcontroleEncrypted())) {
                // Control-password path: skips authenticationManager and builds the token from the
                // loaded user details, leaving the security context unchanged.
                UserDetails userDetails = userDetailsService.loadUserByUsername(username);
                Authentication authentication = new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities());
                token = jwtUtils.generateTokenFromUsername(userDetails.getUsername(), userDetails.getPassword(),auteur.getId());
            }

            Date date = new Date();

            UserInfoResponse userInfoResponse = new UserInfoResponse();

            // Same reuse rule as for failures: the id returned belongs to the newly saved row or
            // to the row already found.
            Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);

            if(con == null)
            {
                Connexion connexion = new Connexion();
                connexion.setUsername(username.toLowerCase());
                connexion.setToken(token);
                connexion.setDebutSession(date);
                connexion.setResultat("Connecté");
                connexion.setDateConnexion(date);
                connexion.setBug(false);
                Connexion connexion1 = connexionRepository.save(connexion);

                userInfoResponse = new UserInfoResponse(token,auteur,86400000,connexion1.getId());
            }
            else
            {
                userInfoResponse = new UserInfoResponse(token,auteur,86400000,con.getId());
            }

             return userInfoResponse;

        }
        else {
            Date date = new Date();
            Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);
            if(con == null)
            {
                Connexion connexion = new Connexion();
                connexion.setUsername(username.toLowerCase());
                connexion.setResultat("Mot de passe incorrect");
                connexion.setDateConnexion(date);
                connexionRepository.save(connexion);
            }

            return null;
        }
    }

    /**
     * Same flow and Connexion bookkeeping as getAuteurByUsernameAndPwd, but only the real password
     * is accepted; a control password falls through to the "Mot de passe incorrect" branch.
     */
    @Transactional
    public UserInfoResponse logAuteurByUsernameAndPwd(String username, String pwd,String pays) throws MessagingException, IOException {
        Auteur auteur = auteurRepository.findByUsernameAndBloquer(username.toLowerCase(),false);

        if(auteur == null)
        {
            Date date = new Date();
            Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);
            if(con == null)
            {
                Connexion connexion = new Connexion();
                connexion.setUsername(username.toLowerCase());
                connexion.setResultat("Téléphone incorrect");
                connexion.setDateConnexion(date);
                connexionRepository.save(connexion);
            }

            return null;
        }
        else if(bCryptPasswordEncoder.matches(pwd, auteur.getPassword())){

            Authentication authentication = authenticationManager.authenticate(new UsernamePasswordAuthenticationToken(username.toLowerCase(),pwd));

            SecurityContextHolder.getContext().setAuthentication(authentication);

            UserDetailsImpl userDetails = (UserDetailsImpl) authentication.getPrincipal();

            String token = jwtUtils.generateTokenFromUsername(userDetails.getUsername(), userDetails.getPassword(),auteur.getId());

            Date date = new Date();

            UserInfoResponse userInfoResponse = new UserInfoResponse();

            Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);

            if(con == null)
            {
                Connexion connexion = new Connexion();
                connexion.setUsername(username.toLowerCase());
                connexion.setToken(token);
                connexion.setDebutSession(date);
                connexion.setResultat("Connecté");
                connexion.setDateConnexion(date);
                connexion.setBug(false);
                Connexion connexion1 = connexionRepository.save(connexion);

                userInfoResponse = new UserInfoResponse(token,auteur,86400000,connexion1.getId());
            }
            else
            {
                userInfoResponse = new UserInfoResponse(token,auteur,86400000,con.getId());
            }

            return userInfoResponse;

        }
        else {
            Date date = new Date();
            Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(username.toLowerCase(),date);
            if(con == null)
            {
                Connexion connexion = new Connexion();
                connexion.setUsername(username.toLowerCase());
                connexion.setResultat("Mot de passe incorrect");
                connexion.setDateConnexion(date);
                connexionRepository.save(connexion);
            }

            return null;
        }
    }

    /**
     * Sign-up by phone, step two. The code counts as valid only when the SMS service answers 200
     * with exactly the message "Le code a été validé"; anything else returns "code invalide" and
     * saves nothing. On success the clear password on the incoming author is replaced by its
     * BCrypt hash, the country is fixed to "Sénégal", the email becomes the username plus the
     * fixed mail domain, and the account is flagged for replication.
     */
    public String VerifierSmsCodeEtSaveAuteur(Auteur auteur, String code) throws MessagingException, IOException {
        String authToken = smsService.getAuthToken().getToken();
        VerifCode verifCode = smsService.VerifSMSCode(auteur.getUsername(),code,authToken);
        if (verifCode.getCode() == 200 && verifCode.getMessage().equals("Le code a été validé")) {
            String Telephone = auteur.getUsername();
            // Inserts a separator after the first three characters, for example "123456789"
            // becomes "123|456789"; a username shorter than three characters makes substring throw
            // StringIndexOutOfBoundsException.
            Telephone = Telephone.substring(0, 3) + "|" + Telephone.substring(3);
            String pwd = bCryptPasswordEncoder.encode(auteur.getPassword());
            auteur.setPassword(pwd);
            auteur.setMonetisation("Non");
            auteur.setCreerpar("téléphone");
            String pwdcontrol = generateRandomString(15);
            auteur.setPasswordcontrole(pwdcontrol);
            auteur.setPasswordcontroleEncrypted(bCryptPasswordEncoder.encode(pwdcontrol));
            auteur.setBloquer(false);
            auteur.setMailenvoyer(false);
            auteur.setRole("ami");
            auteur.setTotalPointsCumules(0L);
            auteur.setPays("Sénégal");
            auteur.setTelephone(Telephone);
            auteur.setArepliquer(true);
            auteur.setAmodifierWP(false);
            auteur.setEmail(auteur.getUsername()+"@portal.example");
            Auteur auteur1 = auteurRepository.save(auteur);
            mailService.sendCreationCompteEmail(auteur1.getUsername());
            return "compte créé";
        }
        else {
            return "code invalide";
        }
    }

    /**
     * Creates an account directly, without SMS or mail verification. It returns null only when the
     * same username already exists with pays "Sénégal", then applies the same defaults as the SMS
     * path, except that creerpar, monetisation, email and totalPointsCumules keep whatever the
     * caller sent. RepliquerComptes adds the mail domain only for creerpar "téléphone", so the
     * caller's creerpar decides the WordPress email.
     */
    @Transactional
    public Auteur SaveAuteur(Auteur auteur) throws MessagingException, IOException {
        Boolean b = auteurRepository.existsByUsernameAndPays(auteur.getUsername(),"Sénégal");

        if(b) {
            return null;
        }
        else {
            String Telephone = auteur.getUsername();
            Telephone = Telephone.substring(0,3) + "|" + Telephone.substring(3);
            String pwd = bCryptPasswordEncoder.encode(auteur.getPassword());
            auteur.setPassword(pwd);
            auteur.setBloquer(false);
            auteur.setMailenvoyer(false);
            String pwdcontrol = generateRandomString(15);
            auteur.setPasswordcontrole(pwdcontrol);
            auteur.setPasswordcontroleEncrypted(bCryptPasswordEncoder.encode(pwdcontrol));
            auteur.setRole("ami");
            auteur.setPays("Sénégal");
            auteur.setTelephone(Telephone);
            auteur.setArepliquer(true);
            auteur.setAmodifierWP(false);
            Auteur auteur1 = auteurRepository.save(auteur);
            mailService.sendCreationCompteEmail(auteur1.getUsername());
            return auteur1;
        }

    }

    /**
     * Closes a session by setting finSession to now on the Connexion row whose id the login
     * methods returned. A non-numeric id throws NumberFormatException and an unknown one
     * NoSuchElementException from Optional.get; both reach the caller.
     */
    @Transactional
    public String Deconnexion(String id) throws ParseException {
        Connexion connexion = connexionRepository.findById(Long.valueOf(id)).get();
        connexion.setFinSession(new Date());
        connexionRepository.save(connexion);
        return "Déconnexion réussie";
    }

    /**
     * Sends the prepared profile update as a PUT to users/{id} on the given site, using the id
     * field that matches the constant; when that id is null the site has no user for this author
     * yet and no request is made. The SN case here mirrors the direct call in UpdateAuteursToWP.
     */
    public void ModifierCompteWP(SubdomainsPaysEnum subdomain, Auteur auteur,HttpEntity<CompteWP> requestEntity){
        switch (subdomain) {
            case SN:
                if (auteur.getWordpressID() != null) {


                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
                break;
            case CA:
                if (auteur.getCaWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getCaWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
                break;

            case BF:
                if (auteur.getBfWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getBfWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
                break;
            case BJ:
                if (auteur.getBjWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getBjWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
                break;
            case CD:
                if (auteur.getCdWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getCdWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
                break;
            case CG:
                if (auteur.getCgWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getCgWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }

                break;

            case CI:
                if (auteur.getCiWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getCiWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
                break;
            case CM:
                if (auteur.getCmWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getCmWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
                break;
            case FR:
                if (auteur.getFrWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getFrWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
                break;
            case GA:

                if (auteur.getGaWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getGaWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
                break;
            case GN:
                if (auteur.getGnWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getGnWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }

                break;
            case MG:
                if (auteur.getMgWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getMgWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }

                break;
            case ML:
                if (auteur.getMlWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getMlWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }

                break;
            case MR:
                if (auteur.getMrWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getMrWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }

                break;
            case NE:
                if (auteur.getNeWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getNeWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }

                break;
            case TG:
                if (auteur.getTgWordpressID() != null) {
                    String response = restTemplate.exchange(subdomain.getSubdomain() + "/wp-json/wp/v2/users/" + auteur.getTgWordpressID(), HttpMethod.PUT, requestEntity, String.class).getBody();
                }
                break;
            default:
                // Handle the case where the country is not found
                break;
        }
    }

    /**
     * UTF-8 byte length of the author's JSON, used as Content-Length by the update endpoints.
     */
    private long CalculateLength(Auteur auteur) throws JsonProcessingException{
        ObjectMapper mapper = new ObjectMapper();
        String jsonString = mapper.writeValueAsString(auteur);
        long contentLength = jsonString.getBytes(StandardCharsets.UTF_8).length;

        return contentLength;
    }

    /**
     * Copies the editable profile fields onto the stored author, flags it so UpdateAuteursToWP
     * pushes names and email to WordPress on its next run, and mails the new profile to the
     * username. An unknown id returns null.
     */
    @Transactional
    public ResponseEntity<Auteur> UpdateAuteur(Long id, Auteur newauteur) throws MessagingException, IOException {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent() ) {
            auteur.get().setPays(newauteur.getPays());
            // The country is applied first so these branches follow the new value: outside
            // "Sénégal" the telephone may change, in "Sénégal" the region and email change
            // instead.
            if(!auteur.get().getPays().equals("Sénégal") )
            {
                auteur.get().setTelephone(newauteur.getTelephone());
            }
            if(auteur.get().getPays().equals("Sénégal"))
            {
                auteur.get().setRegion(newauteur.getRegion());
                auteur.get().setEmail(newauteur.getEmail());
            }
            // The role in the request decides, so a switch to contributeur and a new slug can
            // arrive in the same request.
            if (newauteur.getRole().equals("contributeur")) {
                auteur.get().setSlug(newauteur.getSlug());
            }
            auteur.get().setFirst_name(newauteur.getFirst_name());
            auteur.get().setLast_name(newauteur.getLast_name());
            auteur.get().setName(newauteur.getName());
            auteur.get().setAdresse(newauteur.getAdresse());
            auteur.get().setCivilite(newauteur.getCivilite());
            auteur.get().setTypeCompte(newauteur.getTypeCompte());
            auteur.get().setFonction(newauteur.getFonction());
            auteur.get().setNumwhatsapp(newauteur.getNumwhatsapp());
            auteur.get().setCentresdinterets(newauteur.getCentresdinterets());
            auteur.get().setRole(newauteur.getRole());
            auteur.get().setEtreappeler(newauteur.getEtreappeler());
            auteur.get().setGroupesFacebook(newauteur.getGroupesFacebook());
            auteur.get().setGroupesWhatsapp(newauteur.getGroupesWhatsapp());
            auteur.get().setMessagesWhatsapp(newauteur.getMessagesWhatsapp());
            auteur.get().setPartagerliens(newauteur.getPartagerliens());
            auteur.get().setRecommandationdujour(newauteur.getRecommandationdujour());
            auteur.get().setAmodifierWP(true);

            Auteur auteur1 = auteurRepository.save(auteur.get());

            // The mail carries the values as saved, including the slug whether it was changed or
            // kept.
            mailService.sendProfilEmail(auteur1.getUsername(), auteur1.getCivilite(),auteur1.getFirst_name(),auteur1.getLast_name(),auteur1.getAdresse(),auteur1.getPays(),auteur1.getRegion(),auteur1.getTypeCompte(),auteur1.getSlug());

            HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(CalculateLength(auteur1));

                return ResponseEntity.ok().headers(headers).body(auteur1);

        }
        else{
            return null;
        }
    }

    /**
     * Changes the password after checking the old one against the stored hash; a wrong old
     * password or an unknown id returns null. The new password is stored only as a BCrypt hash.
     */
    public ResponseEntity<Auteur> Updatepwd(Long id, String oldpwd, String newpwd) throws JsonProcessingException {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()){

            boolean b = bCryptPasswordEncoder.matches(oldpwd,auteur.get().getPassword());

            if (!b){
                return null;
            }
            else {
                String pwd = bCryptPasswordEncoder.encode(newpwd);
                auteur.get().setPassword(pwd);
                Auteur auteur1 = auteurRepository.save(auteur.get());
                auteur1.setPassword("");

                ObjectMapper mapper = new ObjectMapper();
                String jsonString = mapper.writeValueAsString(auteur.get());
                long contentlength = jsonString.getBytes(StandardCharsets.UTF_8).length;

                HttpHeaders headers = new HttpHeaders();
                headers.setContentLength(contentlength);

                return ResponseEntity.ok().headers(headers).body(auteur.get());
            }

        }
        else {
            return null;
        }
    }
    /**
     * Starts a reset by SMS. The existence check includes blocked accounts, unlike the mail reset
     * in verifEmailAndSendResetPwdEmail.
     */
    @Transactional
    public String verifyUsernameAndSendResetSmSCode(String username) throws JsonProcessingException {
        Boolean auteurExists = verifierUsernameUniquement(username.toLowerCase(),"");
        if (!auteurExists){
            return "auteurNonExists";
        }
        return smsService.SendValidationCode(username);
    }

    /**
     * Returns true only after the new password's hash is saved. When both a token and a code are
     * given, the token is checked and the code ignored; with neither, or for an unknown number,
     * nothing changes and false is returned.
     */
    @Transactional
    public Boolean ResetPwd(String numero, String newpwd, String token, String code) {
        boolean b = false;
        Auteur auteur = auteurRepository.findByUsername(numero.toLowerCase());
        // the token of the reset mail, or the code sent by SMS, proves that the request comes from the account's owner
        boolean preuve = false;
        if (auteur != null && token != null) {
            preuve = verifResetPwdToken(token, numero);
        } else if (auteur != null && code != null) {
            VerifCode verifCode = smsService.VerifSMSCode(numero, code, null);
            preuve = verifCode.getCode() == 200 && verifCode.getMessage().equals("Le code a été validé");
        }
        if (preuve){
            String pwd = bCryptPasswordEncoder.encode(newpwd);
            auteur.setPassword(pwd);
            auteurRepository.save(auteur);
            b = true;
        }
        return b;
    }

    /**
     * Stores one identity document in rootIdentites under "piece-", the id, the upload timestamp
     * and an extension taken from the MIME subtype after the slash, for example "application/pdf"
     * gives "pdf"; the content type must contain a slash or indexing [1] throws. Files.copy
     * without options refuses an existing target, so a second upload for the same author within
     * the same second fails with FileAlreadyExistsException, rethrown as RuntimeException. An
     * unknown id returns null.
     */
    public Auteur UpdateIdentiteWihPiece(Long id,MultipartFile piece) {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if (auteur.isPresent()) {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            String dateString = format.format(new Date());
            try {

                String filename = "piece-" + auteur.get().getId() + "-" + dateString + "." + piece.getContentType().split("/")[1];

                    try (InputStream in = piece.getInputStream()) { Files.copy(in, this.rootIdentites.resolve(filename)); }

                    auteur.get().setPiece(filename);

                    Auteur auteur1 = auteurRepository.save(auteur.get());
                    auteur1.setPassword("");


                    return auteur1;

            } catch (IOException e) {
                throw new RuntimeException("Could not store the file . Error: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Same steps as UpdateIdentiteWihPiece for the second document, under the "autrepiece-" prefix
     * and the autrepiece field.
     */
    public Auteur UpdateIdentiteWihAutrePiece(Long id,MultipartFile autrepiece) {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if (auteur.isPresent()) {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            String dateString = format.format(new Date());
            try {

                String autrepiecefilename = "autrepiece-" + auteur.get().getId() + "-" + dateString + "." + autrepiece.getContentType().split("/")[1];


                    try (InputStream in = autrepiece.getInputStream()) { Files.copy(in, this.rootIdentites.resolve(autrepiecefilename)); }

                    auteur.get().setAutrepiece(autrepiecefilename);

                    Auteur auteur1 = auteurRepository.save(auteur.get());
                    auteur1.setPassword("");

                    return auteur1;

            } catch (IOException e) {
                throw new RuntimeException("Could not store the files . Error: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Stores both documents plus the document type and number in one save. Both names share one
     * timestamp; the first file is written before the second, so if the second copy fails the
     * first file stays on disk while the author row is not saved.
     */
    @Transactional
    public Auteur UpdateIdentiteWihPieceAndAutrePiece(Long id, MultipartFile piece, MultipartFile autrepiece, String typepiece, String numpiece) {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if (auteur.isPresent()) {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            String dateString = format.format(new Date());
            try {

                String piecefilename = "piece-" + auteur.get().getId() + "-" + dateString + "." + piece.getContentType().split("/")[1];
                String autrepiecefilename = "autrepiece-" + auteur.get().getId() + "-" + dateString + "." + autrepiece.getContentType().split("/")[1];

                try (InputStream in = piece.getInputStream()) { Files.copy(in, this.rootIdentites.resolve(piecefilename)); }
                try (InputStream in = autrepiece.getInputStream()) { Files.copy(in, this.rootIdentites.resolve(autrepiecefilename)); }

                auteur.get().setPiece(piecefilename);
                auteur.get().setAutrepiece(autrepiecefilename);
                auteur.get().setTypepiece(typepiece);
                auteur.get().setNumeropiece(numpiece);

                Auteur auteur1 = auteurRepository.save(auteur.get());

                return auteur1;

            } catch (IOException e) {
                throw new RuntimeException("Could not store the files . Error: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Blocks or unblocks an account; the login lookups, verifUsername and the mail reset only
     * match authors whose bloquer is false, so a blocked author can no longer log in or request a
     * reset by mail.
     */
    public Auteur Updatebloquer(Long id, Boolean etat) {
        Optional<Auteur> auteur = auteurRepository.findById(id);
        if(auteur.isPresent()){
            auteur.get().setBloquer(etat);
            return auteurRepository.save(auteur.get());
        }else {
            return null;
        }
    }

    /**
     * Sets the monetisation value as given, the sign-up paths using "Non", and returns the saved
     * author with its Content-Length; an unknown id returns null.
     */
    public ResponseEntity<Auteur> Updatemonetisation(Long id, String etat) throws JsonProcessingException {
        Optional<Auteur> auteur = auteurRepository.findById(id);

        if(auteur.isPresent()){

            auteur.get().setMonetisation(etat);
            Auteur auteur1 = auteurRepository.save(auteur.get());

            HttpHeaders headers = new HttpHeaders();
            headers.setContentLength(CalculateLength(auteur1));

            return ResponseEntity.ok().headers(headers).body(auteur1);
        }
        else {
            return null;
        }
    }

    /**
     * Deletes by id and returns a fixed confirmation text once deleteById returns.
     */
    public String DeleteAuteur(Long id){
        auteurRepository.deleteById(id);
        return "Auteur supprimé !";
    }

    /**
     * Removes every author row in one repository call.
     */
    public String DeleteAllAuteurs(){
        auteurRepository.deleteAll();
        return "Auteurs supprimés !";
    }
}
