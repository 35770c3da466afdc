package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.NotificationSms;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.NotificationSmsRepository;
import com.lanravio.webapi.services.NotificationSmsService;
import com.lanravio.webapi.services.SmsService;

import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.client.ExpectedCount;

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

    private NotificationSms notification(String numero, String nom, boolean envoyee) {
        NotificationSms n = new NotificationSms();
        n.setNumero(numero);
        n.setNomami(nom);
        n.setEstenvoyer(envoyee);
        return notificationSmsRepository.save(n);
    }

    @Test
    void selectsPhoneFriendsWithoutUsableEmail() {
        Auteur portal = ami("221770000001", "221770000001@portal.example", a -> {});
        Auteur vide = ami("221770000002", "", a -> {});
        ami("221770000003", "awa@gmail.com", a -> {});
        ami("33612345604", null, a -> {});
        ami("221770000005", null, a -> a.setNumwhatsapp("221770000005"));
        ami("221770000006", null, a -> a.setCreerpar("email"));
        ami("221770000007", null, a -> a.setCentresdinterets(List.of()));
        ami("221770000008", null, a -> a.setRole("auteur"));
        Auteur ancien = ami("221770000009", null, a -> {});
        jdbcTemplate.update("update auteur set date_creation='2024-02-01 10:00:00' where id=?", ancien.getId());

        notificationSmsService.SelectionnerNotificationsSms();

        assertThat(notificationSmsRepository.findAll())
                .extracting(NotificationSms::getAmiid, NotificationSms::getNumero, NotificationSms::getNomami, NotificationSms::getEstenvoyer)
                .containsExactlyInAnyOrder(
                        tuple(portal.getId(), "221770000001", "Prenom01", false),
                        tuple(vide.getId(), "221770000002", "Prenom02", false));
    }

    @Test
    void sendsUnsentNotificationsAndKeepsFailedOnesUnsent() {
        // the message rotates on every send of the shared SmsService; start from the configured one
        ReflectionTestUtils.setField(smsService, "numeromessage", 1);
        NotificationSms awa = notification("221770000001", "Awa", false);
        NotificationSms moussa = notification("221770000002", "Moussa", false);
        notification("221770000003", "Deja", true);
        server.expect(ExpectedCount.manyTimes(), requestTo("https://sms.tinsight.tech/auth2/get_token_auth/"))
                .andExpect(method(HttpMethod.POST))
                .andRespond(withSuccess("{\"token\":\"t\"}", MediaType.APPLICATION_JSON));
        server.expect(requestTo("https://sms.tinsight.tech/apiv2/sms/")).andExpect(jsonPath("$.number").value("221770000001"))
                .andExpect(r -> assertThat(r.getHeaders().getFirst("Authorization")).isEqualTo("Token t"))
                .andExpect(jsonPath("$.message").value("Bonjour Awa, plongez dans nos derniers articles! Connectez-vous pour accéder à du contenu exclusif"))
                .andRespond(withSuccess("{\"message\":\"success\",\"status\":\"sent\",\"sms_id\":\"7\",\"code\":200}", MediaType.APPLICATION_JSON));
        server.expect(requestTo("https://sms.tinsight.tech/apiv2/sms/")).andExpect(jsonPath("$.number").value("221770000002"))
                .andRespond(withSuccess("{\"message\":\"error\",\"status\":\"failed\",\"code\":400}", MediaType.APPLICATION_JSON));

        notificationSmsService.EnvoyerNotificationAmiSms();

        server.verify();
        NotificationSms envoyee = notificationSmsRepository.findById(awa.getId()).get();
        assertThat(envoyee).extracting(NotificationSms::getEstenvoyer, NotificationSms::getStatus, NotificationSms::getSms_id).containsExactly(true, "sent", "7");
        assertThat(envoyee.getDateenvoi()).isNotNull();
        assertThat(notificationSmsRepository.findById(moussa.getId()).get())
                .extracting(NotificationSms::getEstenvoyer, NotificationSms::getDateenvoi).containsExactly(false, null);
    }
}
