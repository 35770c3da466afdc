/*
 * Prepares, sends and redeems SMS login links for authors reachable only by phone. A daily job
 * selects matching authors and saves one unsent notification each, carrying a unique numeric
 * parametrelien and a 24-hour expiry. A second job runs shortly after, sends every unsent
 * notification through SmsService and records the provider status on success.
 * ConnecterDirectementAuteur turns a still-valid parametrelien into an authenticated session, a
 * JWT and a Connexion record. The counter field param carries the next link value between runs,
 * and both jobs report failures through BugsCronService instead of throwing.
 */
package com.lanravio.webapi.services;

import com.lanravio.webapi.LesDTOs.NotificationSmsStatus;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.entities.NotificationSms;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ConnexionRepository;
import com.lanravio.webapi.repositories.NotificationSmsRepository;
import com.lanravio.webapi.response.UserInfoResponse;
import com.lanravio.webapi.security.jwt.JwtUtils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NotificationSmsService {
    @Autowired
    private NotificationSmsRepository notificationSmsRepository;

    @Autowired
    private AuteurRepository auteurRepository;

    @Autowired
    private SmsService smsService;

    @Autowired
    private BugsCronService bugsCronService;

    /**
     * Starting value for parametrelien, read from configuration. The service overwrites it as
     * links are issued, so after startup it holds the next value to try, kept in memory only.
     */
    @Value("${parametre.lien.sms}")
    private Long param;

    @Autowired
    AuthenticationManager authenticationManager;

    @Autowired
    JwtUtils jwtUtils;

    @Autowired
    private ConnexionRepository connexionRepository;

    @Autowired
    private UserDetailsService userDetailsService;

    @Transactional
    @Scheduled(cron = "10 26 11 * * *", zone = "GMT")
    public void SelectionnerNotificationsSms() {
        try {
            // detsination de la partie sms : les auteurs avec numeros de telephones
            LocalDateTime currentDate = LocalDateTime.now(ZoneId.of("GMT"));
            // The lower bound passed to findAmiSms is a fixed calendar day at midnight GMT, built
            // from the current time with every field but the nanoseconds replaced.
            LocalDateTime datedebut = currentDate.withYear(2024).withMonth(2).withDayOfMonth(10).withHour(0)
                    .withMinute(0).withSecond(0);
            Date datededebut = Date.from(datedebut.atZone(ZoneId.of("GMT")).toInstant());

            List<Auteur> amisSms = auteurRepository.findAmiSms(datededebut);

            if (!amisSms.isEmpty()) {
                // seuls les identifiants commençant par 221 et sans email exploitable sont gardés
                amisSms = amisSms.stream()
                        .filter(a -> ((a.getUsername().startsWith("221")) && (a.getEmail() == null
                                || a.getEmail().equals("") || a.getEmail().endsWith("@portal.example"))))
                        .collect(Collectors.toList());
                // The filter can empty the list, so it is checked again before any rows are built.
                if (!amisSms.isEmpty()) {
                    List<NotificationSms> notificationSmsList = new ArrayList<>();
                    // preparation de la liste pour enregistrement
                    for (Auteur ami : amisSms) {
                        NotificationSms notificationSms = new NotificationSms();
                        notificationSms.setAmiid(ami.getId());
                        notificationSms.setEstenvoyer(false);
                        notificationSms.setNomami(ami.getFirst_name());
                        notificationSms.setNumero(ami.getUsername());
                        // parametrelien unique : une valeur deja enregistree fait repartir param apres la derniere ligne
                        if (notificationSmsRepository.findByParametrelien(param.toString()) != null) {
                            // The jump is taken from the row with the highest id. For example, if
                            // param 500 is already used and the last row holds 742, this author
                            // gets 743 and param becomes 744. Only saved rows are checked, and a
                            // non-numeric last value throws NumberFormatException, ending the run
                            // with nothing saved.
                            param = Long.valueOf(notificationSmsRepository.findFirstByOrderByIdDesc().getParametrelien()) + 1;
                        }
                        notificationSms.setParametrelien(param.toString());
                        // Expiry is 24 hours after the job's start time;
                        // ConnecterDirectementAuteur compares against it.
                        notificationSms.setDateexpiration(Date.from(currentDate.plusHours(24).atZone(ZoneId.of("GMT")).toInstant()));
                        param = param + 1;
                        notificationSmsList.add(notificationSms);
                    }
                    // Rows are written in one call after the loop, so an exception while building
                    // them leaves none saved, though param keeps any increments already made.
                    notificationSmsRepository.saveAll(notificationSmsList);
                }
            }
        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron de sélection des notifications sms pour compte ami sans email",
                    e.getMessage());
        }
    }

    @Transactional
    @Scheduled(cron = "20 27 11 * * *", zone = "GMT")
    public void EnvoyerNotificationAmiSms() {
        try {
            // Every unsent row is taken, including those left from earlier runs, so a send that
            // did not succeed is tried again on the next run.
            List<NotificationSms> notificationSmsList = notificationSmsRepository.findByEstenvoyer(false);
            if (!notificationSmsList.isEmpty()) {
                // An exception from any send reaches the catch before saveAll, so no status
                // gathered earlier in the same run is stored.
                for (NotificationSms notificationSms : notificationSmsList) {
                    NotificationSmsStatus notificationSmsStatus = smsService.SendNotificationAmi(
                            notificationSms.getNumero(), notificationSms.getNomami(), notificationSms.getParametrelien());

                    // Only a message of success with code 200 marks the row sent and stores the
                    // provider's status and sms id; any other reply leaves estenvoyer false. A
                    // null message throws here.
                    if (notificationSmsStatus.getMessage().equals("success") &&
                            notificationSmsStatus.getCode().equals(200L)) {
                        notificationSms.setStatus(notificationSmsStatus.getStatus());
                        notificationSms.setSms_id(notificationSmsStatus.getSms_id());
                        notificationSms.setDateenvoi(new Date());
                        notificationSms.setEstenvoyer(true);
                    }
                }
                // enregistrement du status
                notificationSmsRepository.saveAll(notificationSmsList);
            }
        } catch (Exception e) {
            System.out.println("----------------------------------------------------");
            System.out.println("Message du bug");
            System.out.println(e.getMessage());
            System.out.println("----------------------------------------------------");
            bugsCronService.SaveBugCron("Cron d'envoi des notifications sms pour compte ami sans email",
                    e.getMessage());
        }
    }

    public void VerifierStatusNotification() {

    }

    // connexion directe via le lien sms
    @Transactional
    public UserInfoResponse ConnecterDirectementAuteur(String parametrelien) {
        // Current time, used to accept only notifications whose dateexpiration is at or after now.
        LocalDateTime now = LocalDateTime.now(ZoneId.of("GMT"));
        Date currentDate = Date.from(now.atZone(ZoneId.of("GMT")).toInstant());

        NotificationSms notificationSms = notificationSmsRepository
                .findByParametrelienAndDateexpirationGreaterThanEqual(parametrelien,  currentDate);
        // Null tells the caller the link is unknown or expired.
        if (notificationSms == null) {
            return null;
        } else {
            // get() throws NoSuchElementException if the author row no longer exists.
            Auteur auteur = auteurRepository.findById(notificationSms.getAmiid()).get();

            UserDetails userDetails = userDetailsService.loadUserByUsername(auteur.getUsername());

            // Authentication is built from the loaded user with no credentials checked; holding a
            // valid link is what grants the session. The notification row is left unchanged, so
            // the same link keeps working until it expires.
            UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(userDetails,
                    null,
                    userDetails.getAuthorities());
            SecurityContextHolder.getContext().setAuthentication(authentication);
            // JwtUtils builds the token from the user details' username and password and the
            // author id.
            String token = jwtUtils.generateTokenFromUsername(userDetails.getUsername(), userDetails.getPassword(),
                    auteur.getId());

            Date date = new Date();
            UserInfoResponse userInfoResponse = new UserInfoResponse();

            // An existing Connexion is reused only when one matches the lowercased username and
            // this exact Date; otherwise a new row is saved with its session start, result and bug
            // flag set.
            Connexion con = connexionRepository.findFirstByUsernameAndDateConnexion(auteur.getUsername().toLowerCase(),
                    date);
            if (con == null) {
                Connexion connexion = new Connexion();
                connexion.setUsername(auteur.getUsername().toLowerCase());
                connexion.setToken(token);
                connexion.setDebutSession(date);
                connexion.setResultat("Connecté");
                connexion.setDateConnexion(date);
                connexion.setBug(false);
                // Enregistrement de la connexion de l'auteur
                Connexion connexion1 = connexionRepository.save(connexion);
                // The constant 86400000 is passed unchanged into the response, together with the
                // token and the connexion id.
                userInfoResponse = new UserInfoResponse(token, auteur, 86400000, connexion1.getId());
            } else {
                userInfoResponse = new UserInfoResponse(token, auteur, 86400000, con.getId());
            }
            return userInfoResponse;
        }
    }
}
