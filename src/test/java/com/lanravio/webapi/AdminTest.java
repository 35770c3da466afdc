/*
 * Exercises the admin API end to end through mockMvc: session listing and ending, article
 * moderation, author account management, signing in as an author, and the dashboard, statistics
 * and bug lists. Each test seeds rows through the repositories with the private helpers, calls the
 * endpoints, then checks both the JSON responses and the rows read back. WordPress calls are not
 * made for real: expectations are registered on server before the request or cron that triggers
 * them, and server.verify() checks they were all met. Thumbnail files written into the fixed
 * upload folder are recorded in written and deleted after each test.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.*;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.jayway.jsonpath.JsonPath;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.enumeration.SubdomainsPaysEnum;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.BugRepository;
import com.lanravio.webapi.repositories.ConnexionRepository;
import com.lanravio.webapi.security.jwt.JwtUtils;
import com.lanravio.webapi.services.AdminService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.web.client.match.MockRestRequestMatchers;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class AdminTest extends WebapiTest {

    private static final String ADMIN = "/api/speaky/Admin/";
    /**
     * Compares the Content-Length header with the number of bytes actually in the body, so it
     * checks bytes and not characters; a body holding "é" counts that character as two bytes in
     * UTF-8.
     */
    private static final ResultMatcher LENGTH = r -> assertThat(r.getResponse().getHeader(HttpHeaders.CONTENT_LENGTH))
            .isEqualTo(String.valueOf(r.getResponse().getContentAsByteArray().length));
    /**
     * The server reads thumbnails from this fixed folder, so the article helper must write real
     * files here for the image82 data URLs to be built.
     */
    private static final Path UPLOADS82 = Paths.get("/home/appuser/app.example/Uploads82");

    @Autowired
    private AuteurRepository auteurs;
    @Autowired
    private ArticleRepository articles;
    @Autowired
    private ConnexionRepository connexions;
    @Autowired
    private BugRepository bugs;
    @Autowired
    private AdminService adminService;
    @Autowired
    private BCryptPasswordEncoder encoder;
    @Autowired
    private JwtUtils jwtUtils;

    /**
     * Paths written by the article helper during one test; removeFiles empties the folder of
     * exactly these and nothing else.
     */
    private final List<Path> written = new ArrayList<>();

    @AfterEach
    void removeFiles() {
        // The boolean result of delete is ignored, so a file that is already gone does not fail
        // the test.
        written.forEach(p -> p.toFile().delete());
    }

    @Test
    void listsSessionsAndEndsOne() throws Exception {
        Connexion ancienne = connexion("u1", 2);
        connexion("u2", 1);

        // u2 connected 1 hour ago and u1 2 hours ago, so contains("u2", "u1") asserts the newest
        // session comes first.
        mockMvc.perform(get(ADMIN + "connexion")).andExpect(jsonPath("$[*].username", contains("u2", "u1"))).andExpect(LENGTH);
        mockMvc.perform(post(ADMIN + "deconnexion").param("idconnexion", "" + ancienne.getId()))
                .andExpect(content().string("Déconnexion réussie"));

        // Ending a session is expected to set its end time instead of removing the row, which is
        // why findById still finds it.
        assertThat(connexions.findById(ancienne.getId()).get().getFinSession()).isNotNull();
    }

    @Test
    void moderatesArticlesAndTheCronsSetTheirPostsStatus() throws Exception {
        Auteur auteur = auteur("redac", "contributeur");
        Article enLigne = article(auteur, "Validé (en ligne)", SubdomainsPaysEnum.SN, 11);
        Article enCours = article(auteur, "Validation en cours", SubdomainsPaysEnum.CI, 12);
        article(auteur, "Brouillon", SubdomainsPaysEnum.SN, 13);
        List<Long> ids = List.of(enLigne.getId(), enCours.getId());

        // The Brouillon article is left out, so only the online and pending articles are
        // moderated; each entry pairs the article, with its content blanked and its thumbnail as a
        // data URL, with its author.
        mockMvc.perform(get(ADMIN + "articles"))
                .andExpect(jsonPath("$[*].article.id", containsInAnyOrder(enLigne.getId().intValue(), enCours.getId().intValue())))
                .andExpect(jsonPath("$[*].article.image82", hasItem(thumbnail(enLigne))))
                .andExpect(jsonPath("$[*].article.contenu", everyItem(is(""))))
                .andExpect(jsonPath("$[*].auteur.username", everyItem(is("redac")))).andExpect(LENGTH);

        // The first two expectations are met by DeactivateArticlesInWP, which sets both posts to
        // pending; the last two by ReactivateArticlesInWP, which restores the online post (11) to
        // publish and the pending one (12) to draft.
        expectWpStatus(SubdomainsPaysEnum.SN, 11, "pending", "APP_PASSWORD_SN");
        expectWpStatus(SubdomainsPaysEnum.CI, 12, "pending", "APP_PASSWORD_CI");
        expectWpStatus(SubdomainsPaysEnum.SN, 11, "publish", "APP_PASSWORD_SN");
        expectWpStatus(SubdomainsPaysEnum.CI, 12, "draft", "APP_PASSWORD_CI");

        mockMvc.perform(put(ADMIN + "desactiverarticle").param("id", "" + enLigne.getId()));
        mockMvc.perform(json(put(ADMIN + "desactiverarticles"), "[" + enCours.getId() + "]"));
        // Deactivation moves each article to Rejeté, keeps the former status in lastStatus for
        // reactivation, and raises adesactiver so the cron picks it up; the single-id and list
        // endpoints give the same result.
        assertThat(articles.findAllById(ids)).extracting(Article::getStatus, Article::getLastStatus, Article::getAdesactiver)
                .containsExactlyInAnyOrder(tuple("Rejeté", "Validé (en ligne)", true), tuple("Rejeté", "Validation en cours", true));
        adminService.DeactivateArticlesInWP();
        // The cron lowers adesactiver after pushing the status, so a second run would not call
        // WordPress again for these posts.
        assertThat(articles.findAllById(ids)).extracting(Article::getAdesactiver).containsOnly(false);

        mockMvc.perform(put(ADMIN + "reactiverarticle").param("id", "" + enLigne.getId()));
        mockMvc.perform(json(put(ADMIN + "reactiverarticles"), "[" + enCours.getId() + "]"));
        adminService.ReactivateArticlesInWP();

        server.verify();
        // Reactivation brings back each status saved in lastStatus and the cron lowers areactiver.
        assertThat(articles.findAllById(ids)).extracting(Article::getStatus, Article::getAreactiver)
                .containsExactlyInAnyOrder(tuple("Validé (en ligne)", false), tuple("Validation en cours", false));
    }

    @Test
    void managesAuthorAccounts() throws Exception {
        Auteur redac = auteur("redac", "contributeur");
        auteur("chef", "admin");

        // Both passwords come back as empty strings, so hashes are never sent to the client.
        mockMvc.perform(get(ADMIN + "auteurs")).andExpect(jsonPath("$[*].password", contains("", ""))).andExpect(LENGTH);

        server.expect(requestTo("https://sn.blog.example/wp-json/wp/v2/users")).andExpect(method(HttpMethod.POST))
                .andExpect(MockRestRequestMatchers.jsonPath("$.username").value("nouveau"))
                .andExpect(MockRestRequestMatchers.jsonPath("$.password").value("pw"))
                .andExpect(MockRestRequestMatchers.jsonPath("$.email").value(endsWith("-n@mail.example")))
                .andRespond(withSuccess("{\"id\":57,\"username\":\"nouveau\"}", MediaType.APPLICATION_JSON));
        String json = "{\"username\":\"nouveau\",\"password\":\"pw\",\"email\":\"n@mail.example\",\"role\":\"contributeur\"}";
        mockMvc.perform(json(post(ADMIN + "auteur"), json));
        // Posting the same username again gives an empty body, and because only one request was
        // expected, verify at 174 also proves the duplicate never reached WordPress.
        mockMvc.perform(json(post(ADMIN + "auteur"), json)).andExpect(content().string(""));
        server.verify();
        Auteur nouveau = auteurs.findByUsername("nouveau");
        assertThat(nouveau).extracting(Auteur::getWordpressID, Auteur::getPays, Auteur::getBloquer).containsExactly(57L, "Sénégal", false);
        // The stored password is the BCrypt hash of "pw" and not the plain text.
        assertThat(encoder.matches("pw", nouveau.getPassword())).isTrue();

        String id = "" + redac.getId();
        mockMvc.perform(put(ADMIN + "pwdauteur").param("id", id).param("newpwd", "neuf"));
        assertThat(encoder.matches("neuf", auteurs.findById(redac.getId()).get().getPassword())).isTrue();

        List<Long> ids = List.of(redac.getId(), nouveau.getId());
        mockMvc.perform(put(ADMIN + "bloquerauteur").param("id", id));
        // Only redac is blocked, so the single-id endpoint touches just the given author.
        assertThat(auteurs.findAllById(ids)).extracting(Auteur::getBloquer).containsExactlyInAnyOrder(true, false);
        mockMvc.perform(put(ADMIN + "reactiverauteur").param("id", id));
        assertThat(auteurs.findAllById(ids)).extracting(Auteur::getBloquer).containsOnly(false);
        // List.toString gives "[id1, id2]", which is also a valid JSON array body for the batch
        // endpoints.
        mockMvc.perform(json(put(ADMIN + "bloquerauteurs"), ids.toString()));
        assertThat(auteurs.findAllById(ids)).extracting(Auteur::getBloquer).containsOnly(true);
        mockMvc.perform(json(put(ADMIN + "reactiverauteurs"), ids.toString()));
        assertThat(auteurs.findAllById(ids)).extracting(Auteur::getBloquer).containsOnly(false);

        // chef, the admin, is absent from the list, while redac's passwordcontrole is the
        // "ctl-redac" set by the auteur helper.
        mockMvc.perform(get(ADMIN + "getAllAuteurPwdDtos"))
                .andExpect(jsonPath("$[*].username", containsInAnyOrder("redac", "nouveau")))
                .andExpect(jsonPath("$[?(@.username == 'redac')].passwordcontrole", contains("ctl-redac"))).andExpect(LENGTH);
    }

    @Test
    void adminSignsInToAnAuthorsAccount() throws Exception {
        Auteur redac = auteur("redac", "contributeur");

        // The account password is "secret" and "x" is sent, yet sign-in succeeds: the admin route
        // opens the account without checking the author's password.
        String body = mockMvc.perform(post(ADMIN + "SeConnecterAuCompteAuteur").param("username", "redac").param("pwd", "x"))
                .andExpect(jsonPath("$.auteur.id").value(redac.getId().intValue())).andReturn().getResponse().getContentAsString();
        String token = JsonPath.read(body, "$.token");
        Number idconnexion = JsonPath.read(body, "$.idconnexion");
        // The token's subject is the author's username, and the connexion row stores that same
        // token with the result "Connecté".
        assertThat(jwtUtils.getUserNameFromJwtToken(token)).isEqualTo("redac");
        assertThat(connexions.findById(idconnexion.longValue()).get())
                .extracting(Connexion::getUsername, Connexion::getToken, Connexion::getResultat).containsExactly("redac", token, "Connecté");

        // An unknown username gives an empty body instead of an error status.
        mockMvc.perform(post(ADMIN + "SeConnecterAuCompteAuteur").param("username", "inconnu").param("pwd", "x"))
                .andExpect(content().string(""));
    }

    @Test
    void givesDashboardStatisticsAndBugs() throws Exception {
        Auteur auteur = auteur("redac", "contributeur");
        Article enLigne = article(auteur, "Validé (en ligne)", SubdomainsPaysEnum.SN, 11);
        article(auteur, "Brouillon", SubdomainsPaysEnum.SN, 12);
        // Bug i is dated i hours back, so url1 is newer than url2, and the bugs endpoint is
        // expected to list newest first.
        for (int i = 1; i <= 2; i++) {
            Bugs bug = new Bugs();
            bug.setUrlerreur("/api/momar/url" + i);
            bug.setDatebug(heuresAvant(i));
            bugs.save(bug);
        }
        // The creation date is read back from the database because it is set on save, then
        // formatted the way the dashboard is expected to render it.
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(articles.findById(enLigne.getId()).get().getDateCreation());

        mockMvc.perform(get(ADMIN + "dashboard"))
                .andExpect(jsonPath("$[*].status", containsInAnyOrder("Validé (en ligne)", "Brouillon")))
                .andExpect(jsonPath("$[*].date", hasItem(date))).andExpect(LENGTH);
        // Only the online article appears in the statistics, with its content blanked and its
        // thumbnail inlined.
        mockMvc.perform(get(ADMIN + "statistiques"))
                .andExpect(jsonPath("$[*].id", contains(enLigne.getId().intValue())))
                .andExpect(jsonPath("$[0].image82").value(thumbnail(enLigne)))
                .andExpect(jsonPath("$[0].contenu").value("")).andExpect(LENGTH);
        mockMvc.perform(get(ADMIN + "bugs")).andExpect(jsonPath("$[*].urlerreur", contains("/api/momar/url1", "/api/momar/url2"))).andExpect(LENGTH);
    }

    /**
     * Each author gets the password "secret" and a passwordcontrole of "ctl-" plus the username,
     * which later assertions rely on.
     */
    private Auteur auteur(String username, String role) {
        Auteur a = new Auteur();
        a.setUsername(username);
        a.setPassword(encoder.encode("secret"));
        a.setPasswordcontrole("ctl-" + username);
        a.setRole(role);
        a.setBloquer(false);
        return auteurs.save(a);
    }

    private Article article(Auteur auteur, String status, SubdomainsPaysEnum site, long wordpressID) throws Exception {
        // System.nanoTime makes the file name unique within the run, and the file holds its own
        // path as bytes so that each thumbnail has distinct content.
        Path thumb = UPLOADS82.resolve("adm-" + System.nanoTime() + ".jpeg");
        // Files.write returns the path it wrote, so the file is recorded for deletion in the same
        // step.
        written.add(Files.write(thumb, thumb.toString().getBytes()));
        Article a = new Article();
        a.setAuteurID(auteur.getId());
        a.setContenu("Texte");
        a.setStatus(status);
        a.setSousdomaine(site.getSubdomain());
        a.setWordpressID(wordpressID);
        a.setImage82(thumb.getFileName().toString());
        return articles.save(a);
    }

    /**
     * Sets only the username and the connection time, leaving the end of the session empty, so the
     * session counts as open.
     */
    private Connexion connexion(String username, int heures) {
        Connexion c = new Connexion();
        c.setUsername(username);
        c.setDateConnexion(heuresAvant(heures));
        return connexions.save(c);
    }

    private void expectWpStatus(SubdomainsPaysEnum site, long wordpressID, String status, String password) {
        // The URL is the site's subdomain followed by the post path, and the Authorization header
        // is HTTP Basic built from "wp-user:" plus the site's password.
        server.expect(requestTo(site.getSubdomain() + "/wp-json/wp/v2/posts/" + wordpressID)).andExpect(method(HttpMethod.PUT))
                .andExpect(header(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString(("wp-user:" + password).getBytes())))
                .andExpect(MockRestRequestMatchers.jsonPath("$.status").value(status))
                .andRespond(withSuccess("{}", MediaType.APPLICATION_JSON));
    }

    private static Date heuresAvant(int heures) {
        // The long literal keeps the product in long arithmetic; 2 hours gives 7,200,000 ms.
        return new Date(System.currentTimeMillis() - heures * 3_600_000L);
    }

    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(body);
    }

    private static String thumbnail(Article a) throws Exception {
        // Builds the same data URL the server is expected to return for the thumbnail, from the
        // bytes of the file on disk.
        return "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(UPLOADS82.resolve(a.getImage82())));
    }
}
