/*
 * Exercises sign-in and sign-out through MockMvc and then checks what each attempt wrote to the
 * Connexion table. Each test first saves its own Auteur with BCrypt-hashed passwords, so the
 * endpoint has a stored hash to compare with the posted form parameters username, pwd and pays. A
 * refused sign-in is expected to answer status 200 with an empty body rather than an error status.
 * The JWT helper reads back the subject of an issued token, and the idconnexion returned by
 * sign-in is the key that the sign-out call takes.
 */
package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ConnexionRepository;

import com.lanravio.webapi.security.jwt.JwtUtils;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

class AuthenticateTest extends WebapiTest {

    @Autowired
    private AuteurRepository auteurRepository;
    @Autowired
    private ConnexionRepository connexionRepository;
    @Autowired
    private BCryptPasswordEncoder encoder;
    @Autowired
    private JwtUtils jwtUtils;

    @Test
    void signInGivesATokenAndAConnexion() throws Exception {
        Auteur auteur = new Auteur();
        auteur.setUsername("221770000001");
        // Both passwords are stored as BCrypt hashes because the endpoint matches the raw pwd
        // against them; the second hash is for "controle", which the next test uses to sign in
        // instead of "secret".
        auteur.setPassword(encoder.encode("secret"));
        auteur.setPasswordcontroleEncrypted(encoder.encode("controle"));
        auteur.setBloquer(false);
        auteur.setRole("ami");
        auteurRepository.save(auteur);

        // The expected duree of 86400000 works out as 24 × 60 × 60 × 1000, one day in
        // milliseconds.
        mockMvc.perform(post("/api/momar/Auteur/authenticate").param("username", "221770000001").param("pwd", "secret").param("pays", "Sénégal"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.token").isNotEmpty())
                .andExpect(jsonPath("$.auteur.username").value("221770000001"))
                .andExpect(jsonPath("$.duree").value(86400000));
        // A wrong password still answers 200, so only the empty body tells the refusal apart from
        // a success.
        mockMvc.perform(post("/api/momar/Auteur/authenticate").param("username", "221770000001").param("pwd", "wrong").param("pays", "Sénégal"))
                .andExpect(status().isOk())
                .andExpect(content().string(""));

        // contains checks only that both outcomes were logged with their French labels, in any
        // order, and ignores any other rows.
        assertThat(connexionRepository.findAll()).extracting(Connexion::getUsername, Connexion::getResultat)
                .contains(org.assertj.core.groups.Tuple.tuple("221770000001", "Connecté"),
                        org.assertj.core.groups.Tuple.tuple("221770000001", "Mot de passe incorrect"));
    }

    @Test
    void signInWithTheControlPasswordThenSignOut() throws Exception {
        compte("221770000001", false);
        // The body is kept as a string so that the token and the connexion id can be pulled out
        // with JsonPath below.
        String reponse = mockMvc.perform(post("/api/momar/Auteur/authenticate").param("username", "221770000001").param("pwd", "controle").param("pays", "Sénégal"))
                .andExpect(jsonPath("$.auteur.username").value("221770000001"))
                .andReturn().getResponse().getContentAsString();
        assertThat(jwtUtils.getUserNameFromJwtToken(JsonPath.read(reponse, "$.token"))).isEqualTo("221770000001");
        // JsonPath may return the number as Integer or Long depending on its size, so it is cast
        // to Number before longValue.
        Connexion connexion = connexionRepository.findById(((Number) JsonPath.read(reponse, "$.idconnexion")).longValue()).get();
        assertThat(connexion.getResultat()).isEqualTo("Connecté");
        // A fresh connexion has no end-of-session time; the sign-out call below is what must set
        // it.
        assertThat(connexion.getFinSession()).isNull();

        mockMvc.perform(post("/api/momar/Auteur/deconnexion").param("idconnexion", connexion.getId().toString()))
                .andExpect(content().string("Déconnexion réussie"));
        assertThat(connexionRepository.findById(connexion.getId()).get().getFinSession()).isNotNull();
    }

    @Test
    void signInRefusesUnknownOrBlockedAccounts() throws Exception {
        compte("221770000002", true);
        // One blocked account and one number that was never saved; both must be refused the same
        // way, with an empty body.
        for (String username : new String[] {"221770000002", "221770000009"}) {
            mockMvc.perform(post("/api/momar/Auteur/authenticate").param("username", username).param("pwd", "secret").param("pays", "Sénégal"))
                    .andExpect(content().string(""));
        }
        // Both refusals carry the same label, "Téléphone incorrect", even though one of the
        // accounts exists, and hasSize(2) only holds if the table contains no rows other than this
        // test's.
        assertThat(connexionRepository.findAll()).extracting(Connexion::getResultat).containsOnly("Téléphone incorrect").hasSize(2);
    }

    /**
     * Saves an account with the same two hashes, "secret" and "controle", as the first test, with
     * the blocked flag chosen by the caller.
     */
    private void compte(String username, boolean bloquer) {
        Auteur auteur = new Auteur();
        auteur.setUsername(username);
        auteur.setPassword(encoder.encode("secret"));
        auteur.setPasswordcontroleEncrypted(encoder.encode("controle"));
        auteur.setBloquer(bloquer);
        auteur.setRole("ami");
        auteurRepository.save(auteur);
    }
}
