package com.lanravio.webapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.ConnexionRepository;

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

    @Test
    void signInGivesATokenAndAConnexion() throws Exception {
        Auteur auteur = new Auteur();
        auteur.setUsername("221770000001");
        auteur.setPassword(encoder.encode("secret"));
        auteur.setPasswordcontroleEncrypted(encoder.encode("controle"));
        auteur.setBloquer(false);
        auteur.setRole("ami");
        auteurRepository.save(auteur);

        mockMvc.perform(post("/api/momar/Auteur/authenticate").param("username", "221770000001").param("pwd", "secret").param("pays", "Sénégal"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.token").isNotEmpty())
                .andExpect(jsonPath("$.auteur.username").value("221770000001"))
                .andExpect(jsonPath("$.duree").value(86400000));
        mockMvc.perform(post("/api/momar/Auteur/authenticate").param("username", "221770000001").param("pwd", "wrong").param("pays", "Sénégal"))
                .andExpect(status().isOk())
                .andExpect(content().string(""));

        assertThat(connexionRepository.findAll()).extracting(Connexion::getUsername, Connexion::getResultat)
                .contains(org.assertj.core.groups.Tuple.tuple("221770000001", "Connecté"),
                        org.assertj.core.groups.Tuple.tuple("221770000001", "Mot de passe incorrect"));
    }
}
