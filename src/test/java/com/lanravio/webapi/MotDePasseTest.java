/*
 * Tests password reset by emailed link and by SMS code, password change with the old password, and
 * the refusals of each. Both reset routes end in PUT resetpwd/{username}/{password}, which answers
 * "true" or "false" depending on the token or code given with it. The mail route hands out a token
 * that verifresetpwdtoken checks. The SMS route sends a code that the SMS host later validates.
 * The compte helper stores "secret" as the hash, which the refusal test uses to show that nothing
 * changed.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.security.jwt.JwtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.web.client.match.MockRestRequestMatchers;
import org.springframework.test.web.servlet.ResultActions;

class MotDePasseTest extends WebapiTest {

    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private BCryptPasswordEncoder encoder;
    @Autowired
    private JwtUtils jwtUtils;

    @Test
    void resetByMailLinkThenNewPassword() throws Exception {
        compte("ami@mail.example");
        // The username is sent in mixed case, but the link is mailed to the lowercase address.
        mockMvc.perform(post("/api/momar/Auteur/verifEmailAndSendResetPwdEmail").param("username", "Ami@Mail.example").param("pays", "Mali"))
                .andExpect(content().string("mail successfully sent"));
        MimeMessage lien = greenMail.getReceivedMessages()[0];
        assertThat(lien.getAllRecipients()[0].toString()).isEqualTo("ami@mail.example");
        Matcher m = Pattern.compile("reinitialisation-motdepasse/([^/]+)/ami@mail.example").matcher(texte(lien.getContent()));
        assertThat(m.find()).isTrue();

        // The mailed token is accepted even when the email parameter is in mixed case.
        verifToken(m.group(1), "Ami@Mail.example").andExpect(content().string("true"));
        // Without a token or a code, resetpwd refuses with "false".
        mockMvc.perform(put("/api/momar/Auteur/resetpwd/ami@mail.example/autre")).andExpect(content().string("false"));
        // With the mailed token as a query parameter, the new password is stored, as the hash
        // check below shows.
        mockMvc.perform(put("/api/momar/Auteur/resetpwd/ami@mail.example/nouveau").param("token", m.group(1))).andExpect(content().string("true"));
        assertThat(encoder.matches("nouveau", auteurRepository.findByUsername("ami@mail.example").getPassword())).isTrue();
    }

    @Test
    void resetBySmsCodeAndChangeOfPassword() throws Exception {
        Auteur auteur = compte("221770000001");
        server.expect(manyTimes(), requestTo("https://sms.tinsight.tech/auth2/get_token_auth/"))
                .andRespond(withSuccess("{\"token\":\"jeton\"}", MediaType.APPLICATION_JSON));
        List<String> corps = new ArrayList<>();
        server.expect(manyTimes(), requestTo("https://sms.tinsight.tech/apiv2/smscode/"))
                .andExpect(r -> corps.add(((MockClientHttpRequest) r).getBodyAsString()))
                .andRespond(withSuccess("{\"message\":\"Code envoyé\",\"code\":200}", MediaType.APPLICATION_JSON));
        // Two verify_code expectations are told apart by request body: a code of 654321 gets a
        // valid answer and 000000 an invalid one, so the code parameter decides what the service
        // hears back.
        server.expect(manyTimes(), requestTo("https://sms.tinsight.tech/apiv2/verify_code/")).andExpect(MockRestRequestMatchers.content().string(containsString("\"code\":\"654321\"")))
                .andRespond(withSuccess("{\"code\":200,\"message\":\"Le code a été validé\"}", MediaType.APPLICATION_JSON));
        server.expect(manyTimes(), requestTo("https://sms.tinsight.tech/apiv2/verify_code/")).andExpect(MockRestRequestMatchers.content().string(containsString("\"code\":\"000000\"")))
                .andRespond(withSuccess("{\"code\":400,\"message\":\"Code invalide\"}", MediaType.APPLICATION_JSON));
        mockMvc.perform(post("/api/momar/Auteur/verifynumeroAndSendResetSmSCode").param("numero", "221770000001"))
                .andExpect(content().string("code envoyé"));
        assertThat(corps).singleElement().asString().contains("\"phone_number\":\"221770000001\"");
        // The rejected code must answer "false"; the hash check after the next call shows that
        // only the valid code set a password.
        mockMvc.perform(put("/api/momar/Auteur/resetpwd/221770000001/autre").param("code", "000000")).andExpect(content().string("false"));
        mockMvc.perform(put("/api/momar/Auteur/resetpwd/221770000001/perdu").param("code", "654321")).andExpect(content().string("true"));
        assertThat(encoder.matches("perdu", auteurRepository.findById(auteur.getId()).get().getPassword())).isTrue();

        // updatepwd takes the account id, the current password and the new one; "perdu" must match
        // the hash stored by the reset above, and the updated account is returned.
        MockHttpServletResponse reponse = mockMvc.perform(put("/api/momar/Auteur/updatepwd/" + auteur.getId() + "/perdu/nouveau"))
                .andExpect(jsonPath("$.username").value("221770000001")).andReturn().getResponse();
        // The declared content length must match the number of bytes actually written.
        assertThat(reponse.getContentLength()).isEqualTo(reponse.getContentAsByteArray().length);
        assertThat(encoder.matches("nouveau", auteurRepository.findById(auteur.getId()).get().getPassword())).isTrue();
    }

    @Test
    void resetAndChangeRefuseUnknownAccountsBadTokensAndWrongPasswords() throws Exception {
        Auteur auteur = compte("ami@mail.example");
        // An address with no account answers "notexists" and sends no mail.
        mockMvc.perform(post("/api/momar/Auteur/verifEmailAndSendResetPwdEmail").param("username", "autre@mail.example").param("pays", "Mali"))
                .andExpect(content().string("notexists"));
        // A well-formed token for a different address is refused, and so is a malformed string.
        verifToken(jwtUtils.generateTokenFromUsernameOnly("autre@mail.example"), "ami@mail.example").andExpect(content().string("false"));
        verifToken("abc", "ami@mail.example").andExpect(content().string("false"));
        // no SMS answer is registered: asking the SMS host for a code would fail the request
        mockMvc.perform(post("/api/momar/Auteur/verifynumeroAndSendResetSmSCode").param("numero", "221770000009"))
                .andExpect(content().string("auteurNonExists"));
        // An unknown number with neither token nor code answers "false".
        mockMvc.perform(put("/api/momar/Auteur/resetpwd/221770000009/nouveau")).andExpect(content().string("false"));
        // A wrong current password answers an empty body; the hash check below shows the password
        // is still "secret".
        mockMvc.perform(put("/api/momar/Auteur/updatepwd/" + auteur.getId() + "/faux/nouveau")).andExpect(content().string(""));
        assertThat(encoder.matches("secret", auteurRepository.findById(auteur.getId()).get().getPassword())).isTrue();
        assertThat(greenMail.getReceivedMessages()).isEmpty();
    }

    private ResultActions verifToken(String token, String email) throws Exception {
        return mockMvc.perform(post("/api/momar/Auteur/verifresetpwdtoken").param("token", token).param("email", email));
    }

    private Auteur compte(String username) {
        // Saves an account whose password hash is for "secret"; it has no control password, and
        // the saved entity is returned for its generated id.
        Auteur auteur = new Auteur();
        auteur.setUsername(username);
        auteur.setPassword(encoder.encode("secret"));
        auteur.setBloquer(false);
        auteur.setRole("ami");
        return auteurRepository.save(auteur);
    }
}
