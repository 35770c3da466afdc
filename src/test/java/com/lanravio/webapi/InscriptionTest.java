/*
 * Tests account creation by phone with an SMS code, by email with a signed link, and by direct
 * POST, along with refusals and the username and slug availability checks. sitesSansCompte stubs
 * the user search on every regional portal to answer an empty list, and sms stubs the SMS host's
 * token call plus one API path. Both helpers return lists that fill with request URIs or bodies as
 * calls arrive, and the tests inspect them afterwards. Stubs must be registered on `server` before
 * the endpoint runs, because MockRestServiceServer fails an unexpected request. Each successful
 * creation must produce exactly one notification mail, checked by assertCompteCreeMail.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.client.ExpectedCount.manyTimes;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.enumeration.SubdomainsPaysEnum;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.security.jwt.JwtUtils;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.test.web.servlet.ResultActions;

class InscriptionTest extends WebapiTest {

    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private BCryptPasswordEncoder encoder;
    @Autowired
    private JwtUtils jwtUtils;
    /**
     * The same base64 signing key the application uses, so that the test can sign an expired token
     * the server accepts as genuinely signed.
     */
    @Value("${webapi.jwt.secret}")
    private String secret;

    @Test
    void signUpByPhoneSendsACodeThenCreatesTheAccount() throws Exception {
        List<String> recherches = sitesSansCompte();
        List<String> codes = sms("/apiv2/smscode/", "{\"message\":\"Code envoyé\",\"code\":200}");
        List<String> verifs = sms("/apiv2/verify_code/", "{\"code\":200,\"message\":\"Le code a été validé\"}");

        // "code envoyé" comes back only after every portal has reported no user with this number.
        inscriptionTelephone("221770000001").andExpect(content().string("code envoyé"));
        // Each captured URL, cut just before the search path, must leave a subdomain, with every
        // SubdomainsPaysEnum subdomain appearing exactly once, so each portal is queried once and
        // none is queried twice.
        assertThat(recherches).extracting(u -> u.substring(0, u.indexOf("/wp-json/wp/v2/users?search=221770000001&")))
                .containsExactlyInAnyOrder(Arrays.stream(SubdomainsPaysEnum.values()).map(SubdomainsPaysEnum::getSubdomain).toArray(String[]::new));
        // Exactly one code request must have been sent, carrying the number as posted.
        assertThat(codes).singleElement().asString().contains("\"phone_number\":\"221770000001\"");

        // The code 123456 travels in the path; the verify stub answers 200, so the account is
        // saved.
        mockMvc.perform(post("/api/momar/Auteur/VerifierSmsCodeEtSaveAuteur/123456").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"username\":\"221770000001\",\"password\":\"secret\",\"first_name\":\"Awa\"}"))
                .andExpect(content().string("compte créé"));
        assertThat(verifs).singleElement().asString().contains("\"code\":\"123456\"", "\"phone_number\":\"221770000001\"");
        Auteur auteur = auteurRepository.findByUsername("221770000001");
        // The stored telephone splits the number with a bar; here 221770000001 becomes
        // 221|770000001, with the first three digits before the bar.
        assertThat(auteur.getTelephone()).isEqualTo("221|770000001");
        assertThat(auteur.getCreerpar()).isEqualTo("téléphone");
        assertThat(auteur.getArepliquer()).isTrue();
        assertThat(encoder.matches("secret", auteur.getPassword())).isTrue();
        assertCompteCreeMail("221770000001");
    }

    @Test
    void signUpByMailSendsALinkWhoseTokenCreatesTheAccount() throws Exception {
        List<String> recherches = sitesSansCompte();
        // The address is sent in mixed case; the mail recipient and the stored username are both
        // expected in lower case.
        mockMvc.perform(post("/api/momar/Auteur/SendValidationEmail").param("username", "Ami@Mail.example")
                        .param("password", "secret").param("pays", "Mali"))
                .andExpect(content().string("mail successfully sent"));
        // The mail path also queries the portals, and sixteen searches are expected in all.
        assertThat(recherches).hasSize(16);
        MimeMessage lien = greenMail.getReceivedMessages()[0];
        assertThat(lien.getAllRecipients()[0].toString()).isEqualTo("ami@mail.example");
        // The token is the path segment just before the lowercase address; [^/]+ stops at the next
        // slash.
        Matcher m = Pattern.compile("validation-email/([^/]+)/ami@mail.example").matcher(texte(lien.getContent()));
        assertThat(m.find()).isTrue();
        // The token has three dot-separated parts, and the second one is the base64url payload.
        // Decoding it must not show the password text, even though the account is later created
        // from this token alone.
        assertThat(new String(Base64.getUrlDecoder().decode(m.group(1).split("\\.")[1]))).doesNotContain("secret");
        // Purged so that the later single-message check sees only the account-created mail.
        greenMail.purgeEmailFromAllMailboxes();

        mockMvc.perform(post("/api/momar/Auteur/VerifEmailValidationTokenAndSaveAuteur").param("token", m.group(1)))
                .andExpect(jsonPath("$.username").value("ami@mail.example"));
        Auteur auteur = auteurRepository.findByUsername("ami@mail.example");
        assertThat(auteur.getEmail()).isEqualTo("ami@mail.example");
        // The second request sends only the token, so the country and password must be recovered
        // from it.
        assertThat(auteur.getPays()).isEqualTo("Mali");
        assertThat(auteur.getCreerpar()).isEqualTo("email");
        assertThat(encoder.matches("secret", auteur.getPassword())).isTrue();
        assertCompteCreeMail("ami@mail.example");
    }

    @Test
    void signUpRefusesTakenUsernamesWrongCodesAndBadTokens() throws Exception {
        // This portal reports an existing user for 221770000002, so that number counts as taken
        // even though no local row holds it; the other portals answer empty through
        // sitesSansCompte.
        server.expect(manyTimes(), requestTo("https://ci.portal.example/wp-json/wp/v2/users?search=221770000002&_fields=name&per_page=1"))
                .andRespond(withSuccess("[{\"name\":\"221770000002\"}]", MediaType.APPLICATION_JSON));
        sitesSansCompte();
        // The verify stub answers code 400, so any submitted code is rejected.
        sms("/apiv2/verify_code/", "{\"code\":400,\"message\":\"Code invalide\"}");
        // The local account is blocked but must still count as existing for both signup paths.
        Auteur pris = new Auteur();
        pris.setUsername("221770000001");
        pris.setBloquer(true);
        auteurRepository.save(pris);
        // no answer for /apiv2/smscode/: asking the SMS host for a code would fail the request
        inscriptionTelephone("221770000001").andExpect(content().string("auteurExists"));
        mockMvc.perform(post("/api/momar/Auteur/SendValidationEmail").param("username", "221770000001").param("password", "x").param("pays", "Mali"))
                .andExpect(content().string("auteurExists"));
        inscriptionTelephone("221770000002").andExpect(content().string("auteurExists"));

        // An invalid code must answer "code invalide" and leave no row for the number.
        mockMvc.perform(post("/api/momar/Auteur/VerifierSmsCodeEtSaveAuteur/000000").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"username\":\"221770000003\",\"password\":\"secret\"}"))
                .andExpect(content().string("code invalide"));
        assertThat(auteurRepository.findByUsername("221770000003")).isNull();

        // Signed with the real key but with an expiration at the epoch (new Date(0)), so only the
        // expiry can make it fail.
        String perime = Jwts.builder().setSubject("b@mail.example").claim("password", "x").setExpiration(new Date(0))
                .signWith(Keys.hmacShaKeyFor(Decoders.BASE64.decode(secret))).compact();
        // Three bad tokens: a malformed string, the expired one, and a well-formed token for a
        // username that already exists. Each must answer an empty body.
        for (String token : List.of("abc", perime, jwtUtils.generateTokenFromUsernameAndPassword("221770000001", "x", "Mali"))) {
            mockMvc.perform(post("/api/momar/Auteur/VerifEmailValidationTokenAndSaveAuteur").param("token", token))
                    .andExpect(content().string(""));
        }
        // Only the blocked row saved above may remain, and no refusal may send mail.
        assertThat(auteurRepository.count()).isEqualTo(1);
        assertThat(greenMail.getReceivedMessages()).isEmpty();
    }

    @Test
    void directCreationRefusesTheSameUsernameAndCountry() throws Exception {
        String json = "{\"username\":\"221770000001\",\"password\":\"secret\",\"pays\":\"Mali\"}";
        // The created account is returned as JSON, with the telephone split the same way as in
        // phone signup.
        mockMvc.perform(post("/api/momar/Auteur").contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(jsonPath("$.telephone").value("221|770000001"));
        assertThat(encoder.matches("secret", auteurRepository.findByUsername("221770000001").getPassword())).isTrue();
        assertCompteCreeMail("221770000001");

        // Posting the same username and country again must answer an empty body and leave the
        // count at one.
        mockMvc.perform(post("/api/momar/Auteur").contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(content().string(""));
        assertThat(auteurRepository.count()).isEqualTo(1);
    }

    @Test
    void availabilityOfUsernamesAndPseudonymes() throws Exception {
        Auteur bloque = new Auteur();
        bloque.setUsername("221770000002");
        bloque.setBloquer(true);
        Auteur actif = new Auteur();
        actif.setUsername("221770000001");
        actif.setBloquer(false);
        actif.setSlug("awa");
        auteurRepository.saveAll(List.of(bloque, actif));

        // verif answers "true" for the active account and "false" for the blocked one.
        verif("/Auteur/verif/221770000001/Sénégal", "true");
        verif("/Auteur/verif/221770000002/Sénégal", "false");
        // verifcompte answers "true" for the saved blocked account and "false" for the never-saved
        // 221770000009.
        verif("/Auteur/verifcompte/221770000002/Sénégal", "true");
        verif("/Auteur/verifcompte/221770000009/Sénégal", "false");
        // verifier looks up a slug; "awa" belongs to the active account and "binta" to no one.
        verif("/Auteur/verifier/awa", "true");
        verif("/Auteur/verifier/binta", "false");
    }

    private void verif(String chemin, String attendu) throws Exception {
        mockMvc.perform(get("/api/momar" + chemin)).andExpect(content().string(attendu));
    }

    private ResultActions inscriptionTelephone(String username) throws Exception {
        // The country is fixed to "Sénégal" for every phone signup in this class.
        return mockMvc.perform(post("/api/momar/Auteur/verifyUsernameAndSendSmSCode").param("username", username).param("pays", "Sénégal"));
    }

    /**
     * Matches any portal host's search URL by substring and answers an empty array, meaning no
     * user on that portal. The returned list is filled later, as requests arrive.
     */
    private List<String> sitesSansCompte() {
        List<String> uris = new ArrayList<>();
        server.expect(manyTimes(), requestTo(containsString(".portal.example/wp-json/wp/v2/users?search=")))
                .andExpect(method(HttpMethod.GET)).andExpect(r -> uris.add(r.getURI().toString()))
                .andRespond(withSuccess("[]", MediaType.APPLICATION_JSON));
        return uris;
    }

    /**
     * The token call answers "jeton", and the API path must then carry "Token jeton" in its
     * Authorization header, showing the client passes on the token it obtained. Each request body
     * is captured into the returned list.
     */
    private List<String> sms(String chemin, String reponse) {
        server.expect(manyTimes(), requestTo("https://sms.tinsight.tech/auth2/get_token_auth/"))
                .andRespond(withSuccess("{\"token\":\"jeton\"}", MediaType.APPLICATION_JSON));
        List<String> corps = new ArrayList<>();
        server.expect(manyTimes(), requestTo("https://sms.tinsight.tech" + chemin)).andExpect(method(HttpMethod.POST))
                .andExpect(header("Authorization", "Token jeton"))
                .andExpect(r -> corps.add(((MockClientHttpRequest) r).getBodyAsString()))
                .andRespond(withSuccess(reponse, MediaType.APPLICATION_JSON));
        return corps;
    }

    private void assertCompteCreeMail(String username) throws Exception {
        // singleElement means the creation sent exactly one mail in total, so any earlier mail
        // must have been purged first.
        assertThat(greenMail.getReceivedMessages()).singleElement().satisfies(msg -> {
            assertThat(msg.getAllRecipients()[0].toString()).isEqualTo("creationcompte@entreprise.example");
            assertThat(texte(msg.getContent())).contains(username);
        });
    }
}
