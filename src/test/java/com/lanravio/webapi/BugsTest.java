/*
 * Tests the bug-report endpoint, the comparison run that matches stored bugs against an error log
 * fetched over HTTP, and the admin listing of bugs. Outgoing HTTP calls are scripted on the
 * inherited MockRestServiceServer `server`, and outgoing mail is caught by `greenMail`. The
 * comparison test builds the log from the saved bug's own timestamp, so which entry gets chosen
 * depends only on the millisecond offsets from that time. When the log host fails, the comparison
 * is expected to record the failure as a bug that the admin listing returns.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.repositories.BugRepository;
import com.lanravio.webapi.services.BugService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.Function;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

class BugsTest extends WebapiTest {

    /**
     * The log feed URL, which comparerBugs is expected to read with GET and then write back with
     * PUT; requestTo compares against this exact string.
     */
    private static final String LOGS = "http://localhost:8083/api/momar/logs/errors";

    @Autowired
    private BugService bugService;
    @Autowired
    private BugRepository bugRepository;

    /**
     * Renders one log entry as JSON. The detail text repeats the id, so a stored detail of "detail
     * 5" shows that entry 5 was picked.
     */
    private String entree(long id, String compte, boolean vu, long date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Fixing the zone and keeping milliseconds makes the string independent of the machine's
        // default zone and keeps entries a few hundred milliseconds apart distinct.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return String.format("{\"id\":%d,\"compte\":\"%s\",\"vu\":%b,\"date\":\"%s\",\"detail\":\"detail %d\"}",
                id, compte, vu, format.format(new Date(date)), id);
    }

    @Test
    void reportedBugIsStoredAndSignInFailuresAreMailed() throws Exception {
        // Only this report points at the authenticate URL; the single mail checked below must name
        // its account, so a report for any other URL sends no mail.
        mockMvc.perform(post("/api/momar/Bug").contentType(MediaType.APPLICATION_JSON)
                .content("{\"compte\":\"221770000001\",\"urlerreur\":\"https://api.example/api/momar/Auteur/authenticate\"}"));
        mockMvc.perform(post("/api/momar/Bug").contentType(MediaType.APPLICATION_JSON)
                .content("{\"compte\":\"221770000002\",\"urlerreur\":\"https://api.example/api/momar/Article\"}"));

        assertThat(bugRepository.findAll()).extracting(Bugs::getCompte).containsExactlyInAnyOrder("221770000001", "221770000002");
        // The request sends no date, so the stored date must have been set when it was saved,
        // within 5 seconds of now.
        assertThat(bugRepository.findAll()).allSatisfy(b -> assertThat(b.getDatebug()).isCloseTo(new Date(), 5000));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertThat(mails).hasSize(1);
        assertThat(mails[0].getAllRecipients()[0].toString()).isEqualTo("erreurconnexioncompte@entreprise.example");
        assertThat(GreenMailUtil.getBody(mails[0])).contains("221770000001");
    }

    @Test
    void comparerBugsTakesTheUnseenLogOfTheSameAccountJustBeforeTheBug() throws Exception {
        Bugs bug = new Bugs();
        bug.setCompte("221770000001");
        bug.setUrlerreur("https://api.example/api/momar/Article");
        bug.setDatebug(new Date());
        bug = bugRepository.save(bug);
        // t is taken from the reloaded row, the value the service reads, rather than from the
        // in-memory Date.
        long t = bugRepository.findById(bug.getId()).get().getDatebug().getTime();
        // Entry 5 is the expected match. Entry 1 belongs to another account, entry 2 is already
        // seen, and entry 4 comes 200 ms after the bug. Entry 3 comes 1500 ms before it, farther
        // than entry 5 at 500 ms. The function argument only toggles entry 5's vu flag.
        Function<Boolean, String> logs = vu -> "[" + entree(1, "221770000009", false, t - 400) + "," + entree(2, "221770000001", true, t - 400)
                + "," + entree(3, "221770000001", false, t - 1500) + "," + entree(4, "221770000001", false, t + 200)
                + "," + entree(5, "221770000001", vu, t - 500) + "]";
        server.expect(requestTo(LOGS)).andExpect(method(HttpMethod.GET)).andRespond(withSuccess(logs.apply(false), MediaType.APPLICATION_JSON));
        // The PUT must send back the same list with only entry 5 switched to vu:true; the strict
        // JSON comparison fails if any other entry changes.
        server.expect(requestTo(LOGS)).andExpect(method(HttpMethod.PUT)).andExpect(content().json(logs.apply(true), true))
                .andRespond(withSuccess());

        bugService.comparerBugs();

        // verify fails unless both the GET and the PUT were made.
        server.verify();
        assertThat(bugRepository.findById(bug.getId()).get().getDetails()).isEqualTo("detail 5");
    }

    @Test
    void cronFailureIsRecordedAndListedToTheAdmin() throws Exception {
        // The log host answers 500, and comparerBugs must return normally instead of propagating
        // the failure.
        server.expect(requestTo(LOGS)).andRespond(withServerError());

        bugService.comparerBugs();

        // The failure is expected to be listed as the only bug, with a fixed label as its URL and
        // details that mention the status code 500.
        MockHttpServletResponse response = mockMvc.perform(get("/api/speaky/Admin/bugs"))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].urlerreur").value("Cron de comparaison des Bugs avec les logs"))
                .andExpect(jsonPath("$[0].details").value(containsString("500")))
                .andReturn().getResponse();
        // The declared Content-Length must equal the number of bytes actually written in the body.
        assertThat(response.getHeader("Content-Length")).isEqualTo(String.valueOf(response.getContentAsByteArray().length));
    }
}
