/*
 * Carries the summary fields of one article for an author's list: id, status, creation date,
 * title, category, thumbnail name and link. Values are set one by one through setters, and no
 * field is checked or required, so any of them may be null.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * An article in the author's lists, with its thumbnail.
 */
public class ArticleAuteur implements Serializable {
    private Long id;
    /**
     * A free String: nothing here limits which status values may appear.
     */
    private String status;
    /**
     * Jackson writes this date day first, as two-digit day, month, four-digit year, then hours,
     * minutes and seconds. It expects the same form when reading, so a value in another form fails
     * to parse.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateCreation;
    private String titre;
    private String image82;
    private String categorie;
    private String link;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getImage82() {
        return image82;
    }

    public void setImage82(String image82) {
        this.image82 = image82;
    }

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
