/*
 * Checks how a friend recommends an article to phone contacts and how those recommendations are
 * sent by SMS through the mocked gateway. Posting a recommendation saves one unsent row per
 * receiver and credits the sender 5 points per receiver. The credit goes to the current month's
 * points row and to the author's cumulative total. Sending first obtains a gateway token, then
 * posts each unsent row and marks it sent only if the gateway reports success.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.PointsAmi;
import com.lanravio.webapi.entities.RecommandationAunAmi;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.PointsAmiRepository;
import com.lanravio.webapi.repositories.RecommandationAunAmiRepository;
import com.lanravio.webapi.services.RecommandationAunAmiService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.client.ExpectedCount;

class RecommandationAunAmiTest extends WebapiTest {

    /**
     * A gateway answer reporting a sent SMS.
     */
    private static final String SUCCES = "{\"message\":\"success\",\"status\":\"sent\",\"sms_id\":\"1\",\"code\":200}";

    @Autowired
    private RecommandationAunAmiService recommandationAunAmiService;
    @Autowired
    private RecommandationAunAmiRepository recommandationAunAmiRepository;
    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private PointsAmiRepository pointsAmiRepository;

    @Test
    void recommendationToTwoFriendsEarnsPointsAndGoesBySms() throws Exception {
        Auteur ami = ami(3L);
        assertThat(recommander(ami).getContentAsString()).isEqualTo("Recommandation(s) ajoutée(s)");

        // One row per receiver, holding the receiver's number, and both still unsent.
        assertThat(recommandationAunAmiRepository.findAll()).extracting(RecommandationAunAmi::getTeldestinataire, RecommandationAunAmi::getEstenvoyer)
                .containsExactlyInAnyOrder(tuple("221770000002", false), tuple("221770000003", false));
        // A current-month row is created with 2 recommendations worth 5 points each, so 10 points,
        // and the cumulative total goes from 3 to 13.
        PointsAmi points = pointsAmiRepository.findByMoisAndAmiId(mois(), ami.getId());
        assertThat(points.getNbPointsMois()).isEqualTo(10L);
        assertThat(points.getNbRecommandations()).isEqualTo(2L);
        assertThat(points.getNbPointsRecommandations()).isEqualTo(10L);
        assertThat(auteurRepository.findById(ami.getId()).get().getTotalPointsCumules()).isEqualTo(13L);
        mockMvc.perform(get("/api/momar/RecommandationAunAmi/ami/" + ami.getId()))
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[0].nomExpediteur").value("Ndiaye"));

        List<String> sms = new ArrayList<>();
        token();
        // Exactly two SMS posts are expected, each carrying the token header; their bodies are
        // captured so they can be checked regardless of order.
        server.expect(ExpectedCount.times(2), requestTo("https://sms.tinsight.tech/apiv2/sms/")).andExpect(method(HttpMethod.POST))
                .andExpect(header("Authorization", "Token t"))
                .andExpect(request -> sms.add(((MockClientHttpRequest) request).getBodyAsString()))
                .andRespond(withSuccess(SUCCES, MediaType.APPLICATION_JSON));
        recommandationAunAmiService.EnvoyerSmsRecommandationAunAmi();

        server.verify();
        // The text is built from the receiver's first and last name, the sender's first and last
        // name and number, and then the message sent with the recommendation.
        assertThat(sms).anySatisfy(b -> assertThat(b).contains("221770000002")
                .contains("Bjr Fatou Diop, c'est Awa Ndiaye (221770000001)Je te recommande de lire cet article."));
        assertThat(sms).anySatisfy(b -> assertThat(b).contains("221770000003"));
        // Each row is marked sent and gets a send date.
        assertThat(recommandationAunAmiRepository.findAll()).allSatisfy(r -> {
            assertThat(r.getEstenvoyer()).isTrue();
            assertThat(r.getDateenvoi()).isNotNull();
        });
    }

    @Test
    void pointsAddUpAndAFailedSmsStaysUnsent() throws Exception {
        Auteur ami = ami(20L);
        PointsAmi p = new PointsAmi();
        p.setAmiId(ami.getId());
        p.setMois(mois());
        p.setNbPointsMois(7L);
        p.setNbRecommandations(1L);
        p.setNbPointsRecommandations(5L);
        // A current-month row with 7 points and 1 recommendation worth 5 points is seeded, so the
        // new credit must be added to it rather than stored in a new row.
        pointsAmiRepository.save(p);
        recommander(ami);
        PointsAmi points = pointsAmiRepository.findByMoisAndAmiId(mois(), ami.getId());
        // Two more recommendations add 10 points: 7+10 = 17 for the month, 1+2 = 3
        // recommendations, 5+10 = 15 recommendation points, and 20+10 = 30 in total.
        assertThat(points.getNbPointsMois()).isEqualTo(17L);
        assertThat(points.getNbRecommandations()).isEqualTo(3L);
        assertThat(points.getNbPointsRecommandations()).isEqualTo(15L);
        assertThat(auteurRepository.findById(ami.getId()).get().getTotalPointsCumules()).isEqualTo(30L);

        token();
        // The gateway's answer is chosen by which number the body contains; the first number
        // succeeds and the second fails.
        server.expect(ExpectedCount.manyTimes(), requestTo("https://sms.tinsight.tech/apiv2/sms/")).andExpect(content().string(containsString("221770000002")))
                .andRespond(withSuccess(SUCCES, MediaType.APPLICATION_JSON));
        server.expect(ExpectedCount.manyTimes(), requestTo("https://sms.tinsight.tech/apiv2/sms/")).andExpect(content().string(containsString("221770000003")))
                .andRespond(withSuccess("{\"message\":\"failed\",\"status\":\"failed\",\"sms_id\":null,\"code\":400}", MediaType.APPLICATION_JSON));
        recommandationAunAmiService.EnvoyerSmsRecommandationAunAmi();

        // Only the row that succeeded is marked sent; the failed one stays unsent.
        assertThat(recommandationAunAmiRepository.findAll()).extracting(RecommandationAunAmi::getTeldestinataire, RecommandationAunAmi::getEstenvoyer)
                .containsExactlyInAnyOrder(tuple("221770000002", true), tuple("221770000003", false));
    }

    /**
     * The friend's username is its phone number, and its cumulative points start at the given
     * value.
     */
    private Auteur ami(Long points) {
        Auteur a = new Auteur();
        a.setUsername("221770000001");
        a.setFirst_name("Awa");
        a.setRole("ami");
        a.setTotalPointsCumules(points);
        return auteurRepository.save(a);
    }

    /**
     * Posts a recommendation from this friend to two receivers and returns the raw response.
     */
    private MockHttpServletResponse recommander(Auteur ami) throws Exception {
        String dto = "{\"amiID\":" + ami.getId() + ",\"prenomExpediteur\":\"Awa\",\"nomExpediteur\":\"Ndiaye\",\"numeroExpediteur\":\"221770000001\","
                + "\"message\":\"lire cet article\",\"recepteurs\":[{\"nom\":\"Diop\",\"prenom\":\"Fatou\",\"numeroMobile\":\"221770000002\"},"
                + "{\"nom\":\"Fall\",\"prenom\":\"Modou\",\"numeroMobile\":\"221770000003\"}]}";
        return mockMvc.perform(post("/api/momar/RecommandationAunAmi/new").contentType(MediaType.APPLICATION_JSON).content(dto)).andReturn().getResponse();
    }

    private void token() {
        server.expect(ExpectedCount.manyTimes(), requestTo("https://sms.tinsight.tech/auth2/get_token_auth/")).andExpect(method(HttpMethod.POST))
                .andRespond(withSuccess("{\"token\":\"t\"}", MediaType.APPLICATION_JSON));
    }

    private static String mois() {
        // The current month's label in French, in the same form the service uses to look up the
        // friend's monthly points row.
        return new SimpleDateFormat("MMMM yyyy", new Locale("fr")).format(new Date());
    }
}
