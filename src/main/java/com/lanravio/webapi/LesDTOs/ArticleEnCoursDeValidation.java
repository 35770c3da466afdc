/*
 * Carries only the creation date, title and category of an article waiting for validation; with no
 * id or link, a receiver can show the row but has nothing here to address it by.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * An article waiting for validation in the author's lists.
 */
public class ArticleEnCoursDeValidation implements Serializable {

    /**
     * Same day-first pattern as the other list summaries, so all of them render dates alike.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateCreation;
    private String titre;
    private String categorie;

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

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }
}
