/*
 * Exposes contributor (Auteur) account operations under /api/momar/Auteur: dashboards, lookups,
 * availability checks, SMS and email verification, sign-in and sign-out, profile, password and
 * identity-document updates, blocking, monetisation and deletion. Every handler binds its request
 * values and passes them straight to the one injected AuteurService, then returns that result
 * unchanged. Status codes, validation outcomes beyond request binding, and side effects are
 * therefore all decided in the service. Most handlers first print a three-line banner to standard
 * output naming the operation. The banner is console tracing only and never changes the response.
 */
package com.lanravio.webapi.controllers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanravio.webapi.LesDTOs.DashboardAmiDTO;
import com.lanravio.webapi.LesDTOs.DashboardContributeurDTO;
import com.lanravio.webapi.dto.DashbordStats;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.response.UserInfoResponse;
import com.lanravio.webapi.services.AuteurService;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import javax.mail.MessagingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/momar")
@CrossOrigin("*")
public class AuteurController {

    /**
     * Field-injected service that does all of the work; the controller keeps no other field, so
     * one instance can serve concurrent requests without shared request state.
     */
    @Autowired
    private AuteurService auteurService;

    /**
     * The service builds the ResponseEntity, including its status and headers, and the handler
     * returns it as is; JsonProcessingException is declared so that the service's checked
     * exception can propagate to Spring's error handling.
     */
    @GetMapping("/Auteur/dashboard/{id}")
    public ResponseEntity<List<DashbordStats>> getDashboardStatsByAuteurID(@PathVariable("id") Long id) throws JsonProcessingException {
        // Printed with System.out on every call rather than through a logger, so log levels cannot
        // silence it; the two dashed lines only frame the label.
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Tableau de bord d'un contributeur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.getDashboardStatsByAuteurID(id);
    }

    /**
     * Takes the same id path variable as /dashboard but calls the server-side variant, which
     * yields a single DashboardContributeurDTO instead of a list of DashbordStats.
     */
    @GetMapping("/Auteur/dashboardStats/{id}")
    public ResponseEntity<DashboardContributeurDTO> getDashboardStatsCoteServeurByAuteurID(@PathVariable("id") Long id) throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Tableau de bord d'un contributeur côté serveur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.getDashboardStatscoteserveurByAuteurID(id);
    }

    /**
     * The id goes to the Ami variant of the server-side dashboard; the controller applies no check
     * on which kind of record the number refers to, because both are plain Longs.
     */
    @GetMapping("/Auteur/dashboardStatsAmi/{id}")
    public ResponseEntity<DashboardAmiDTO> getDashboardStatsCoteServeurByAmiID(@PathVariable("id") Long id) throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Tableau de bord d'un ami côté serveur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.getDashboardStatscoteserveurByAmiID(id);
    }

    /**
     * Returns the full list from the service with no paging or filtering, serialised to JSON with
     * status 200 unless an exception escapes.
     */
    @GetMapping("/Auteur/all")
    public List<Auteur> getAllAuteurs(){
        return auteurService.getAllAuteurs();
    }

    /**
     * Both segments are required parts of the path, so a request without the pays segment does not
     * match this route at all; the service's Boolean is written as a bare true or false body.
     */
    @GetMapping("/Auteur/verif/{username}/{pays}")
    public Boolean verifUsername(@PathVariable("username") String username,
                                 @PathVariable("pays") String pays){
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Vérification de l'existence d'un compte activé par son numéro de téléphone");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.verifUsername(username, pays);
    }

    /**
     * token and email are required request parameters, read from the query string or a form body;
     * if either is absent Spring answers 400 before the service runs.
     */
    @PostMapping("/Auteur/verifresetpwdtoken")
    public Boolean verifResetPwdToken(@RequestParam("token") String token,
                                      @RequestParam("email") String email) throws MessagingException, IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Vérification de la validité du token de réinitialisation de pwd");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.verifResetPwdToken(token, email);
    }


    /**
     * Takes the same two path values as /verif but calls verifierUsernameUniquement instead of
     * verifUsername.
     */
    @GetMapping("/Auteur/verifcompte/{username}/{pays}")
    public Boolean verifierUsername(@PathVariable("username") String username,
                                     @PathVariable("pays") String pays){
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Vérification de l'existence d'un compte");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.verifierUsernameUniquement(username, pays);
    }

    /**
     * The pseudonyme must fit in a single path segment, and the status stays 200 whatever the
     * Boolean, because only an exception changes it.
     */
    @GetMapping("/Auteur/verifier/{pseudonyme}")
    public Boolean verifPseudonyme(@PathVariable("pseudonyme") String pseudonyme){
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Vérification de l'existence d'un pseudonyme pour un contributeur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.verifPseudonyme(pseudonyme);
    }


    /**
     * Spring ranks literal routes such as /Auteur/all above this pattern, so "all" never reaches
     * here; an id such as "abc" fails Long conversion and gives 400, and a null Auteur from the
     * service yields an empty 200 body.
     */
    @GetMapping("/Auteur/{id}")
    public Auteur getAuteurByID(@PathVariable("id") Long id) {
        return auteurService.getAuteurByID(id);
    }


    /**
     * Unlike /Auteur/{id}, the service builds the ResponseEntity here and so chooses the status;
     * its IOException propagates out of the handler unchanged.
     */
    @GetMapping("/Auteur/pieces/{id}")
    public ResponseEntity<Auteur> getAuteurWithPiecesByID(@PathVariable("id") Long id) throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération de la pièce recto/verso d'un contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        return auteurService.getAuteurWithPiecesByID(id);
    }

    /**
     * No banner is printed here; numero is handed to verifyUsernameAndSendResetSmSCode, and that
     * method's String becomes the response text.
     */
    @PostMapping("/Auteur/verifynumeroAndSendResetSmSCode")
    public String verifyNumeroAndSendResetSmSCode(@RequestParam("numero") String numero) throws JsonProcessingException {
        return auteurService.verifyUsernameAndSendResetSmSCode(numero);
    }


    /**
     * The status stays 200 unless an exception escapes, so the service's String is the only thing
     * that tells the caller which outcome occurred.
     */
    @PostMapping("/Auteur/verifyUsernameAndSendSmSCode")
    public String verifyUsernameAndSendSmSCode(
            @RequestParam("username") String username,
            @RequestParam("pays") String pays
    ) throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Vérification du numéro de téléphone et envoi du code de validation");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.verifyUsernameAndSendSmSCode(username, pays);

    }


    @PostMapping("/Auteur/VerifierSmsCodeEtSaveAuteur/{code}")
    public String VerifierSmsCodeEtSaveAuteur(@Validated @RequestBody Auteur auteur,
                                              @PathVariable("code") String code) throws MessagingException, IOException {
        return auteurService.VerifierSmsCodeEtSaveAuteur(auteur, code);
    }


    /**
     * All three values are required request parameters, and the password is handed to the service
     * exactly as received.
     */
    @PostMapping("/Auteur/SendValidationEmail")
    public String SendValidationEmail(@RequestParam("username") String username, @RequestParam("password") String password,
                                      @RequestParam("pays") String pays) throws MessagingException, IOException {

        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Verification de l'existence du compte et Envoi du mail de confirmation de création de compte par email");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.SendValidationEmail(username, password, pays);
    }


    /**
     * The handler adds nothing beyond the banner; the two required parameters go straight through
     * and the String outcome comes back unchanged.
     */
    @PostMapping("/Auteur/verifEmailAndSendResetPwdEmail")
    public String verifEmailAndSendResetPwdEmail(
            @RequestParam("username") String username,
            @RequestParam("pays") String pays
    ) throws MessagingException, IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Vérification de l'email et envoi du mail de réinitialisation de pwd");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.verifEmailAndSendResetPwdEmail(username, pays);
    }

    /**
     * A missing token parameter gives 400 before delegation; otherwise the Auteur the service
     * returns for the token becomes the JSON body.
     */
    @PostMapping("/Auteur/VerifEmailValidationTokenAndSaveAuteur")
    public Auteur VerifEmailValidationTokenAndSaveAuteur(
            @RequestParam("token") String token
    ) throws MessagingException, IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Vérification du token de confirmation de création de compte et création du compte");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.VerifEmailValidationTokenAndSaveAuteur(token);
    }

    /**
     * The handler calls getAuteurByUsernameAndPwd with the three required parameters and
     * serialises the UserInfoResponse it returns as JSON.
     */
    @PostMapping("/Auteur/authenticate")
    public UserInfoResponse AuthenticateAuteurByUsernameAndPwd(@RequestParam("username") String username, @RequestParam("pwd") String pwd,
                                                               @RequestParam("pays") String pays) throws MessagingException, IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Authentification d'un contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        return auteurService.getAuteurByUsernameAndPwd(username, pwd, pays);
    }

    /**
     * idconnexion is bound as a plain String, so any parsing of it happens in the service, and the
     * ParseException the service declares propagates from here.
     */
    @PostMapping("/Auteur/deconnexion")
    public String DeconnecterAuteur(@RequestParam("idconnexion") String idconnexion) throws ParseException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Déconnexion d'un contributeur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.Deconnexion(idconnexion);
    }

    /**
     * Binds and validates the body the same way as VerifierSmsCodeEtSaveAuteur, but takes no code
     * argument.
     */
    @PostMapping("/Auteur")
    public Auteur SaveAuteur(@Validated @RequestBody Auteur auteur) throws MessagingException, IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Création d'un compte contributeur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.SaveAuteur(auteur);
    }

    /**
     * The id comes from the path and the replacement fields from the validated body; the
     * controller does not compare the two, so any id inside the body is left to the service to
     * handle.
     */
    @PutMapping("/Auteur/update/{id}")
    public ResponseEntity<Auteur> UpdateAuteur(@PathVariable("id") Long id, @Validated @RequestBody Auteur newauteur) throws MessagingException, IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Modification du profil par un contributeur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.UpdateAuteur(id, newauteur);
    }

    /**
     * Both passwords are taken from the path; a value containing a slash would split into extra
     * segments and no longer match this route.
     */
    @PutMapping("/Auteur/updatepwd/{id}/{oldpwd}/{newpwd}")
    public ResponseEntity<Auteur> Updatepwd(@PathVariable("id") Long id,
                                            @PathVariable("oldpwd") String oldpwd,
                                            @PathVariable("newpwd") String newpwd) throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Modification du mot de passe par un contributeur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.Updatepwd(id, oldpwd, newpwd);

    }

    /**
     * token and code are optional (required = false) and arrive as null when absent; for example,
     * ?code=123 alone hands the service token == null and code "123".
     */
    @PutMapping("/Auteur/resetpwd/{numero}/{newpwd}")
    public Boolean ResetPwd(@PathVariable("numero") String numero, @PathVariable("newpwd") String newpwd,
                            @RequestParam(value = "token", required = false) String token,
                            @RequestParam(value = "code", required = false) String code) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Réinitialisation du mot de passe par un contributeur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.ResetPwd(numero, newpwd, token, code);
    }


    /**
     * Expects a multipart request with a file part named piece; without that part Spring answers
     * 400 before the service is called.
     */
    @PutMapping("/Auteur/updateidentitepiece/{id}")
    public Auteur UpdateIdentiteWihPiece(@PathVariable("id") Long id, @RequestParam("piece") MultipartFile piece) {

        return auteurService.UpdateIdentiteWihPiece(id, piece);

    }

    /**
     * Same as /updateidentitepiece except that the file part must be named autrepiece and goes to
     * UpdateIdentiteWihAutrePiece.
     */
    @PutMapping("/Auteur/updateidentiteautrepiece/{id}")
    public Auteur UpdateIdentiteWihAutrePiece(@PathVariable("id") Long id, @RequestParam("autrepiece") MultipartFile autrepiece) {

        return auteurService.UpdateIdentiteWihAutrePiece(id, autrepiece);

    }


    /**
     * All four parameters are required: the two file parts plus typepiece and numpiece as text
     * fields of the same multipart request.
     */
    @PutMapping("/Auteur/updateidentitepieces/{id}")
    public Auteur UpdateIdentiteWihPieceAndAutrePiece(@PathVariable("id") Long id,
                                                      @RequestParam("piece") MultipartFile piece, @RequestParam("autrepiece") MultipartFile autrepiece,
                                                      @RequestParam("typepiece") String typepiece, @RequestParam("numpiece") String numpiece
    ) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Modification de la pièce d'identité par un contributeur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.UpdateIdentiteWihPieceAndAutrePiece(id, piece, autrepiece, typepiece, numpiece);

    }


    /**
     * Spring converts etat to a Boolean, so "true" and "false" bind, while text it cannot convert,
     * such as "maybe", fails with 400.
     */
    @PutMapping("/Auteur/updatebloquer/{id}/{etat}")
    public Auteur Updatebloquer(@PathVariable("id") Long id, @PathVariable("etat") Boolean etat) {
        return auteurService.Updatebloquer(id, etat);
    }

    /**
     * Unlike in Updatebloquer, etat stays a String here, so any text reaches the service without
     * conversion.
     */
    @PutMapping("/Auteur/updatemonetisation/{id}/{etat}")
    public ResponseEntity<Auteur> Updatemonetisation(@PathVariable("id") Long id, @PathVariable("etat") String etat) throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Modification de la monétisation par un contributeur");
        System.out.println("-------------------------------------------------------------------------------");

        return auteurService.Updatemonetisation(id, etat);
    }


    /**
     * The service's String message is the response, with status 200 unless an exception escapes.
     */
    @DeleteMapping("/Auteur/delete/{id}")
    public String DeleteAuteur(@PathVariable("id") Long id) {

        return auteurService.DeleteAuteur(id);

    }

    /**
     * No id, parameter or body is read; the text returned, and what gets removed, are decided
     * entirely by DeleteAllAuteurs.
     */
    @DeleteMapping("/Auteur/deleteall")
    public String DeleteAllAuteurs() {

        return auteurService.DeleteAllAuteurs();

    }

}
