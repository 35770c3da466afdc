/*
 * Holds an article's statistics for display: creation date, title, image82, category, page view
 * count, and date of the last view. Jackson formats the creation date with its time of day, but
 * the last-view date without it.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

public class StatistiquesArticle implements Serializable {
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateCreation;
    private String titre;
    private String image82;
    private String categorie;
    /**
     * A boxed Long with no default, so it stays null, not zero, until set.
     */
    private Long  pageViews;
    /**
     * Only day, month and year go into the JSON. When read back from this format, the time of day
     * is lost.
     */
    @JsonFormat(pattern = "dd/MM/yyyy")
    private Date dateDerniereVue;

    // Getters et setters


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

    public Long  getPageViews() {
        return pageViews;
    }

    public void setPageViews(Long  pageViews) {
        this.pageViews = pageViews;
    }

    public Date getDateDerniereVue() {
        return dateDerniereVue;
    }

    public void setDateDerniereVue(Date dateDerniereVue) {
        this.dateDerniereVue = dateDerniereVue;
    }
}
