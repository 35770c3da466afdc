/*
 * Drives the account crons of AuteurService by hand and checks what they send to the WordPress
 * user endpoints and what they write back. Each test saves Auteur rows, queues the expected HTTP
 * calls on the mock server from the base class, runs one service method, then verifies the server
 * and reads state back through the repositories or raw JDBC. The expected emails embed the stored
 * creation date, so a row must be saved before its expectations are built.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.enumeration.SubdomainsPaysEnum;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.BugRepository;
import com.lanravio.webapi.services.AuteurService;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.web.client.ExpectedCount;

class WordPressCronsTest extends WebapiTest {

    /**
     * Credentials differ by site: the first enum constant must be called with SN_AUTH, every other
     * site with AUTRES_AUTH, as the loop below checks through i == 0.
     */
    private static final String SN_AUTH = "Basic " + Base64.getEncoder().encodeToString("WP_USER:WP_APP_PASSWORD".getBytes());
    private static final String AUTRES_AUTH = "Basic " + Base64.getEncoder().encodeToString("WP_USER:WP_APP_PASSWORD_CI".getBytes());

    @Autowired
    private AuteurService auteurService;
    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private BugRepository bugRepository;
    @Autowired
    private BCryptPasswordEncoder encoder;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Builds an unsaved row with the role "ami", a fixed hash as password and both cron flags off,
     * so only what a test sets on it marks it for a cron.
     */
    private static Auteur auteur(String username) {
        Auteur a = new Auteur();
        a.setUsername(username);
        a.setPays("Sénégal");
        a.setPassword("$2a$10$hash");
        a.setRole("ami");
        a.setArepliquer(false);
        a.setAmodifierWP(false);
        return a;
    }

    /**
     * Formats the creation date as dd/MM/yyyy from the row as stored, because the expected emails
     * take the form PL-<date>-<username>.
     */
    private String jour(Auteur a) {
        return new SimpleDateFormat("dd/MM/yyyy").format(auteurRepository.findById(a.getId()).get().getDateCreation());
    }

    @Test
    void replicatesFlaggedAccountsOnEverySite() {
        Auteur a = auteur("221770000001");
        a.setCreerpar("téléphone");
        a.setArepliquer(true);
        a = auteurRepository.save(a);
        // This second row is not flagged; any request made for it would find no expectation and
        // fail the test.
        auteurRepository.save(auteur("u2"));
        SubdomainsPaysEnum[] sites = SubdomainsPaysEnum.values();
        // One POST per site, each answered with its own id 100 + i, so the third constant gets 102
        // and each column can be told apart.
        for (int i = 0; i < sites.length; i++) {
            server.expect(ExpectedCount.once(), requestTo(sites[i].getSubdomain() + "/wp-json/wp/v2/users"))
                    .andExpect(method(HttpMethod.POST))
                    .andExpect(header("Authorization", i == 0 ? SN_AUTH : AUTRES_AUTH))
                    .andExpect(jsonPath("$.email").value("PL-" + jour(a) + "-221770000001@portal.example"))
                    .andExpect(jsonPath("$.username").value("221770000001"))
                    .andExpect(jsonPath("$.password").value("$2a$10$hash"))
                    .andRespond(withSuccess("{\"id\":" + (100 + i) + "}", MediaType.APPLICATION_JSON));
        }

        auteurService.RepliquerComptes();

        server.verify();
        // Raw JDBC checks the real column names: the first site maps to wordpressid and the others
        // to the lower-cased constant name plus _wordpressid.
        Map<String, Object> row = jdbc.queryForMap("select * from auteur where id=?", a.getId());
        for (int i = 0; i < sites.length; i++) {
            String colonne = i == 0 ? "wordpressid" : sites[i].name().toLowerCase() + "_wordpressid";
            assertThat(row.get(colonne)).as(colonne).isEqualTo(100L + i);
        }
        // Success on every site clears the flag and records no bug.
        assertThat(row.get("arepliquer")).isEqualTo(false);
        assertThat(bugRepository.count()).isZero();
    }

    @Test
    void failedReplicationIsRecordedAndTheNextRunAsksOnlyTheMissingSites() {
        // no creation source, as POST /Auteur leaves it
        Auteur a = auteur("awa@mail.example");
        a.setArepliquer(true);
        a = auteurRepository.save(a);
        // The first site answers with id 5 and the second fails with a server error; no request is
        // expected after the failure.
        server.expect(requestTo("https://sn.portal.example/wp-json/wp/v2/users"))
                .andExpect(jsonPath("$.email").value("PL-" + jour(a) + "-awa@mail.example"))
                .andRespond(withSuccess("{\"id\":5}", MediaType.APPLICATION_JSON));
        server.expect(requestTo("https://ca.portal.example/wp-json/wp/v2/users")).andRespond(withServerError());

        auteurService.RepliquerComptes();

        server.verify();
        // The flag stays set, the id from the site that succeeded is kept, and exactly one bug row
        // names the replication cron.
        assertThat(auteurRepository.findById(a.getId()).get()).extracting(Auteur::getArepliquer, Auteur::getWordpressID).containsExactly(true, 5L);
        assertThat(bugRepository.findAll()).extracting(Bugs::getUrlerreur)
                .containsExactly("Cron de réplication des comptes vers les back offices Wordpress");

        // Clears the first run's expectations so the retry is checked alone.
        server.reset();
        SubdomainsPaysEnum[] sites = SubdomainsPaysEnum.values();
        // The loop starts at 1: the first site already holds id 5 and must not be asked again, and
        // the second site's id becomes 101.
        for (int i = 1; i < sites.length; i++) {
            server.expect(ExpectedCount.once(), requestTo(sites[i].getSubdomain() + "/wp-json/wp/v2/users"))
                    .andRespond(withSuccess("{\"id\":" + (100 + i) + "}", MediaType.APPLICATION_JSON));
        }

        auteurService.RepliquerComptes();

        server.verify();
        assertThat(auteurRepository.findById(a.getId()).get())
                .extracting(Auteur::getArepliquer, Auteur::getWordpressID, Auteur::getCaWordpressID).containsExactly(false, 5L, 101L);
    }

    @Test
    void updatesTheUserOnTheAccountsOwnSiteOnly() {
        // A Senegal account with the update flag is updated on the Senegal site under its
        // wordpressID 11, even though it also holds a CI id.
        Auteur sn = auteur("221770000003");
        sn.setEmail("221770000003@portal.example");
        sn.setFirst_name("Awa");
        sn.setWordpressID(11L);
        sn.setCiWordpressID(99L);
        sn.setAmodifierWP(true);
        sn = auteurRepository.save(sn);
        // A Côte d'Ivoire account is updated on the CI site under its ciWordpressID 22, not its
        // wordpressID 12, with the CI credentials.
        Auteur ci = auteur("kofi@mail.example");
        ci.setPays("Côte d'Ivoire");
        ci.setEmail("kofi@mail.example");
        ci.setWordpressID(12L);
        ci.setCiWordpressID(22L);
        ci.setAmodifierWP(true);
        ci = auteurRepository.save(ci);
        // The update flag stays false here, so no PUT may be sent for user 13.
        Auteur autre = auteur("221770000004");
        autre.setWordpressID(13L);
        auteurRepository.save(autre);
        server.expect(ExpectedCount.once(), requestTo("https://sn.portal.example/wp-json/wp/v2/users/11"))
                .andExpect(method(HttpMethod.PUT))
                .andExpect(header("Authorization", SN_AUTH))
                .andExpect(jsonPath("$.email").value("PL-" + jour(sn) + "-221770000003@portal.example"))
                .andExpect(jsonPath("$.first_name").value("Awa"))
                .andRespond(withSuccess());
        server.expect(ExpectedCount.once(), requestTo("https://ci.portal.example/wp-json/wp/v2/users/22"))
                .andExpect(method(HttpMethod.PUT))
                .andExpect(header("Authorization", AUTRES_AUTH))
                .andExpect(jsonPath("$.email").value("PL-" + jour(ci) + "-kofi@mail.example"))
                .andRespond(withSuccess());

        auteurService.UpdateAuteursToWP();

        server.verify();
        // Both flagged rows have their flag cleared after the successful PUTs.
        assertThat(auteurRepository.findByAmodifierWP(true)).isEmpty();
        assertThat(bugRepository.count()).isZero();
    }

    @Test
    void newControlPasswordForEveryoneButTheAdmin() {
        // The admin's control password and encrypted form must come out untouched.
        Auteur admin = auteur("admin@mail.example");
        admin.setRole("admin");
        admin.setPasswordcontrole("adminpc");
        admin.setPasswordcontroleEncrypted("enc");
        admin = auteurRepository.save(admin);
        Auteur ami = auteurRepository.save(auteur("u5"));
        Auteur contributeur = auteur("u6");
        contributeur.setRole("contributeur");
        contributeur = auteurRepository.save(contributeur);

        auteurService.genererPasswordControle();

        // Each non-admin row gets a 15-character control password whose stored BCrypt form matches
        // it.
        for (Long id : new Long[]{ami.getId(), contributeur.getId()}) {
            Auteur a = auteurRepository.findById(id).get();
            assertThat(a.getPasswordcontrole()).hasSize(15);
            assertThat(encoder.matches(a.getPasswordcontrole(), a.getPasswordcontroleEncrypted())).isTrue();
        }
        assertThat(auteurRepository.findById(admin.getId()).get())
                .extracting(Auteur::getPasswordcontrole, Auteur::getPasswordcontroleEncrypted).containsExactly("adminpc", "enc");
    }
}
