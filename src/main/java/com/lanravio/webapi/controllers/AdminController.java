/*
 * Exposes the admin operations of the API over HTTP under /api/speaky/Admin. It lists connexions,
 * articles, author accounts, dashboard data, statistics and bugs, switches articles and author
 * accounts off and on singly or in bulk, creates authors, resets their password and opens an
 * author session. Every handler passes its inputs unchanged to the one injected AdminService and
 * returns that service's result, so status codes, messages and entity shapes are all decided
 * there. Most handlers first print a three-line banner to standard output; the author login and
 * the password-DTO listing print nothing.
 */
package com.lanravio.webapi.controllers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanravio.webapi.LesDTOs.ArticleAdminDTO;
import com.lanravio.webapi.LesDTOs.AuteurPwdDTO;
import com.lanravio.webapi.dto.DashbordStats;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.entities.Bugs;
import com.lanravio.webapi.entities.Connexion;
import com.lanravio.webapi.response.UserInfoResponse;
import com.lanravio.webapi.services.AdminService;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring shares one instance across concurrent requests, and no handler stores per-request data in
 * it. The CORS setting lets browser pages from any origin call these routes.
 */
@RestController
@RequestMapping("/api/speaky")
@CrossOrigin("*")
public class AdminController {
    @Autowired
    private AdminService adminService;

    /*
     * Get All Connexions
     */
    @GetMapping("/Admin/connexion")
    public ResponseEntity<List<Connexion>> getAllConnexion() throws JsonProcessingException {
        // The banner goes to the process's standard output on every call, before the service runs,
        // so it appears even when the service then throws.
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération de toutes les connexions par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // The service builds the ResponseEntity, so the HTTP status and body come from it
        // unchanged. A JsonProcessingException raised inside propagates out of the handler to
        // Spring's error handling.
        return adminService.getAllConnexion();
    }

    /*
     * To Disconnect the Admin
     */
    @PostMapping("/Admin/deconnexion")
    public String DeconnecterAdmin(@RequestParam(value = "idconnexion") String idconnexion) throws ParseException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Déconnexion de l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // The connexion id is read as text from a request parameter and passed on as is. If the
        // parameter is missing, Spring answers 400 before this runs, and a ParseException from the
        // service is not caught here.
        return adminService.Deconnexion(idconnexion);
    }

    /*
     * Get Tous les Articles
     */
    @GetMapping("/Admin/articles")
    public ResponseEntity<List<ArticleAdminDTO>> getAllArticles() throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération de tous les articles par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // Returns ArticleAdminDTO views, while the statistics endpoint below returns Article
        // entities.
        return adminService.getAllArticles();
    }

    /*
     * Desactiver un article
     */
    @PutMapping("/Admin/desactiverarticle")
    public String DeactivateArticle(@RequestParam(value = "id") String id) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Désactivation d'un article par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // The single-article variant takes its id as a String request parameter, while the bulk
        // variant below takes numeric ids in the body. Any conversion of the text is left to the
        // service.
        return adminService.DeactivateArticle(id);
    }

    /*
     * Desactiver les articles
     */
    @PutMapping("/Admin/desactiverarticles")
    public String DeactivateArticles(@Validated @RequestBody List<Long> ids) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Désactivation de plusieurs articles par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // The body must be a JSON array of numbers, for example [4, 9, 15], and an element that
        // cannot be read as a Long makes Spring reject the request first. An empty array []
        // reaches the service as an empty list. @Validated adds no check on plain Long elements.
        return adminService.DeactivateArticles(ids);
    }

    /*
     * Activer un article
     */
    @PutMapping("/Admin/reactiverarticle")
    public String ReactivateArticle(@RequestParam(value = "id") String id) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Réactivation d'un article par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // Mirrors the deactivation handler with the same text id, and the returned String is
        // written directly as the response body.
        return adminService.ReactivateArticle(id);
    }

    /*
     * Activer les articles
     */
    @PutMapping("/Admin/reactiverarticles")
    public String ReactivateArticles(@Validated @RequestBody List<Long> ids) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Réactivation de plusieurs articles par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // Follows the same body rules as bulk deactivation: a JSON array of Long ids, possibly
        // empty, passed on as received.
        return adminService.ReactivateArticles(ids);
    }

    /*
     * Lister tous les comptes des auteurs
     */
    @GetMapping("/Admin/auteurs")
    public ResponseEntity<List<Auteur>> getAllAuteur() throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération de tous les comptes par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.getAllAuteur();
    }

    /*
     * Creer un nouveau Auteur
     */
    @PostMapping("/Admin/auteur")
    public Auteur CreateAuteur(@Validated @RequestBody Auteur auteur) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Création d'un compte contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // The whole Auteur is bound from the JSON body, and @Validated applies whatever constraint
        // annotations Auteur carries before the service is called. The Auteur the service returns
        // is serialized back with status 200.
        return adminService.CreateAuteur(auteur);
    }

    /*
     * Reinitialiser le mot de passe
     */
    @PutMapping("/Admin/pwdauteur")
    public String UpdatePasswordAuteur(@RequestParam(value = "id") String id,
            @RequestParam(value = "newpwd") String newpwd) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Modification du mot de passe d'un compte contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // Both the author id and the new password arrive as request parameters and are forwarded
        // together. If either is missing, Spring answers 400 without calling the service.
        return adminService.UpdatePasswordAuteur(id, newpwd);
    }

    /*
     * Desactiver le compte d'un auteur
     */
    @PutMapping("/Admin/bloquerauteur")
    public String BloquerAuteur(@RequestParam(value = "id") String id) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Désactivation d'un compte contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // Blocks one account by a text id, and ReactiverAuteur below takes the same parameter
        // shape.
        return adminService.BloquerAuteur(id);
    }

    /*
     * Reactiver le compte d'un auteur
     */
    @PutMapping("/Admin/reactiverauteur")
    public String ReactiverAuteur(@RequestParam(value = "id") String id) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Réactivation d'un compte contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.ReactiverAuteur(id);
    }

    /*
     * Desactiver les comptes des auteurs
     */
    @PutMapping("/Admin/bloquerauteurs")
    public String BloquerAuteurs(@Validated @RequestBody List<Long> ids) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Désactivation de plusieurs comptes contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // Takes a JSON array of Long ids in the body, unlike the single-account handler's String
        // parameter.
        return adminService.BloquerAuteurs(ids);
    }

    /*
     * Reactiver les comptes des auteurs
     */
    @PutMapping("/Admin/reactiverauteurs")
    public String ReactiverAuteurs(@Validated @RequestBody List<Long> ids) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Réactivation de plusieurs comptes contributeur par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.ReactiverAuteurs(ids);
    }

    /*
     * Connexion au compte auteur par l'admin
     */
    @PostMapping("/Admin/SeConnecterAuCompteAuteur")
    public UserInfoResponse SeConnecterAuCompteAuteur(@RequestParam(value = "username") String username,
            @RequestParam(value = "pwd") String pwd) {
        // Username and password arrive as request parameters, and the service's UserInfoResponse
        // is returned as a plain 200 body unless the service throws. No banner is printed for this
        // call.
        return adminService.SeConnecterAuCompteAuteur(username, pwd);
    }

    // Get All AuteurPwd
    @GetMapping("/Admin/getAllAuteurPwdDtos")
    public ResponseEntity<List<AuteurPwdDTO>> getAllAuteurPwdDtos() throws JsonProcessingException {
        // Delegates without a banner, so the list of AuteurPwdDTO and its status come wholly from
        // the service.
        return adminService.getAllAuteurPwdDtos();
    }

    /*
     * Intitialisation des données necessaires pour le dashboard
     */
    @GetMapping("/Admin/dashboard")
    public ResponseEntity<List<DashbordStats>> getAdminDashboardStats() throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération des données du tableau de bord admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.getAdminDashboardStats();
    }

    /*
     * Get All Statistiques for admin
     */
    @GetMapping("/Admin/statistiques")
    public ResponseEntity<List<Article>> getAdminStatistiques() throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération de toutes les statistiques par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        // The statistics are delivered as a list of Article entities, the type the service
        // returns.
        return adminService.getAdminStatistiques();
    }

    /*
     * Get All Bugs
     */
    @GetMapping("/Admin/bugs")
    public ResponseEntity<List<Bugs>> getAllBugs() throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération de tous les bugs par l'admin");
        System.out.println("-------------------------------------------------------------------------------");
        return adminService.getAllBugs();
    }
}
