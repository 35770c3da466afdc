/*
 * Shapes one article for reading: identifiers, text fields, status, link, two dates and media
 * fields. Unlike the entity, it has no WordPress id, page views, subdomain or flag fields, so
 * those never reach the client through it. It is not Serializable, unlike the LesDTOs classes.
 * Each field is set independently and none is checked, so a missing one serializes as null.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/**
 * An article as GET /Article/get/{id} returns it: image is the main image as a data URL,
 * autresimages, video and audio the stored names the client reads through /Article/images/{id},
 * /Article/video/{name} and /Article/audio/{name}.
 */
public class ArticleDto {
    private Long id;
    /**
     * The author's numeric id only, not the author object, so the client needs another call to get
     * author details.
     */
    private Long auteurID;
    private String titre;
    private String categorie;
    /**
     * Holds the full body text, matching the large-object column in Article.
     */
    private String contenu;
    /**
     * A free String copied as given; nothing here restricts its values.
     */
    private String status;
    private String link;
    /**
     * Both dates use the day-first pattern with seconds, so created and modified times read the
     * same way on the client.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateCreation;
    /**
     * May be null for an article that has never been modified, since nothing here fills it.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date datemodification;
    /**
     * Unlike the other media fields, this one holds the image data itself rather than a stored
     * name.
     */
    private String image;
    /**
     * Holds stored names joined by a slash, the same form as Article.autresimages; the client
     * splits it to request each image.
     */
    private String autresimages;
    private String video;
    private String audio;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAuteurID() {
        return auteurID;
    }

    public void setAuteurID(Long auteurID) {
        this.auteurID = auteurID;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public String getContenu() {
        return contenu;
    }

    public void setContenu(String contenu) {
        this.contenu = contenu;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public Date getDatemodification() {
        return datemodification;
    }

    public void setDatemodification(Date datemodification) {
        this.datemodification = datemodification;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAutresimages() {
        return autresimages;
    }

    public void setAutresimages(String autresimages) {
        this.autresimages = autresimages;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}
