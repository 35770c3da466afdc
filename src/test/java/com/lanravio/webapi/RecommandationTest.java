/*
 * Drives the recommendation service end to end through its HTTP endpoints, its scheduled
 * selection, send and relaunch methods, and the database, using the inherited mockMvc, mock REST
 * server and greenMail. Each test seeds friends and rows with the ami and reco helpers and scripts
 * the news site's categories and posts endpoints with answer. It then runs a request or service
 * method and reads the rows back through the repositories. Clicks are checked for points
 * accounting, selections for which post each friend gets, sends for which rows become mail, and
 * relaunches for which friends are served again. Some tests rewrite date_creation through
 * JdbcTemplate or change the default time zone, restoring the zone afterwards.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;
import com.lanravio.webapi.services.RecommandationService;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.client.RequestMatcher;

class RecommandationTest extends WebapiTest {

    /**
     * Posts endpoint of the scripted news site; the matchers below tell requests apart by the
     * categories, after and per_page values in its query string.
     */
    private static final String POSTS = "https://news.example/wp-json/wp/v2/posts";

    @Autowired
    private RecommandationService recommandationService;
    @Autowired
    private RecommandationRepository recommandationRepository;
    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private PointsAmiRepository pointsAmiRepository;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void addListReadAndDelayNextClick() throws Exception {
        // The body holds only link and title; the author id and account in the answer are not in
        // the body.
        mockMvc.perform(post("/api/momar/Recommandation/new").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"lienarticle\":\"https://news.example/sport/match/\",\"titrearticle\":\"Défaite à domicile\"}"))
                .andExpect(jsonPath("$.auteurid").value(11))
                .andExpect(jsonPath("$.compte").value("lecteur@mail.example"));
        Recommandation saved = recommandationRepository.findAll().get(0);
        // The stored recommendation link replaces the news host with localhost:4300 and appends
        // the row's parametre, so the expected value is built from the saved row.
        assertThat(saved.getLienrecommandation()).isEqualTo("http://localhost:4300/sport/match/" + saved.getParametre());
        assertThat(saved.getEstcliquer()).isFalse();

        mockMvc.perform(get("/api/momar/Recommandation/all")).andExpect(jsonPath("$[0].titrearticle").value("Défaite à domicile"));
        MockHttpServletResponse res = mockMvc.perform(post("/api/momar/Recommandation/auteur").param("id", "11"))
                .andExpect(jsonPath("$[0].lienrecommandation").value(saved.getLienrecommandation()))
                .andReturn().getResponse();
        // The declared content length must equal the body's byte count, which is larger than its
        // character count once accented text is UTF-8 encoded.
        assertThat(res.getContentLength()).isEqualTo(res.getContentAsByteArray().length);

        // Marking by parametre answers the plain string lu and flips estcliquer to true.
        mockMvc.perform(put("/api/momar/Recommandation/update").param("parametre", saved.getParametre().toString()))
                .andExpect(content().string("lu"));
        assertThat(recommandationRepository.findById(saved.getId()).get().getEstcliquer()).isTrue();

        Auteur ami = ami("Awa", "awa@mail.example", "Sport");
        mockMvc.perform(put("/api/momar/Recommandation/dateavantprochainclic").param("amiID", ami.getId().toString()))
                .andExpect(jsonPath("$.id").value(ami.getId()));
        // The next-click date is expected about 119 seconds ahead, with 5 seconds of tolerance for
        // the time the test takes.
        assertThat(auteurRepository.findById(ami.getId()).get().getDateavantprochainclic())
                .isCloseTo(new Date(System.currentTimeMillis() + 119_000), 5_000);
    }

    @Test
    void clicksEarnTwoPointsOnceEach() throws Exception {
        Auteur ami = ami("Awa", "awa@mail.example", "Sport");
        // Seeds this month's points row so the clicks add to existing counts instead of creating a
        // row.
        PointsAmi p = new PointsAmi();
        p.setAmiId(ami.getId());
        p.setMois(mois());
        p.setNbPointsMois(4L);
        p.setNbArticlesLus(2L);
        p.setNbPointsArticlesLus(4L);
        pointsAmiRepository.save(p);
        Recommandation r1 = reco(ami, "Sport", 501, "email", false);
        Recommandation r2 = reco(ami, "Sport", 502, "email", false);

        // The status endpoint takes dates as dd/MM/yyyy HH:mm:ss; one minute back keeps the click
        // in the past, and whole seconds let the stored date be compared exactly with the parsed
        // string.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String quand = sdf.format(new Date(System.currentTimeMillis() - 60_000));
        String clics = "[" + clic(r1, quand) + "," + clic(r1, quand) + "," + clic(r2, quand) + "]";
        mockMvc.perform(post("/api/momar/Recommandation/update/status").contentType(MediaType.APPLICATION_JSON).content(clics))
                .andExpect(content().string("Mises à jour effectuées avec succès."));

        Recommandation lu = recommandationRepository.findById(r1.getId()).get();
        assertThat(lu.getEstcliquer()).isTrue();
        // The stored click time is the one sent in the body, not the moment of the request.
        assertThat(lu.getDateClick().getTime()).isEqualTo(sdf.parse(quand).getTime());
        assertThat(recommandationRepository.findById(r2.getId()).get().getEstcliquer()).isTrue();
        PointsAmi points = pointsAmiRepository.findByMoisAndAmiId(mois(), ami.getId());
        assertThat(points.getNbPointsMois()).isEqualTo(8L);
        assertThat(points.getNbArticlesLus()).isEqualTo(4L);
        assertThat(points.getNbPointsArticlesLus()).isEqualTo(8L);
        assertThat(auteurRepository.findById(ami.getId()).get().getTotalPointsCumules()).isEqualTo(14L);
    }

    @Test
    void clickRulesUnknownRowsAndFirstPointsOfTheMonth() throws Exception {
        // An unknown parametre answers non lu, and an unknown author id gives an empty body.
        mockMvc.perform(put("/api/momar/Recommandation/update").param("parametre", "999")).andExpect(content().string("non lu"));
        mockMvc.perform(post("/api/momar/Recommandation/auteur").param("id", "999")).andExpect(content().string(""));

        Auteur ami = ami("Awa", "awa@mail.example", "Sport");
        // Stored as already clicked, so its click below must earn nothing.
        Recommandation dejaLu = reco(ami, "Sport", 601, "email", false);
        dejaLu.setEstcliquer(true);
        recommandationRepository.save(dejaLu);
        Recommandation r = reco(ami, "Sport", 602, "email", false);
        String quand = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        // Only the quoted parametre changes to 603, since the link holds 602 unquoted; this click
        // pairs r's link with a parametre that belongs to no row.
        String autreParametre = clic(r, quand).replace("\"602\"", "\"603\"");
        mockMvc.perform(post("/api/momar/Recommandation/update/status").contentType(MediaType.APPLICATION_JSON)
                .content("[" + clic(dejaLu, quand) + "," + autreParametre + "]"));
        // Neither click counted: r stays unread, no points row exists and the total stays at the
        // seeded 10.
        assertThat(recommandationRepository.findById(r.getId()).get().getEstcliquer()).isFalse();
        assertThat(pointsAmiRepository.findAll()).isEmpty();
        assertThat(auteurRepository.findById(ami.getId()).get().getTotalPointsCumules()).isEqualTo(10L);

        // A valid click on r now counts, creating this month's points row.
        mockMvc.perform(post("/api/momar/Recommandation/update/status").contentType(MediaType.APPLICATION_JSON)
                .content("[" + clic(r, quand) + "]"));
        assertThat(pointsAmiRepository.findByMoisAndAmiId(mois(), ami.getId()).getNbPointsMois()).isEqualTo(2L);
        // the month's first click adds to the points of the months before
        assertThat(auteurRepository.findById(ami.getId()).get().getTotalPointsCumules()).isEqualTo(12L);
    }

    @Test
    void meteoSelectionTakesAPostLaterThanTheReferenceHour() {
        Auteur awa = ami("Awa", "awa@mail.example", "Météo");
        Auteur bintou = ami("Bintou", "bintou@news.example", "Météo", "Sport");
        // The row's account drops the pipe from this number, giving 221770000002.
        bintou.setNumwhatsapp("22177|0000002");
        bintou.setMessagesWhatsapp(true);
        auteurRepository.save(bintou);
        ami("Cheikh", "cheikh@mail.example", "Sport");
        // The reference is 20:00 UTC on the date three hours back: at 01:00 UTC that is 22:00 the
        // day before, so the reference is 20:00 that previous day.
        LocalDateTime reference = LocalDateTime.now(ZoneOffset.UTC).minusHours(3).withHour(20).withMinute(0).withSecond(0).withNano(0);

        // A post one minute before the reference must yield no row.
        answerMeteo(reference.minusMinutes(1));
        recommandationService.SelectionnerArticleMétéo1();
        assertThat(recommandationRepository.findAll()).isEmpty();

        // Clears the first expectations so only the later post is served next.
        server.reset();
        answerMeteo(reference.plusMinutes(1));
        recommandationService.SelectionnerArticleMétéo1();
        List<Recommandation> rows = recommandationRepository.findAll();
        // Cheikh, interested only in Sport, gets no row.
        assertThat(rows).extracting(Recommandation::getAuteurid, Recommandation::getCompte, Recommandation::getEstenvoyerpar)
                .containsExactlyInAnyOrder(tuple(awa.getId(), "awa@mail.example", "email"),
                        tuple(bintou.getId(), "221770000002", "WhatsApp"));
        for (Recommandation r : rows) {
            assertThat(r.getLienrecommandation()).isEqualTo("https://links.example/?p=meteo-du-soir/" + r.getParametre());
            assertThat(r.getCategoriearticle()).isEqualTo("Météo");
            assertThat(r.getTitrearticle()).isEqualTo("Météo du soir");
            assertThat(r.getEstenvoyer()).isFalse();
        }
    }

    @Test
    void firstWaveSelectsTheNewestPostOfTheFriendsCategories() {
        Auteur awa = ami("Awa", "awa@mail.example", "Météo", "Sport");
        answer(requestTo(startsWith("https://news.example/wp-json/wp/v2/categories")), categories());
        // Posts are requested for Sport (id 4) alone, though Awa also follows Météo, and only
        // after 17:00 of the previous UTC day; of the two posts, 3 and 1 hours old, the newer one
        // is chosen.
        answer(requestTo(allOf(startsWith(POSTS), containsString("categories=4&"),
                        containsString("after=" + LocalDateTime.now(ZoneOffset.UTC).toLocalDate().minusDays(1) + "T17:00:00"))),
                "[" + article("sport/ancien", "Ancien", 3, 4) + "," + article("sport/nouveau", "L&rsquo;équipe gagne", 1, 4) + "]");

        recommandationService.SelectionnerPremierEnvoi();

        Recommandation r = recommandationRepository.findAll().get(0);
        assertThat(recommandationRepository.count()).isEqualTo(1);
        assertThat(r.getAuteurid()).isEqualTo(awa.getId());
        assertThat(r.getLienarticle()).isEqualTo("https://news.example/sport/nouveau/");
        assertThat(r.getLienrecommandation()).isEqualTo("https://links.example/?p=sport/nouveau/" + r.getParametre());
        // The &rsquo; entity of the rendered title is stored as a plain apostrophe.
        assertThat(r.getTitrearticle()).isEqualTo("L'équipe gagne");
        assertThat(r.getCategoriearticle()).isEqualTo("Sport");
        assertThat(r.getCompte()).isEqualTo("awa@mail.example");
        assertThat(r.getEstenvoyerpar()).isEqualTo("email");
        assertThat(r.getEstenvoyer()).isFalse();
        // Fails unless each scripted endpoint was called at least once, as manyTimes requires.
        server.verify();
    }

    @Test
    void firstWavePrefersHoroscopeAndSkipsPostsAlreadyRecommended() {
        Auteur hawa = ami("Hawa", "hawa@mail.example", "Sport", "Horoscope");
        Auteur dame = ami("Dame", "dame@mail.example", "Sport");
        // A sent row with sport/nouveau's link marks that post as already recommended to Dame.
        Recommandation deja = reco(dame, "Sport", 701, "email", true);
        deja.setLienarticle("https://news.example/sport/nouveau/");
        recommandationRepository.save(deja);
        answer(requestTo(startsWith("https://news.example/wp-json/wp/v2/categories")), categories());
        // A friend with both interests is served from one query over categories 4 and 5; the
        // Sport-only query serves Dame.
        answer(requestTo(allOf(startsWith(POSTS), containsString("categories=4,5&"))),
                "[" + article("sport/nouveau", "Nouveau", 1, 4) + "," + article("horoscope/jour", "Horoscope", 2, 5) + "]");
        answer(requestTo(allOf(startsWith(POSTS), containsString("categories=4&"))),
                "[" + article("sport/nouveau", "Nouveau", 1, 4) + "," + article("sport/ancien", "Ancien", 3, 4) + "]");

        recommandationService.SelectionnerPremierEnvoi();

        Recommandation h = recommandationRepository.findFirstByLienarticleAndAuteuridOrderByDateCreationDesc("https://news.example/horoscope/jour/", hawa.getId());
        assertThat(h.getCategoriearticle()).isEqualTo("Horoscope");
        assertThat(recommandationRepository.findByAuteuridOrderByEstcliquerAscDateCreationDesc(hawa.getId())).hasSize(1);
        assertThat(recommandationRepository.findByAuteuridOrderByEstcliquerAscDateCreationDesc(dame.getId()))
                .extracting(Recommandation::getLienarticle)
                .containsExactlyInAnyOrder("https://news.example/sport/nouveau/", "https://news.example/sport/ancien/");
    }

    @Test
    void firstSendMailsEachUnsentEmailRow() throws Exception {
        Auteur awa = ami("Awa", "awa@mail.example", "Sport");
        Recommandation mail = reco(awa, "Sport", 801, "email", false);
        Recommandation whatsapp = reco(awa, "Sport", 802, "WhatsApp", false);
        reco(awa, "Sport", 803, "email", true);

        recommandationService.EnvoyerPremierEnvoi();

        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertThat(messages).hasSize(1);
        // The subject greets the friend by first name and numbers this send 1.
        assertThat(messages[0].getSubject()).isEqualTo("Awa, ouvre ce message recommandation 1 du jour");
        assertThat(messages[0].getAllRecipients()[0].toString()).isEqualTo("awa@mail.example");
        assertThat(texte(messages[0].getContent())).contains("<a href='" + mail.getLienrecommandation() + "' >Article 801</a>");
        Recommandation envoyee = recommandationRepository.findById(mail.getId()).get();
        assertThat(envoyee.getEstenvoyer()).isTrue();
        // The mailed row is flagged as sent and dated now, within 5 seconds.
        assertThat(envoyee.getDateenvoi()).isCloseTo(new Date(), 5_000);
        // The WhatsApp row is not flagged, since this send mails only email rows.
        assertThat(recommandationRepository.findById(whatsapp.getId()).get().getEstenvoyer()).isFalse();
    }

    @Test
    void meteoSendMailsOnlyMeteoRows() throws Exception {
        Auteur awa = ami("Awa", "awa@mail.example", "Sport", "Météo");
        Recommandation meteo = reco(awa, "Météo", 901, "email", false);
        Recommandation sport = reco(awa, "Sport", 902, "email", false);

        recommandationService.EnvoyerArticleMétéo1();

        assertThat(greenMail.getReceivedMessages()).extracting(MimeMessage::getSubject)
                .containsExactly("Awa, ouvre ce message recommandation 6 du jour");
        assertThat(recommandationRepository.findById(meteo.getId()).get().getEstenvoyer()).isTrue();
        assertThat(recommandationRepository.findById(sport.getId()).get().getEstenvoyer()).isFalse();
    }

    @Test
    void relaunchesOfWavesThreeToFiveServeFriendsWithNoRowSinceTheirWave() {
        TimeZone zone = TimeZone.getDefault();
        // Chooses an offset that makes local time read 20:xx: at 03 UTC h is 17, over 14, so the
        // offset is -7 and local time is 20:00 the day before; at 10 UTC the offset is +10.
        // Offsets stay within -9 to +14, inside the ±18 hour limit.
        int h = 20 - LocalDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(h > 14 ? h - 24 : h)));
        try {
            LocalDateTime today = LocalDateTime.now();
            Auteur servi = ami("Awa", "awa@mail.example", "Sport");
            Auteur matin = ami("Bintou", "bintou@mail.example", "Sport");
            // A sent row at 16:50 today marks Awa as already served.
            setCreation(reco(servi, "Sport", 1001, "email", true), today.withHour(16).withMinute(50));
            Recommandation vague2 = reco(matin, "Sport", 1002, "email", true);
            vague2.setLienarticle("https://news.example/sport/a0/");
            // Bintou's row at 09:00 carries link a0, so a0 counts as already recommended to her.
            setCreation(recommandationRepository.save(vague2), today.withHour(9).withMinute(0));
            answer(requestTo(startsWith("https://news.example/wp-json/wp/v2/categories")), categories());
            // Posts a1, a2 and a3 are 1 to 3 hours old and a0 is 4 hours old, so newest-first
            // order is a1, a2, a3.
            answer(requestTo(allOf(startsWith(POSTS), containsString("categories=4&"))), "[" + article("sport/a1", "A1", 1, 4) + ","
                    + article("sport/a2", "A2", 2, 4) + "," + article("sport/a3", "A3", 3, 4) + "," + article("sport/a0", "A0", 4, 4) + "]");

            List<Runnable> relances = List.of(recommandationService::RelancerSelectionnerTroisiemeEnvoi,
                    recommandationService::RelancerSelectionnerQuatriemeEnvoi, recommandationService::RelancerSelectionnerCinquiemeEnvoi);
            // Relaunch i+3 must add a(i+1), because each earlier pick is now one of Bintou's rows
            // and is skipped.
            for (int i = 0; i < 3; i++) {
                relances.get(i).run();
                assertThat(recommandationRepository.findByAuteuridOrderByEstcliquerAscDateCreationDesc(matin.getId()))
                        .extracting(Recommandation::getLienarticle).as("relaunch %d", i + 3).contains("https://news.example/sport/a" + (i + 1) + "/");
                // Moves every Bintou row back to 09:00, so the next relaunch still finds no row of
                // hers since its wave.
                jdbc.update("update recommandation set date_creation=? where auteurid=?", gmt(today.withHour(9).withMinute(0)), matin.getId());
            }
            // Keeps only the a0 row and dates it 14:00, so the extra fifth relaunch must offer a1
            // again.
            jdbc.update("delete from recommandation where auteurid=? and id<>?", matin.getId(), vague2.getId());
            jdbc.update("update recommandation set date_creation=? where auteurid=?", gmt(today.withHour(14).withMinute(0)), matin.getId());
            recommandationService.RelancerEncoreSelectionnerCinquiemeEnvoi();
            assertThat(recommandationRepository.findByAuteuridOrderByEstcliquerAscDateCreationDesc(matin.getId()))
                    .extracting(Recommandation::getLienarticle).as("17:05 relaunch").contains("https://news.example/sport/a1/");
            // Awa still has only her seeded row.
            assertThat(recommandationRepository.findByAuteuridOrderByEstcliquerAscDateCreationDesc(servi.getId())).hasSize(1);
        } finally {
            // Restores the default zone so later tests run in the usual one.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void relaunchesReselectEveryFriendWhenTheirWaveLeftNoRowAtAll() {
        Auteur awa = ami("Awa", "awa@mail.example", "Sport");
        answer(requestTo(startsWith("https://news.example/wp-json/wp/v2/categories")), categories());
        answer(requestTo(allOf(startsWith(POSTS), containsString("categories=4&"))),
                "[" + article("sport/a1", "A1", 1, 4) + "," + article("sport/a2", "A2", 2, 4) + "]");

        List<Runnable> relances = List.of(recommandationService::RelancerSelectionnerPremierEnvoi, recommandationService::RelancerSelectionnerSecondEnvoi,
                recommandationService::RelancerSelectionnerTroisiemeEnvoi, recommandationService::RelancerSelectionnerQuatriemeEnvoi,
                recommandationService::RelancerSelectionnerCinquiemeEnvoi);
        for (int i = 0; i < relances.size(); i++) {
            relances.get(i).run();
            assertThat(recommandationRepository.findByAuteuridOrderByEstcliquerAscDateCreationDesc(awa.getId())).as("relaunch %d", i + 1).isNotEmpty();
            recommandationRepository.deleteAll();
        }
    }

    /**
     * Saves a friend with role ami, first name reused as username, 10 cumulated points and a
     * mutable interests list.
     */
    private Auteur ami(String prenom, String email, String... interets) {
        Auteur a = new Auteur();
        a.setUsername(prenom);
        a.setFirst_name(prenom);
        a.setEmail(email);
        a.setRole("ami");
        a.setTotalPointsCumules(10L);
        a.setCentresdinterets(new ArrayList<>(Arrays.asList(interets)));
        return auteurRepository.save(a);
    }

    /**
     * Saves an unclicked row; WhatsApp rows get a fixed number as account, and both links and the
     * title embed parametre so rows can be told apart.
     */
    private Recommandation reco(Auteur ami, String categorie, long parametre, String par, boolean envoyee) {
        Recommandation r = new Recommandation();
        r.setAuteurid(ami.getId());
        r.setNomami(ami.getFirst_name());
        r.setCompte(par.equals("email") ? ami.getEmail() : "221770000001");
        r.setEstenvoyerpar(par);
        r.setCategoriearticle(categorie);
        r.setParametre(parametre);
        r.setLienarticle("https://news.example/article-" + parametre + "/");
        r.setLienrecommandation("https://links.example/?p=article-" + parametre + "/" + parametre);
        r.setTitrearticle("Article " + parametre);
        r.setEstcliquer(false);
        r.setEstenvoyer(envoyee);
        return recommandationRepository.save(r);
    }

    /**
     * Sets date_creation with SQL, outside the entity, storing the wall clock as GMT.
     */
    private void setCreation(Recommandation r, LocalDateTime quand) {
        jdbc.update("update recommandation set date_creation=? where id=?", gmt(quand), r.getId());
    }

    // the relaunches read the local wall clock as GMT
    private static Timestamp gmt(LocalDateTime quand) {
        return Timestamp.from(quand.atZone(ZoneOffset.UTC).toInstant());
    }

    /**
     * Builds one click object for the status endpoint, with parametre sent as a JSON string.
     */
    private static String clic(Recommandation r, String date) {
        return "{\"lienrecommandation\":\"" + r.getLienrecommandation() + "\",\"parametre\":\"" + r.getParametre() + "\",\"dateClick\":\"" + date + "\"}";
    }

    /**
     * Month key of the points rows: French full month name and year of the current date.
     */
    private static String mois() {
        return new SimpleDateFormat("MMMM yyyy", new Locale("fr")).format(new Date());
    }

    /**
     * Scripts a GET answer that may be served any number of times, though verify needs at least
     * one call.
     */
    private void answer(RequestMatcher url, String json) {
        server.expect(ExpectedCount.manyTimes(), url).andExpect(method(HttpMethod.GET)).andRespond(withSuccess(json, MediaType.APPLICATION_JSON));
    }

    /**
     * Serves one Météo post (category 3, one per page) dated at the given local time, written
     * without a zone.
     */
    private void answerMeteo(LocalDateTime date) {
        answer(requestTo(startsWith("https://news.example/wp-json/wp/v2/categories")), categories());
        answer(requestTo(allOf(startsWith(POSTS), containsString("categories=3&"), containsString("per_page=1"))),
                "[{\"link\":\"https://news.example/meteo-du-soir/\",\"title\":{\"rendered\":\"Météo du soir\"},\"date\":\""
                        + date.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + "\"}]");
    }

    /**
     * Category ids the matchers rely on: 3 Météo, 4 Sport, 5 Horoscope.
     */
    private static String categories() {
        return "[{\"id\":3,\"name\":\"Météo\"},{\"id\":4,\"name\":\"Sport\"},{\"id\":5,\"name\":\"Horoscope\"}]";
    }

    /**
     * A post under the news host dated heures hours before now in UTC, to the second, with one
     * category id; a smaller heures gives a newer post.
     */
    private static String article(String chemin, String titre, int heures, long categorie) {
        String date = LocalDateTime.now(ZoneOffset.UTC).minusHours(heures).withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        return "{\"link\":\"https://news.example/" + chemin + "/\",\"title\":{\"rendered\":\"" + titre + "\"},\"date\":\"" + date
                + "\",\"categories\":[" + categorie + "]}";
    }
}
