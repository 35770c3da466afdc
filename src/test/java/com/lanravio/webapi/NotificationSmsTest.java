/*
 * Checks the SMS notification flow against a mocked SMS gateway. The selection step turns
 * qualifying phone-registered friends into unsent notification rows, each with a numeric link
 * parameter and an expiry date. The send step obtains a gateway token, posts one SMS per unsent
 * row and records the gateway's answer on that row. The direct-connection endpoint then takes a
 * link parameter and returns a JWT for the friend it points to. Each test resets the services'
 * counters through reflection, because the counters live in shared beans and carry over from
 * earlier tests.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.jayway.jsonpath.JsonPath;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.entities.NotificationSms;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ConnexionRepository;
import com.lanravio.webapi.repositories.NotificationSmsRepository;
import com.lanravio.webapi.security.jwt.JwtUtils;
import com.lanravio.webapi.services.NotificationSmsService;
import com.lanravio.webapi.services.SmsService;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.servlet.ResultActions;

class NotificationSmsTest extends WebapiTest {

    @Autowired
    private NotificationSmsService notificationSmsService;
    @Autowired
    private SmsService smsService;
    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private NotificationSmsRepository notificationSmsRepository;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private ConnexionRepository connexionRepository;
    @Autowired
    private JwtUtils jwtUtils;

    /**
     * Builds and saves a friend that meets every selection condition: role "ami", created by phone
     * and one interest. The consumer changes one property before the save, so each test can break
     * a single condition. The first name is "Prenom" plus the username's last two characters, so
     * "221770000001" gives "Prenom01". The username needs at least two characters or substring
     * throws.
     */
    private Auteur ami(String username, String email, Consumer<Auteur> change) {
        Auteur a = new Auteur();
        a.setUsername(username);
        a.setEmail(email);
        a.setFirst_name("Prenom" + username.substring(username.length() - 2));
        a.setRole("ami");
        a.setCreerpar("téléphone");
        a.setCentresdinterets(List.of("Sport"));
        change.accept(a);
        return auteurRepository.save(a);
    }

    /**
     * Saves a bare notification row holding only the number, the friend's name and the sent flag;
     * the test sets the link parameter or expiry itself when it needs them.
     */
    private NotificationSms notification(String numero, String nom, boolean envoyee) {
        NotificationSms n = new NotificationSms();
        n.setNumero(numero);
        n.setNomami(nom);
        n.setEstenvoyer(envoyee);
        return notificationSmsRepository.save(n);
    }

    @Test
    void smsLinkFromTheCronsSignsTheFriendIn() throws Exception {
        // the message rotates and param counts on in the shared services; start from the configured values
        ReflectionTestUtils.setField(smsService, "numeromessage", 1);
        // With the counter at 1, the first generated link parameter is "1". The expected message
        // URL and the later sign-in with parameter "1" both rely on this.
        ReflectionTestUtils.setField(notificationSmsService, "param", 1L);
        // A null email makes this friend eligible for a phone notification.
        ami("221770000001", null, a -> {});
        // The token endpoint may be hit any number of times and always answers "t". The SMS
        // expectation below then requires the header "Token t", which shows the token is passed
        // through.
        server.expect(ExpectedCount.manyTimes(), requestTo("https://sms.tinsight.tech/auth2/get_token_auth/"))
                .andRespond(withSuccess("{\"token\":\"t\"}", MediaType.APPLICATION_JSON));
        // Exactly one SMS is expected. It checks the number, the header and the full text, whose
        // greeting uses "Prenom01" and whose link ends in the parameter "1".
        server.expect(requestTo("https://sms.tinsight.tech/apiv2/sms/")).andExpect(jsonPath("$.number").value("221770000001"))
                .andExpect(r -> assertThat(r.getHeaders().getFirst("Authorization")).isEqualTo("Token t"))
                .andExpect(jsonPath("$.message").value("Bonjour Prenom01, plongez dans nos derniers articles! Connectez-vous pour accéder à du contenu exclusif"
                        + "\nhttps://dev.app.example/connexion-directe/1"))
                .andRespond(withSuccess("{\"message\":\"success\",\"status\":\"sent\",\"sms_id\":\"7\",\"code\":200}", MediaType.APPLICATION_JSON));

        // Selection must run first, because it creates the unsent row that the send step then
        // picks up.
        notificationSmsService.SelectionnerNotificationsSms();
        notificationSmsService.EnvoyerNotificationAmiSms();

        // Fails if the single expected SMS was never posted.
        server.verify();
        String reponse = connecter("1").andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        String token = JsonPath.read(reponse, "$.token");
        assertThat((String) JsonPath.read(reponse, "$.auteur.username")).isEqualTo("221770000001");
        assertThat(jwtUtils.getUserNameFromJwtToken(token)).isEqualTo("221770000001");
        // containsExactly also shows that the sign-in wrote exactly one Connexion row, holding the
        // same token the endpoint returned.
        assertThat(connexionRepository.findAll()).extracting(Connexion::getResultat, Connexion::getToken).containsExactly(tuple("Connecté", token));

        // A parameter with no notification row gives an empty body instead of a token.
        connecter("2").andExpect(content().string(""));
        NotificationSms lien = notificationSmsRepository.findByParametrelien("1");
        // Moving the expiry one minute into the past makes the same parameter that just worked
        // return an empty body, so the endpoint checks the expiry date.
        lien.setDateexpiration(new Date(System.currentTimeMillis() - 60_000));
        notificationSmsRepository.save(lien);
        connecter("1").andExpect(content().string(""));
    }

    @Test
    void selectsPhoneFriendsWithoutUsableEmail() {
        // The test expects an address like this one to count as having no usable email, so this
        // friend is selected.
        Auteur portal = ami("221770000001", "221770000001@portal.example", a -> {});
        // An empty string is treated like a missing email and is selected.
        Auteur vide = ami("221770000002", "", a -> {});
        // A real address excludes the friend.
        ami("221770000003", "awa@gmail.com", a -> {});
        // Differs from a selected friend only because the number does not start with 221, and it
        // is expected to be skipped.
        ami("33612345604", null, a -> {});
        // A WhatsApp number excludes the friend.
        ami("221770000005", null, a -> a.setNumwhatsapp("221770000005"));
        // Each of these three friends breaks a single condition (created by email, no interests,
        // role "auteur"), and none is expected among the new rows.
        ami("221770000006", null, a -> a.setCreerpar("email"));
        ami("221770000007", null, a -> a.setCentresdinterets(List.of()));
        ami("221770000008", null, a -> a.setRole("auteur"));
        Auteur ancien = ami("221770000009", null, a -> {});
        // The creation date is rewritten through SQL to an old timestamp, and the test expects
        // such an old account to be excluded.
        jdbcTemplate.update("update auteur set date_creation='2024-02-01 10:00:00' where id=?", ancien.getId());
        // param 1 is taken: the links continue after the last row's 7
        ReflectionTestUtils.setField(notificationSmsService, "param", 1L);
        // Both seeded rows are marked sent, so they never show up among the unsent rows checked
        // below. They are saved first to get ids, and then updated with their parameters.
        NotificationSms un = notification("221770000011", "Un", true);
        un.setParametrelien("1");
        NotificationSms sept = notification("221770000017", "Sept", true);
        sept.setParametrelien("7");
        notificationSmsRepository.saveAll(List.of(un, sept));
        // Tomorrow at this moment, used with a one-minute margin on each side for the expiry
        // check.
        long demain = System.currentTimeMillis() + 24 * 3600_000L;

        notificationSmsService.SelectionnerNotificationsSms();

        // Only rows made by this selection are unsent, because the seeded ones are already sent.
        List<NotificationSms> nouvelles = notificationSmsRepository.findByEstenvoyer(false);
        // Only the two friends without a usable email qualify. Their parameters continue from the
        // highest existing one, 7, giving 8 and 9. The number is the username and the stored name
        // is the first name.
        assertThat(nouvelles)
                .extracting(NotificationSms::getAmiid, NotificationSms::getNumero, NotificationSms::getNomami, NotificationSms::getParametrelien)
                .containsExactlyInAnyOrder(
                        tuple(portal.getId(), "221770000001", "Prenom01", "8"),
                        tuple(vide.getId(), "221770000002", "Prenom02", "9"));
        // Each new link expires about one day after selection.
        assertThat(nouvelles).allSatisfy(n -> assertThat(n.getDateexpiration().getTime()).isBetween(demain - 60_000, demain + 60_000));
    }

    @Test
    void sendsUnsentNotificationsAndKeepsFailedOnesUnsent() {
        // Two unsent rows and one sent row. The sent row has no SMS expectation, so sending it
        // would fail the test.
        NotificationSms awa = notification("221770000001", "Awa", false);
        NotificationSms moussa = notification("221770000002", "Moussa", false);
        notification("221770000003", "Deja", true);
        server.expect(ExpectedCount.manyTimes(), requestTo("https://sms.tinsight.tech/auth2/get_token_auth/"))
                .andExpect(method(HttpMethod.POST))
                .andRespond(withSuccess("{\"token\":\"t\"}", MediaType.APPLICATION_JSON));
        // The gateway accepts the first number with sms_id "7" and answers the second with a
        // "failed" status.
        server.expect(requestTo("https://sms.tinsight.tech/apiv2/sms/")).andExpect(jsonPath("$.number").value("221770000001"))
                .andRespond(withSuccess("{\"message\":\"success\",\"status\":\"sent\",\"sms_id\":\"7\",\"code\":200}", MediaType.APPLICATION_JSON));
        server.expect(requestTo("https://sms.tinsight.tech/apiv2/sms/")).andExpect(jsonPath("$.number").value("221770000002"))
                .andRespond(withSuccess("{\"message\":\"error\",\"status\":\"failed\",\"code\":400}", MediaType.APPLICATION_JSON));

        notificationSmsService.EnvoyerNotificationAmiSms();

        server.verify();
        NotificationSms envoyee = notificationSmsRepository.findById(awa.getId()).get();
        // On success, the row is marked sent and keeps the gateway's status and sms_id, and a send
        // date is set.
        assertThat(envoyee).extracting(NotificationSms::getEstenvoyer, NotificationSms::getStatus, NotificationSms::getSms_id).containsExactly(true, "sent", "7");
        assertThat(envoyee.getDateenvoi()).isNotNull();
        // A failed send leaves the row unsent with no send date.
        assertThat(notificationSmsRepository.findById(moussa.getId()).get())
                .extracting(NotificationSms::getEstenvoyer, NotificationSms::getDateenvoi).containsExactly(false, null);
    }

    /**
     * Posts the link parameter as a request parameter to the direct-connection endpoint. The
     * caller checks the body, which holds a token and the author on success and is empty
     * otherwise.
     */
    private ResultActions connecter(String parametrelien) throws Exception {
        return mockMvc.perform(post("/api/momar/NotificationSms/ConnecterDirectementAuteur").param("parametrelien", parametrelien));
    }
}
