/*
 * Wraps an HTTP SMS gateway for phone-code verification, article-publication notices, friend
 * notifications and friend recommendations. Each sending method first calls getAuthToken, which
 * trades the configured username and password for a token. It then posts a JSON map with an
 * "Authorization: Token <token>" header through the shared RestTemplate. SendNotificationAmi keeps
 * rotating state in numeromessage, which persists across calls on this singleton service.
 * Responses are printed to standard output and mostly returned to the caller as DTOs.
 */
package com.lanravio.webapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanravio.webapi.LesDTOs.NotificationSmsStatus;
import com.lanravio.webapi.LesDTOs.VerifSmsStatus;
import com.lanravio.webapi.dto.AuthToken;
import com.lanravio.webapi.dto.ResponseAuthToken;
import com.lanravio.webapi.dto.SensSMS;
import com.lanravio.webapi.dto.VerifCode;

import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class SmsService {

    @Autowired
    private BCryptPasswordEncoder bCryptPasswordEncoder;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * The five alternative texts that SendNotificationAmi appends, chosen by numeromessage values
     * 1 to 5.
     */
    private String message1 = "plongez dans nos derniers articles! Connectez-vous pour accéder à du contenu exclusif";
    private String message2 = "ne manquez pas nos derniers articles mise en ligne! Connectez-vous dès maintenant pour rester informé!";
    private String message3 = "découvrez nos tout nouveaux posts! Connectez-vous pour être parmi les premiers à lire et à réagir.";
    private String message4 = "nous avons publié de nouveaux articles. Connectez-vous pour en savoir plus!";
    private String message5 = "votre opinion compte! Connectez-vous pour lire nos derniers post et partager vos commentaires avec la communauté.";
    /**
     * Starting message index read from configuration. SendNotificationAmi advances it after each
     * send.
     */
    @Value("${notification.numeromessage}")
    private int numeromessage;

    @Value("${sms.userpass}")
    String userPass;
    /**
     * Credentials that getAuthToken sends to obtain a token.
     */
    @Value("${sms.api.username}")
    private String smsUsername;
    @Value("${sms.api.password}")
    private String smsPassword;

    /**
     * Posts the credentials and returns the parsed token response. Nothing is cached, so each send
     * makes two HTTP calls.
     */
    public ResponseAuthToken getAuthToken() {
        AuthToken authToken = new AuthToken(smsUsername, smsPassword);
        ResponseAuthToken responseAuthToken = restTemplate.postForObject("https://sms.tinsight.tech/auth2/get_token_auth/", authToken, ResponseAuthToken.class);
        return responseAuthToken;
    }
    /**
     * Two steps: fetch a token, then request a code for numero.
     */
    public String SendValidationCode(String numero) throws JsonProcessingException {
        ResponseAuthToken responseAuthToken = getAuthToken();
        String token = responseAuthToken.getToken();
        return SendSMSCode(numero,token);
    }
    /**
     * The gateway generates and sends the code. This method only prints the response body and
     * returns a fixed confirmation string.
     */
    public String SendSMSCode(String numero, String authToken){
        HttpHeaders headers = new HttpHeaders();
        String authHeader = "Token " + authToken;
        headers.set("Authorization",  authHeader);
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone_number", numero);
        HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(map, headers);
        ResponseEntity<String> response = restTemplate.exchange("https://sms.tinsight.tech/apiv2/smscode/", HttpMethod.POST, requestEntity, String.class);
        System.out.print("réponse : ");
        System.out.println(response.getBody().toString());
        return "code envoyé";
    }
    /**
     * Obtains a token through getAuthToken, posts the number and code, and returns the parsed
     * VerifCode.
     */
    public VerifCode VerifSMSCode(String numero, String code, String authToken){
        String token = getAuthToken().getToken();
        HttpHeaders headers = new HttpHeaders();
        String authHeader = "Token " + token;
        headers.set("Authorization",  authHeader);
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone_number", numero);
        map.put("code", code);
        HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(map, headers);
        ResponseEntity<VerifCode> response = restTemplate.exchange("https://sms.tinsight.tech/apiv2/verify_code/", HttpMethod.POST, requestEntity, VerifCode.class);
        System.out.print("réponse : ");
        System.out.println(response.getBody());
        return response.getBody();
    }
/**
 * Sends only when a token comes back. Otherwise it returns the message of the newly constructed
 * SensSMS.
 */
public String EnvoyerSmsValidationArticle(String numero, String lastname, String civilite, String lien){
    SensSMS sms = new SensSMS();
    ResponseAuthToken responseAuthToken = getAuthToken();
    if(responseAuthToken.getToken() != null){
        String authToken = responseAuthToken.getToken();
        HttpHeaders headers = new HttpHeaders();
        String authHeader = "Token " + authToken;
        headers.set("Authorization", authHeader);
        String salutation = "";
        LocalTime localTime = LocalTime.now();
        int currentHour = localTime.getHour();
        // Uses the server's local hour, so up to 12:59 the greeting is Bonjour and from 13:00 it
        // is Bonsoir.
        if (currentHour <= 12) {
            salutation = "Bonjour ";
        } else {
            salutation = "Bonsoir ";
        }
        String civiliteAbregee = "";
        // Any other civilite value adds no abbreviation, so the last name follows the greeting
        // directly.
        if (civilite.equals("Monsieur")) civiliteAbregee = "Mr ";
        else if (civilite.equals("Madame")) civiliteAbregee = "Mme ";
        else if (civilite.equals("Mademoiselle")) civiliteAbregee = "Mlle ";

        String message = salutation + civiliteAbregee + lastname + ", votre article a été mis en ligne avec succès.\n";
        message += lien + "\n";
        message += "A très bientôt";

        Map<String, String> map = new HashMap<String, String>();
        // The sending endpoint takes the keys number and message, as in the other send methods.
        map.put("number", numero);
        map.put("message", message);

        HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(map, headers);
        ResponseEntity<SensSMS> response = restTemplate.exchange("https://sms.tinsight.tech/apiv2/sms/", HttpMethod.POST, requestEntity, SensSMS.class);
        sms = response.getBody();
    }

    return sms.getMessage();
}

public NotificationSmsStatus SendNotificationAmi(String numero, String nomAmi, String parametrelien){

        String authToken = getAuthToken().getToken();
        HttpHeaders headers = new HttpHeaders();
        String authHeader = "Token " + authToken;
        headers.set("Authorization",  authHeader);

        String body = "Bonjour "+nomAmi+", ";

    // Values outside 1 to 5 append no text, leaving only the greeting, the comma and the link.
    switch (numeromessage){
        case 1: body += message1; break;
        case 2: body += message2; break;
        case 3: body += message3; break;
        case 4: body += message4; break;
        case 5: body += message5; break;
        default: break;
    }
        // parametrelien is appended to the direct-login link, which goes on its own line.
        body += "\n" + "https://dev.app.example/connexion-directe/" + parametrelien;

        Map<String, String> map = new HashMap<String, String>();
        map.put("number", numero);
        map.put("message", body);
        HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(map, headers);
        NotificationSmsStatus response = restTemplate.exchange("https://sms.tinsight.tech/apiv2/sms/", HttpMethod.POST, requestEntity, NotificationSmsStatus.class).getBody();
        System.out.print("réponse : ");
        System.out.println(response.toString());


    // Rotate through the five messages for the next notification
    if (numeromessage >= 1 && numeromessage < 5) {
        // Example: 3 sends message3 and moves to 4, 5 wraps back to 1, and any other value stays
        // unchanged.
        numeromessage += 1;
    }
    else if (numeromessage == 5){
        numeromessage = 1;
    }

        return response;

}

    /**
     * Example: recipient A, sender B with number N and message "lire cet article" give "Bjr A,
     * c'est B (N)Je te recommande de lire cet article."
     */
    public NotificationSmsStatus EnvoyerSmsRecommandationAunAmi(String numeroExpediteur, String nomExpediteur, String numeroRecepteur, String nomRecepteur, String message) {

        String authToken = getAuthToken().getToken();
        HttpHeaders headers = new HttpHeaders();
        String authHeader = "Token " + authToken;
        headers.set("Authorization",  authHeader);

        String body = "Bjr "+nomRecepteur+", c'est "+nomExpediteur+" ("+numeroExpediteur+")";
        body += "Je te recommande de "+message+".";


        Map<String, String> map = new HashMap<String, String>();
        map.put("number", numeroRecepteur);
        map.put("message", body);
        HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(map, headers);
        // RecommandationAunAmiService checks this parsed status for "success" and 200 before
        // marking a record sent.
        NotificationSmsStatus response = restTemplate.exchange("https://sms.tinsight.tech/apiv2/sms/", HttpMethod.POST, requestEntity, NotificationSmsStatus.class).getBody();
        System.out.print("réponse : ");
        System.out.println(response.toString());

        return response;
    }

    /**
     * Passes smsId in the query string and returns the first entry of the status array that comes
     * back.
     */
    public VerifSmsStatus verifySmsStatus(String smsId)
    {
        String authToken = getAuthToken().getToken();
        HttpHeaders headers = new HttpHeaders();
        String authHeader = "Token " + authToken;
        headers.set("Authorization",  authHeader);

        HttpEntity<Void> requestEntity = new HttpEntity<>(headers);
        VerifSmsStatus[] response = restTemplate.exchange("https://sms.tinsight.tech/apiv2/sms/?id="+smsId, HttpMethod.POST, requestEntity, VerifSmsStatus[].class).getBody();
        System.out.print("réponse : ");
        System.out.println(response.toString());

        return response[0];
    }


}
