/*
 * Serves contributor article endpoints under /api/momar/Article. It fetches an article's video,
 * audio and extra images, lists articles overall, by author, or by author and status, reads one
 * article, creates text or video articles from multipart uploads, modifies them, changes status
 * and deletes one or several. Each handler passes its path variables, parameters, uploaded parts
 * or body straight to the injected ArticleService and returns that service's result. Most handlers
 * print a three-line banner first; getAllArticles, ModifierArticleWithMedias and UpdateStatus do
 * not.
 */
package com.lanravio.webapi.controllers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lanravio.webapi.dto.ArticleDto;
import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.security.jwt.JwtUtils;
import com.lanravio.webapi.services.ArticleService;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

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

/**
 * Spring shares one instance across requests, and the instance keeps only injected collaborators.
 * The CORS setting admits callers from any origin.
 */
@RestController
@RequestMapping("/api/momar")
@CrossOrigin("*")
public class ArticleController {
    @Autowired
    private ArticleService articleService;
    @Autowired
    private JwtUtils jwtUtils;

    /*
     * Get Article's Video By Auteur
     */ 
    @GetMapping("/Article/video/{video}")
    public String getvideo(@PathVariable("video") String videoname) throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Chargement de la video d'un article par son contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        // The file name is taken from one path segment and handed over as text. The String the
        // service returns is written directly as the response body.
        return articleService.getvideo(videoname);
    }

    /*
     * Get Article's Audio By Auteur
     */
    @GetMapping("/Article/audio/{audio}")
    public String getaudio(@PathVariable("audio") String audioname) throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Chargement de l'audio d'un article par son contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        // Follows the same pattern as getvideo, for the audio file name.
        return articleService.getaudio(audioname);
    }

    /*
     * Get Les Autres Images dans un article By Article
     */
    @GetMapping("/Article/images/{id}")
    public List<String> getAutresimagesbyArticle(@PathVariable("id") Long id) throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Chargement des images d'un article par son contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        // The id is bound as a Long, so Spring rejects a non-numeric segment with 400. The
        // returned list of Strings is serialized as a JSON array.
        return articleService.getAutresimagesbyArticle(id);
    }

    /*
     * Get All Articles
     */
    @GetMapping("/Article/all")
    public List<Article> getAllArticles() {
        // Returns the list without a ResponseEntity, so the status is 200 whenever no exception
        // occurs.
        return articleService.getAllArticles();
    }

    
    /*
     * Get All Articles By Auteur for Auteur
     */
    @GetMapping("/Article/auteur/{id}")
    public ResponseEntity<List<Article>> getAllByAuteurID(@PathVariable("id") Long id) throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération des articles par leur contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        return articleService.getAllByAuteurID(id);
    }

    /*
     * Get All Articles By Auteur And Status for Auteur
     */
    @GetMapping("/Article/auteur/status/{id}/{status}")
    public ResponseEntity<List<Article>> getAllByAuteurIDAndStatus(@PathVariable("id") Long id,
            @PathVariable("status") String status)
            throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération des articles par status par leur contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        // Both segments are passed through unchanged; for example, /Article/auteur/status/12/abc
        // hands 12 and "abc" to the service.
        return articleService.getAllByAuteurIDAndStatus(id, status);
    }

    /*
     * Get Article's Details By Auteur
     */
    @GetMapping("/Article/get/{id}")
    public ResponseEntity<ArticleDto> getArticleByID(@PathVariable("id") Long id) throws IOException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Récupération d'un article par son contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        // Returns an ArticleDto instead of the entity, inside the service's ResponseEntity.
        return articleService.getArticleByID(id);
    }

    /*
     * Add An Article
     */
    @PostMapping("/Article/new")
    public Article AddArticle(
            @RequestParam("file") MultipartFile file,
            @RequestParam("files") Optional<MultipartFile[]> files,
            @RequestParam("audioVideo") Optional<MultipartFile> audioVideo,
            @RequestParam(value = "article") String article) throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Création d'un nouvel article par un contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        // The "file" part is required, so a request without it is rejected before this runs.
        // "files" and "audioVideo" are Optional, and Spring passes Optional.empty() when they are
        // absent. The article part is handed over as unparsed text, and a JsonProcessingException
        // from the service propagates.
        return articleService.AddArticle(file, files, audioVideo, article);
    }

    /*
     * Add A Video Article
     */
    @PostMapping("/Article/newvideo")
    public Article AddVideoArticle(
            @RequestParam("audioVideo") MultipartFile audioVideo,
            @RequestParam(value = "article") String article) throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Création d'un nouvel article video par un contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        // Requires the audioVideo part, takes no image parts, and passes the same raw article
        // text.
        return articleService.AddVideo(audioVideo, article);
    }

    /*
     * Modify An Article With files
     */
    @PutMapping("/Article/modifier")
    public Article ModifierArticleWithMedias(
            @RequestParam("file") Optional<MultipartFile> file,
            @RequestParam("files") Optional<MultipartFile[]> files,
            @RequestParam("audioVideo") Optional<MultipartFile> audioVideo,
            @RequestParam(value = "newarticle") String newarticle) throws JsonProcessingException {
        // Every file part is optional, so a request may carry only newarticle. Extra images arrive
        // here as uploaded files, and the call goes to ModifierArticle.
        return articleService.ModifierArticle(file, files, audioVideo, newarticle);
    }

    /*
     * Modify An Article With files
     */
    @PutMapping("/Article/modify")
    public Article ModifyArticleWithMedias(
            @RequestParam("file") Optional<MultipartFile> file,
            @RequestParam("files") Optional<String> files,
            @RequestParam("audioVideo") Optional<MultipartFile> audioVideo,
            @RequestParam(value = "newarticle") String newarticle) throws JsonProcessingException {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Modification d'un article par son contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        // Has the same shape as /modifier, except that "files" is read as optional text and the
        // call goes to the separate ModifyArticle method.
        return articleService.ModifyArticle(file, files, audioVideo, newarticle);
    }

    @PutMapping("/Article/update/status/{id}/{status}")
    public Article UpdateStatus(@PathVariable("id") Long id, @PathVariable("status") String status) {
        // Passes the id and the raw status text from the path to UpdateStatus and returns its
        // Article. No request body is read.
        return articleService.UpdateStatus(id, status);

    }

    /*
     * Delete An Article By Auteur
     */
    @DeleteMapping("/Article/{id}")
    public String deleteArticle(@PathVariable("id") Long id) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Suppression d'un article par son contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        // The String that deleteArticle returns becomes the response body.
        return articleService.deleteArticle(id);
    }

    /*
     * Delete Articles By Auteur
     */
    @DeleteMapping("/Article/delete")
    public String deleteArticles(@Validated @RequestBody List<Long> ids) {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Suppression de plusieurs articles par leur contributeur");
        System.out.println("-------------------------------------------------------------------------------");
        // The ids come in the body of a DELETE request as a JSON array of Longs, for example [2,
        // 5]. An empty array reaches the service as an empty list.
        return articleService.deleteArticles(ids);
    }


}
