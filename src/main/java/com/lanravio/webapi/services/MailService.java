/*
 * Sends fixed-format HTML notification emails through the injected JavaMailSender. Each public
 * method follows the same steps: create a MimeMessage, wrap it in a multipart MimeMessageHelper,
 * build an HTML body from caller values passed through escape, set a fixed sender, subject and
 * recipient, send, and return the same confirmation string. Four methods notify a fixed internal
 * mailbox about account creation, logins, profile data or failed logins. The two link methods
 * instead address the user, taking the username as the recipient address. Send failures reach the
 * caller as exceptions, never through the return value.
 */
package com.lanravio.webapi.services;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.time.LocalTime;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

@Service
public class MailService {

    @Autowired
    private JavaMailSender mailSender;

    /**
     * HTML-escapes caller text before it goes into a body, so characters such as < and & show as
     * text. Null passes through and then appears as the word null through string concatenation.
     */
    private static String escape(String value) {
        return value == null ? null : HtmlUtils.htmlEscape(value);
    }

    public String sendCreationCompteEmail(String username) throws IOException, MessagingException {

        MimeMessage message = mailSender.createMimeMessage();
        // The true flag makes the message multipart; the body is marked as HTML later by
        // setText(body, true).
        MimeMessageHelper helper = new MimeMessageHelper(message, true);

        String body = "<p>Un nouveau compte vient d'être créé.</p>";
        body += "<p><b>Identifiant:</b> " + escape(username) + "</p>";

        String subject = "Nouveau compte";

        helper.setFrom("infosn@entreprise-envoi.example", "Equipe Exemple");
        helper.setTo("creationcompte@entreprise.example");
        helper.setSubject(subject);
        helper.setText(body, true);

        mailSender.send(message);
        return "mail successfully sent";
    }

    public String connexionEmail(String username, String date) throws IOException, MessagingException {

        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);

        // date arrives as ready-made text and is only escaped; no date formatting happens here.
        String body = "<p>Le créateur de contenu qui avait créer un compte le <b>" + escape(date)
                + "</b> avec l'identifiant <b>" + escape(username) + "</b> vient de se connecter.</p>";

        String subject = "Nouvelle connexion";

        helper.setFrom("infosn@entreprise-envoi.example", "Equipe Exemple");
        helper.setTo("connexioncompte@entreprise.example");
        helper.setSubject(subject);
        helper.setText(body, true);

        mailSender.send(message);
        return "mail successfully sent";
    }

    // envoi du mail de profil

    public String sendProfilEmail(String username, String civilite, String prenom, String nom, String adresse,
            String pays, String departement, String typecompte, String pseudonyme) throws IOException, MessagingException {

        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);

        // Every field goes through escape, so a null argument shows as null on its line instead of
        // failing.
        String body = "<p>Un créateur de contenu vient de renseigner son profil.</p>";
        body += "<p><b>Identifiant:</b> " + escape(username) + "</p>";
        body += ("<p><b>Civilité:</b> " + escape(civilite) + " </p>");
        body += ("<p><b>Prénom:</b> " + escape(prenom) + "</p>");
        body += ("<p><b>Nom:</b> " + escape(nom) + "</p>");
        body += ("<p><b>Adresse:</b> " + escape(adresse) + "</p>");
        body += ("<p><b>Pays:</b> " + escape(pays) + "</p>");
        body += ("<p><b>Département:</b> " + escape(departement) + "</p>");
        body += ("<p><b>Type de compte:</b> " + escape(typecompte) + "</p>");
        body += ("<p><b>Pseudonyme:</b> " + escape(pseudonyme) + "</p>");

        String subject = "Profil renseigné";

        helper.setFrom("infosn@entreprise-envoi.example", "Equipe Exemple");
        helper.setTo("creationprofil@entreprise.example");
        helper.setSubject(subject);
        helper.setText(body, true);

        mailSender.send(message);
        return "mail successfully sent";
    }

    // envoi de email en cas d'erreur de connexion

    public String sendErreurConnexionMail(String username, String password) throws MessagingException, UnsupportedEncodingException {
        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);

        // Only the username reaches the body; the subject and recipient are fixed.
        String body = "<p>Un utilisateur viend de rencontrer un échec de connexion sur https://app.example .</p>";
        body += "<br>";
        body += ("<p>Username: " + escape(username) + "</p>");

        String subject = "Nouvelle tentative de connexion";
        helper.setFrom("infosn@entreprise-envoi.example", "Equipe Exemple");
        helper.setTo("erreurconnexioncompte@entreprise.example");
        helper.setSubject(subject);
        helper.setText(body, true);

        mailSender.send(message);
        return "mail successfully sent";
    }

    // envoi de lien validation compte

    public String sendValidationCompteEmail(String username, String token) throws IOException, MessagingException {

        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        String salutation = "";

        // The greeting uses the server's default time zone. Hours 0 through 12 give Bonjour, so
        // 12:59 still does, and from 13:00 on it gives Bonsoir.
        LocalTime localTime = LocalTime.now();
        int currentHour = localTime.getHour();
        if (currentHour <= 12) {
            salutation = "Bonjour, ";
        } else {
            salutation = "Bonsoir, ";
        }
        // Token and username are appended as raw path segments, then the whole URL is HTML-escaped
        // so it can sit in both the href and the link text; an & becomes an entity that mail
        // clients decode back.
        String lien = escape("https://dev.app.example/validation-email" + "/" + token + "/" + username);
        String lienValidation = "<a href=\"" + lien + "\">" + lien + "</a>";

        String body = "<p>" + salutation + "</p>";
        body = body + "<p>Veuillez cliquer sur le lien ci-dessous pour confirmer la création de votre compte : </p>";
        body = body + "<br><p>" + lienValidation + "</p>";
        body = body + "<br><br>";
        // The expiry stated here is text only; this method neither sets nor checks it.
        body = body + "<p>Ce lien expire dans 5 minutes.</p>";

        String subject = "Validation de compte AppExemple";

        helper.setFrom("infosn@entreprise-envoi.example", "Equipe Exemple");
        // username is used as the recipient address, so it must parse as an email address or setTo
        // throws.
        helper.setTo(username);
        helper.setSubject(subject);
        helper.setText(body, true);

        // Prints the recipient to standard output before sending.
        System.out.println(username);
        mailSender.send(message);
        return "mail successfully sent";
    }

    // envoi de lien réinitisalisation de mot de passe

    public String sendValidationResetEmail(String username, String token) throws IOException, MessagingException {

        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        String salutation = "";

        // Same greeting rule as the account validation mail.
        LocalTime localTime = LocalTime.now();
        int currentHour = localTime.getHour();
        if (currentHour <= 12) {
            salutation = "Bonjour, ";
        } else {
            salutation = "Bonsoir, ";
        }
        // The reset link is built the same way as the validation link, from the token then the
        // username.
        String lien = escape("https://dev.app.example/reinitialisation-motdepasse" + "/" + token + "/" + username);
        String lienValidation = "<a href=\"" + lien + "\">" + lien + "</a>";

        String body = "<p>" + salutation + "</p>";
        body = body + "<p>Veuillez cliquer sur le lien ci-dessous pour réinitialiser votre mot de passe : </p>";
        body = body + "<br><p>" + lienValidation + "</p>";
        body = body + "<br><br>";
        body = body + "<p>Ce lien expire dans 5 minutes.</p>";

        String subject = "Réinitialisation de mot de passe AppExemple";

        helper.setFrom("infosn@entreprise-envoi.example", "Equipe Exemple");
        helper.setTo(username);
        helper.setSubject(subject);
        helper.setText(body, true);

        mailSender.send(message);
        return "mail successfully sent";
    }
}
