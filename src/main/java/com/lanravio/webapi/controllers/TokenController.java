/*
 * Provides two test routes: /test/FindFirst returns the first Auteur whose fonction equals
 * "Développeur" through a Spring Data derived query, and /test returns fixed text. Each route
 * reads nothing from the request.
 */
package com.lanravio.webapi.controllers;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.repositories.AuteurRepository;
import com.lanravio.webapi.repositories.RecommandationRepository;
import com.lanravio.webapi.services.SmsService;

import java.io.IOException;
import java.text.ParseException;

import javax.mail.MessagingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("/api/momar")
@CrossOrigin("*")
public class TokenController {

    @Autowired
    private RestTemplate restTemplate;
    /**
     * Filled at startup from the wordpress.userpass configuration property; because no default is
     * given, an unresolved property stops the context from starting.
     */
    @Value("${wordpress.userpass}")
    String userPass;

    @Autowired
    private AuteurRepository auteurRepository;

    @Autowired
    private RecommandationRepository recommandationRepository;

    @Autowired
    private SmsService smsService;

    @Autowired
    private JavaMailSender mailSender;

    @Autowired
    private BCryptPasswordEncoder bCryptPasswordEncoder;

    /**
     * A findFirstBy query yields at most one match, and when no row has that fonction the result
     * is null and the 200 response body is empty.
     */
    @GetMapping("/test/FindFirst")
    public Auteur FindFirstByFonction() {
        return auteurRepository.findFirstByFonction("Développeur");
    }

    @GetMapping("/test")
    public String testWhatsapp() throws IOException, MessagingException, ParseException {

       // The response is always this constant text, whatever the request contains.
       return "Message envoyé";
    }
}
