/*
 * Exercises the author profile endpoints: reading, listing and updating a profile, uploading
 * identity documents, changing flags, deleting authors, the contributor and friend dashboards, and
 * the first-developer lookup. Profile updates send a notification mail, which the test counts in
 * the in-memory mail server. Uploaded identity files are written under a fixed directory, and
 * after each test they are deleted using the file names stored on each author. Dates and month
 * labels are computed relative to today, so the assertions hold whenever the tests run.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.Recommandation;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

class ProfilTest extends WebapiTest {

    private static final String A = "/api/momar/Auteur/";
    /**
     * MockMvc multipart requests are built as POST; this switches them to PUT so they reach the
     * PUT-mapped upload endpoints.
     */
    private static final RequestPostProcessor PUT = r -> {
        r.setMethod("PUT");
        return r;
    };
    /**
     * The directory where the upload endpoints write identity files, named by the values stored in
     * the piece fields.
     */
    private static final Path IDENTITES = Path.of("/home/appuser/app.example/Identites");
    /**
     * Lowercase French month names, indexed by month number minus one, matching the month labels
     * the API returns.
     */
    private static final String[] MOIS = "janvier février mars avril mai juin juillet août septembre octobre novembre décembre".split(" ");

    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private ArticleRepository articleRepository;
    @Autowired
    private PointsAmiRepository pointsAmiRepository;
    @Autowired
    private RecommandationRepository recommandationRepository;
    @Autowired
    private JdbcTemplate jdbc;

    @AfterEach
    void effacerPieces() throws Exception {
        for (Auteur a : auteurRepository.findAll()) {
            // The front and back documents are stored as separate file names; null means nothing
            // was uploaded, and deleteIfExists ignores a file that is already gone.
            for (String f : new String[]{a.getPiece(), a.getAutrepiece()}) {
                if (f != null) {
                    Files.deleteIfExists(IDENTITES.resolve(f));
                }
            }
        }
    }

    private Auteur auteur(String username) {
        Auteur a = new Auteur();
        a.setUsername(username);
        a.setPays("Sénégal");
        a.setRole("ami");
        // The phone number keeps the country code and the number separated by "|".
        a.setTelephone("221|770000001");
        return auteurRepository.save(a);
    }

    private static String mois(LocalDate d) {
        // For example, month 3 reads MOIS[2], "mars", followed by a space and the year.
        return MOIS[d.getMonthValue() - 1] + " " + d.getYear();
    }

    private static LocalDate moisAvant(int n) {
        // The first day of the month n months before the current one.
        return LocalDate.now().withDayOfMonth(1).minusMonths(n);
    }

    /**
     * Requires status 200 and a Content-Length header equal to the real byte count of the body; a
     * missing header fails the check, because null never equals the count.
     */
    private static MvcResult lengthChecked(ResultActions actions) throws Exception {
        MvcResult r = actions.andExpect(status().isOk()).andReturn();
        assertThat(r.getResponse().getHeader("Content-Length"))
                .isEqualTo(String.valueOf(r.getResponse().getContentAsByteArray().length));
        return r;
    }

    private ResultActions maj(long id, String json) throws Exception {
        return mockMvc.perform(put(A + "update/{id}", id).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /**
     * Builds the data URL form in which the pieces endpoint returns each stored file: its MIME
     * type followed by the Base64 content.
     */
    private static String dataUrl(String type, byte[] bytes) {
        return "data:" + type + ";base64," + Base64.getEncoder().encodeToString(bytes);
    }

    @Test
    void profileIsReadListedAndUpdated() throws Exception {
        Auteur a = auteur("221770000001");
        auteur("u2");
        mockMvc.perform(get(A + "{id}", a.getId())).andExpect(jsonPath("$.username").value("221770000001"));
        mockMvc.perform(get(A + "all")).andExpect(jsonPath("$.length()").value(2));

        String json = "{\"pays\":\"Sénégal\",\"region\":\"Thiès\",\"email\":\"awa@mail.example\",\"telephone\":\"999\","
                + "\"role\":\"contributeur\",\"slug\":\"awa-d\",\"first_name\":\"Awa\",\"last_name\":\"Diop\"}";
        // The update returns the saved profile, which already shows the new region.
        lengthChecked(maj(a.getId(), json).andExpect(jsonPath("$.region").value("Thiès")));

        // The update sets the amodifierWP flag and takes the email, region, slug and first name.
        // The telephone keeps its old value even though "999" was sent.
        assertThat(auteurRepository.findById(a.getId()).get()).extracting(Auteur::getAmodifierWP, Auteur::getEmail,
                Auteur::getRegion, Auteur::getSlug, Auteur::getTelephone, Auteur::getFirst_name)
                .containsExactly(true, "awa@mail.example", "Thiès", "awa-d", "221|770000001", "Awa");
        // The update sends exactly one mail, to a fixed address, and its body carries the
        // username, the first and last names, and the slug.
        var mails = greenMail.getReceivedMessages();
        assertThat(mails).hasSize(1);
        assertThat(mails[0].getAllRecipients()[0].toString()).isEqualTo("creationprofil@entreprise.example");
        assertThat(GreenMailUtil.getBody(mails[0])).contains("221770000001", "Awa", "Diop", "awa-d");
    }

    @Test
    void profileUpdateKeepsWhatCountryAndRoleDoNotAllow() throws Exception {
        Auteur a = auteur("u3");
        a.setEmail("old@mail.example");
        a.setSlug("ancien");
        auteurRepository.save(a);
        // The country changes to Mali and the telephone is taken, but the email and slug keep
        // their old values and the region ends up null instead of "Kayes".
        maj(a.getId(), "{\"pays\":\"Mali\",\"region\":\"Kayes\",\"email\":\"new@mail.example\",\"telephone\":\"223|7000\","
                        + "\"role\":\"ami\",\"slug\":\"nouveau\"}").andExpect(status().isOk());
        assertThat(auteurRepository.findById(a.getId()).get())
                .extracting(Auteur::getPays, Auteur::getTelephone, Auteur::getEmail, Auteur::getRegion, Auteur::getSlug)
                .containsExactly("Mali", "223|7000", "old@mail.example", null, "ancien");

        // An id 100 past the new author is taken to be absent; both the update and the pieces read
        // return an empty body for it.
        long inconnu = a.getId() + 100;
        maj(inconnu, "{\"pays\":\"Mali\",\"role\":\"ami\"}").andExpect(content().string(""));
        mockMvc.perform(get(A + "pieces/{id}", inconnu)).andExpect(content().string(""));
        // Only the mail from the earlier update is received, so the update for the unknown id
        // sends none.
        assertThat(greenMail.getReceivedMessages()).hasSize(1);
    }

    @Test
    void identityDocumentsAreStoredAndReadBack() throws Exception {
        byte[] recto = {1, 2, 3, 4, 5};
        byte[] verso = {9, 8, 7};
        Auteur a = auteur("u4");
        // The front document uses part name "piece" and the back uses "autrepiece"; each endpoint
        // stores one of them.
        mockMvc.perform(multipart(A + "updateidentitepiece/{id}", a.getId())
                .file(new MockMultipartFile("piece", "r.png", "image/png", recto)).with(PUT));
        mockMvc.perform(multipart(A + "updateidentiteautrepiece/{id}", a.getId())
                .file(new MockMultipartFile("autrepiece", "v.jpeg", "image/jpeg", verso)).with(PUT));
        // Each file is read back as a data URL carrying the content type it was uploaded with.
        lengthChecked(mockMvc.perform(get(A + "pieces/{id}", a.getId()))
                .andExpect(jsonPath("$.piece").value(dataUrl("image/png", recto)))
                .andExpect(jsonPath("$.autrepiece").value(dataUrl("image/jpeg", verso))));

        Auteur b = auteur("u5");
        // The combined endpoint takes both files together with the document type and number. The
        // request parameter is "numpiece", and the value is stored in numeropiece.
        mockMvc.perform(multipart(A + "updateidentitepieces/{id}", b.getId())
                .file(new MockMultipartFile("piece", "r.jpeg", "image/jpeg", verso))
                .file(new MockMultipartFile("autrepiece", "v.png", "image/png", recto))
                .param("typepiece", "CNI").param("numpiece", "1751199900123").with(PUT));
        assertThat(auteurRepository.findById(b.getId()).get()).extracting(Auteur::getTypepiece, Auteur::getNumeropiece)
                .containsExactly("CNI", "1751199900123");
        // The types are swapped compared with the first author, which shows that each file keeps
        // its own content type.
        mockMvc.perform(get(A + "pieces/{id}", b.getId()))
                .andExpect(jsonPath("$.piece").value(dataUrl("image/jpeg", verso)))
                .andExpect(jsonPath("$.autrepiece").value(dataUrl("image/png", recto)));
    }

    @Test
    void flagsAndRemoval() throws Exception {
        Auteur a = auteur("u6");
        Auteur b = auteur("u7");
        // The new values come from the path, and the response returns the updated author.
        mockMvc.perform(put(A + "updatebloquer/{id}/true", a.getId())).andExpect(jsonPath("$.bloquer").value(true));
        lengthChecked(mockMvc.perform(put(A + "updatemonetisation/{id}/Oui", a.getId()))
                .andExpect(jsonPath("$.monetisation").value("Oui")));
        assertThat(auteurRepository.findById(a.getId()).get()).extracting(Auteur::getBloquer, Auteur::getMonetisation)
                .containsExactly(true, "Oui");

        // Deleting one author leaves only the other, and deleteall empties the table; each call
        // answers with a fixed message.
        mockMvc.perform(delete(A + "delete/{id}", a.getId())).andExpect(content().string("Auteur supprimé !"));
        assertThat(auteurRepository.findAll()).extracting(Auteur::getId).containsExactly(b.getId());
        mockMvc.perform(delete(A + "deleteall")).andExpect(content().string("Auteurs supprimés !"));
        assertThat(auteurRepository.count()).isZero();
    }

    @Test
    void dashboardsOfAContributorAndOfAFriend() throws Exception {
        Auteur a = auteur("u8");
        String[] statuts = {"Validé (en ligne)", "Validation en cours", "Brouillon", "Validé (en ligne)", "Rejeté"};
        // Months before the current one for each article, giving one article this month, two last
        // month, one two months ago and one three months ago.
        int[] moisAvant = {0, 1, 1, 2, 3};
        for (int i = 0; i < statuts.length; i++) {
            Article art = new Article();
            art.setAuteurID(a.getId());
            art.setStatus(statuts[i]);
            art = articleRepository.save(art);
            // The creation date is rewritten through SQL to noon on the first day of that month.
            jdbc.update("update article set date_creation=? where id=?",
                    Timestamp.valueOf(moisAvant(moisAvant[i]).atTime(12, 0)), art.getId());
        }
        // The dashboard lists all five articles, with dates formatted as dd/MM/yyyy HH:mm:ss.
        lengthChecked(mockMvc.perform(get(A + "dashboard/{id}", a.getId()))
                .andExpect(jsonPath("$.length()").value(5))
                .andExpect(jsonPath("$[?(@.status=='Rejeté')].date").value(
                        moisAvant(3).atTime(12, 0).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")))));
        // Monthly counts cover only the current month and the two before it (1, 2, 1), so the
        // article from three months ago is left out. The status counts cover all five.
        // content().json compares leniently, so the response may hold other fields.
        lengthChecked(mockMvc.perform(get(A + "dashboardStats/{id}", a.getId()))
                .andExpect(content().json("{\"premiermois\":\"" + mois(moisAvant(0)) + "\",\"troisiememois\":\"" + mois(moisAvant(2))
                        + "\",\"nbArticlePremierMois\":1,\"nbArticleDeuxiemeMois\":2,\"nbArticleTroisiemeMois\":1,\"nbArticlesValides\":2,"
                        + "\"nbArticlesValidationencours\":1,\"nbArticlesBrouillon\":1,\"nbArticlesRejetes\":1}")));

        Auteur ami = auteur("u9");
        ami.setTotalPointsCumules(500L);
        auteurRepository.save(ami);
        for (int n = 0; n < 4; n++) {
            PointsAmi p = new PointsAmi();
            // Rows 0 to 2 give the friend 10, 20 and 30 points for this month and the two before
            // it. Row 3 gives another author 40 points this month, which must not leak into the
            // friend's figures.
            p.setAmiId(n == 3 ? a.getId() : ami.getId());
            p.setMois(mois(moisAvant(n == 3 ? 0 : n)));
            p.setNbPointsMois(10L * (n + 1));
            pointsAmiRepository.save(p);
        }
        for (int n = 0; n < 6; n++) {
            Recommandation r = new Recommandation();
            r.setAuteurid(n == 5 ? a.getId() : ami.getId());
            r.setTitrearticle("titre" + n);
            r.setLienarticle("https://news.example/" + n);
            r.setEstcliquer(n != 4);
            // Clicks happened 5, 9, 8, 7, 6 and 5 hours ago. Row 4 is not clicked, and row 5
            // belongs to the other author.
            r.setDateClick(Timestamp.valueOf(LocalDateTime.now().minusHours(n == 0 ? 5 : 10 - n)));
            recommandationRepository.save(r);
        }
        // The three articles shown are the friend's most recent clicked ones, newest first: titre0
        // (5h), the link of row 3 (7h) and titre2 (8h). The unclicked row 4 is skipped. The month
        // points come from this month and the two before it, and the cumulative total comes from
        // the author.
        lengthChecked(mockMvc.perform(get(A + "dashboardStatsAmi/{id}", ami.getId()))
                .andExpect(content().json("{\"deuxiemeMois\":\"" + mois(moisAvant(1)) + "\",\"nbPointsPremierMois\":10,\"nbPointsMois\":10,"
                        + "\"nbPointsDeuxiemeMois\":20,\"nbPointsTroisiemeMois\":30,\"nbPointsCumules\":500,"
                        + "\"titrearticle1\":\"titre0\",\"lienarticle2\":\"https://news.example/3\",\"titrearticle3\":\"titre2\"}")));
    }

    @Test
    void firstDeveloperAndTestEndpoint() throws Exception {
        auteur("u10");
        Auteur dev = auteur("u11");
        dev.setFonction("Développeur");
        auteurRepository.save(dev);
        // Only u11 has the function "Développeur", so the lookup must return it and not the first
        // author saved.
        mockMvc.perform(get("/api/momar/test/FindFirst")).andExpect(jsonPath("$.username").value("u11"));
        mockMvc.perform(get("/api/momar/test")).andExpect(content().string("Message envoyé"));
    }
}
