/*
 * Describes one recommendation as seen by its author: its link, the article's title and category,
 * whether it was clicked, and two timestamps. Jackson writes and reads the two dates as
 * day/month/year text with 24-hour time, not in its default form.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

public class RecommandationAuteurDTO implements Serializable {

    private String lienrecommandation;
    private String titrearticle;
    private String categoriearticle;
    /**
     * A Boolean, not a boolean, so it can take three values: true, false, or null when the flag
     * has never been set.
     */
    private Boolean estcliquer;
    /**
     * The pattern is two-digit day, month and four-digit year, then 24-hour time with seconds. The
     * same pattern is expected when the value is read back from JSON.
     */
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateCreation;
    @JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
    private Date dateenvoi;

    // Getters et setters

    public String getLienrecommandation() {
        return lienrecommandation;
    }

    public void setLienrecommandation(String lienrecommandation) {
        this.lienrecommandation = lienrecommandation;
    }

    public String getTitrearticle() {
        return titrearticle;
    }

    public void setTitrearticle(String titrearticle) {
        this.titrearticle = titrearticle;
    }

    public String getCategoriearticle() {
        return categoriearticle;
    }

    public void setCategoriearticle(String categoriearticle) {
        this.categoriearticle = categoriearticle;
    }

    public Boolean getEstcliquer() {
        return estcliquer;
    }

    public void setEstcliquer(Boolean estcliquer) {
        this.estcliquer = estcliquer;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public Date getDateenvoi() {
        return dateenvoi;
    }

    public void setDateenvoi(Date dateenvoi) {
        this.dateenvoi = dateenvoi;
    }
}
