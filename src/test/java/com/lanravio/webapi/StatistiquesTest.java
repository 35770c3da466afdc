/*
 * Checks the statistics endpoints and the daily reload of article views against a scripted
 * statcounter API. Articles are saved with 10 views by article; statcounter scripts one expected
 * request, records its raw query in query and returns the sc_data array the endpoint should echo;
 * inchanges asserts articles kept their seeded views and no last-view date.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.entities.Statistique;
import com.lanravio.webapi.repositories.ArticleRepository;
import com.lanravio.webapi.repositories.BugRepository;
import com.lanravio.webapi.repositories.StatistiqueRepository;
import com.lanravio.webapi.services.StatistiquesService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

class StatistiquesTest extends WebapiTest {

    /**
     * Status of a published article; drafts are left out of listings and reloads in these tests.
     */
    private static final String PUBLIE = "Validé (en ligne)";
    private static final String URL = "https://sn.portal.example/";

    @Autowired
    private StatistiquesService statistiquesService;
    @Autowired
    private ArticleRepository articleRepository;
    @Autowired
    private StatistiqueRepository statistiqueRepository;
    @Autowired
    private BugRepository bugRepository;

    /**
     * Raw query of the last statcounter request, filled in by the matcher inside statcounter.
     */
    private String query;

    private Article article(Long auteurID, String status, String page, String image82) {
        Article a = new Article();
        a.setAuteurID(auteurID);
        a.setTitre("Été à Dakar " + page);
        a.setStatus(status);
        a.setLink(URL + page);
        a.setImage82(image82);
        a.setPageViews(10L);
        return articleRepository.save(a);
    }

    /**
     * Arguments come in pairs of page and daily views, as strings so that a non-numeric count can
     * be sent.
     */
    private String statcounter(String... pageVues) {
        String scData = "";
        for (int i = 0; i < pageVues.length; i += 2) {
            scData += (i > 0 ? "," : "") + "{\"url\":\"" + URL + pageVues[i] + "\",\"page_views\":\"" + pageVues[i + 1] + "\"}";
        }
        // Expected once; the request must ask for popular daily stats.
        server.expect(requestTo(startsWith("https://api.statcounter.com/stats/?vn=3&s=popular&g=daily")))
                .andExpect(r -> query = r.getURI().getRawQuery())
                .andRespond(withSuccess("{\"@attributes\":{\"status\":\"ok\"},\"sc_data\":[" + scData + "]}", MediaType.APPLICATION_JSON));
        return "[" + scData + "]";
    }

    private void inchanges(Article... articles) {
        for (Article a : articles) {
            assertThat(articleRepository.findById(a.getId()).get())
                    .extracting(Article::getPageViews, Article::getDateDerniereVue).containsExactly(10L, null);
        }
    }

    @Test
    void statistiqueRowsAreListed() throws Exception {
        Statistique s = new Statistique();
        s.setUrl(URL + "a");
        s.setPage_views("42");
        statistiqueRepository.save(s);

        mockMvc.perform(get("/api/momar/Statistiques/test")).andExpect(content().json("[{\"url\":\"" + URL + "a\",\"page_views\":\"42\"}]"));
    }

    @Test
    void authorStatisticsListPublishedArticlesWithTheirLength() throws Exception {
        // Writes three bytes into the upload folder the endpoint reads images from, so their
        // base64, AQID, must appear inline.
        Path image = Files.write(Path.of("/home/appuser/app.example/Uploads82/stat-test.png"), new byte[] {1, 2, 3});
        article(5L, PUBLIE, "a", "stat-test.png");
        article(5L, PUBLIE, "b", null);
        article(5L, "Brouillon", "c", null);
        article(6L, PUBLIE, "d", null);

        // Only author 5's two published articles are listed; the draft and author 6's article are
        // not.
        MockHttpServletResponse response = mockMvc.perform(get("/api/momar/Statistiques/5"))
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[?(@.link=='" + URL + "a')].image82").value("data:image/png;base64,AQID"))
                .andReturn().getResponse();
        assertThat(response.getHeader("Content-Length")).isEqualTo(String.valueOf(response.getContentAsByteArray().length));
        Files.delete(image);
    }

    @Test
    void allStatisticsComeFromASignedRequestForYesterday() throws Exception {
        // The request must carry yesterday's day and month, zero-padded, and its year.
        LocalDate hier = LocalDate.now().minusDays(1);
        String stats = statcounter("a", "42");

        mockMvc.perform(get("/api/momar/Statistiques/all")).andExpect(content().json(stats, true));
        assertThat(query).contains(String.format("&sd=%02d&sm=%02d&sy=%d", hier.getDayOfMonth(), hier.getMonthValue(), hier.getYear()));
        // Expected signature: hex SHA-1 of ? plus the query before &sha1= plus the password
        // literal.
        String signe = "?" + query.substring(0, query.indexOf("&sha1=")) + "STATCOUNTER_API_PASSWORD";
        assertThat(query).endsWith("&sha1=" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(signe.getBytes())));
    }

    @Test
    void reloadAddsScaledDailyViewsToPublishedArticles() {
        Article petit = article(5L, PUBLIE, "a", null);
        Article grand = article(5L, PUBLIE, "b", null);
        Article sansVue = article(5L, PUBLIE, "c", null);
        Article brouillon = article(5L, "Brouillon", "a", null);
        statcounter("a", "30", "b", "800");

        statistiquesService.ReloadStatistiques();

        Article a = articleRepository.findById(petit.getId()).get();
        // 30 daily views must add 271 to 279 to the seeded 10, and 800 views must add 1201 to
        // 1209.
        assertThat(a.getPageViews()).isBetween(10L + 270 + 1, 10L + 270 + 9);
        assertThat(a.getDateDerniereVue()).isNotNull();
        assertThat(articleRepository.findById(grand.getId()).get().getPageViews()).isBetween(10L + 1200 + 1, 10L + 1200 + 9);
        // An article absent from the stats, and a draft sharing a's link, keep 10 views and no
        // last-view date.
        inchanges(sansVue, brouillon);
    }

    @Test
    void failedReloadIsRecordedAndChangesNoArticle() {
        Article bon = article(5L, PUBLIE, "a", null);
        Article mauvais = article(5L, PUBLIE, "b", null);
        // The non-numeric count for b makes the reload fail.
        statcounter("a", "30", "b", "beaucoup");

        statistiquesService.ReloadStatistiques();

        // The failure is stored as one bug row naming the statistics cron.
        assertThat(bugRepository.findAll()).extracting(Bugs::getUrlerreur)
                .containsExactly("Cron de mise à jour des statistiques (nombre de vues des articles)");
        // Even a, whose count was valid, keeps its seeded values.
        inchanges(bon, mauvais);
    }
}
