/*
 * Carries a contributor's dashboard: three month labels with the number of articles for each
 * month, plus counts of articles by state (validated, awaiting validation, draft, rejected). It
 * can be built all at once through the ten-argument constructor, or empty and then filled through
 * setters. The counts are primitive ints, so they are never null and default to 0 when not set.
 */
package com.lanravio.webapi.LesDTOs;

import java.io.Serializable;

public class DashboardContributeurDTO implements Serializable {
    private String premiermois;
    private String deuxiemeMois;
    private String troisiememois;
    /**
     * Each month count goes with the label in the same position, for example nbArticleDeuxiemeMois
     * with deuxiemeMois.
     */
    private int nbArticlePremierMois;
    private int nbArticleDeuxiemeMois;
    private int nbArticleTroisiemeMois;
    /**
     * These four counts by state are separate from the monthly counts. The class does not require
     * their sum to equal any monthly figure.
     */
    private int nbArticlesValides;
    private int nbArticlesValidationencours;
    private int nbArticlesBrouillon;
    private int nbArticlesRejetes;

    // Constructeur sans arguments
    public DashboardContributeurDTO() {}

    // Constructeur avec arguments
    public DashboardContributeurDTO(String premiermois, String deuxiemeMois, String troisiememois, int nbArticlePremierMois, int nbArticleDeuxiemeMois, int nbArticleTroisiemeMois, int nbArticlesValides, int nbArticlesValidationencours, int nbArticlesBrouillon, int nbArticlesRejetes) {
        // Arguments are assigned by position: three labels, then three monthly counts, then the
        // four state counts. Two int arguments passed in swapped order still compile and are
        // stored under the wrong fields.
        this.premiermois = premiermois;
        this.deuxiemeMois = deuxiemeMois;
        this.troisiememois = troisiememois;
        this.nbArticlePremierMois = nbArticlePremierMois;
        this.nbArticleDeuxiemeMois = nbArticleDeuxiemeMois;
        this.nbArticleTroisiemeMois = nbArticleTroisiemeMois;
        // The state counts are stored in the same order as the parameters: validated, in
        // validation, draft, rejected.
        this.nbArticlesValides = nbArticlesValides;
        this.nbArticlesValidationencours = nbArticlesValidationencours;
        this.nbArticlesBrouillon = nbArticlesBrouillon;
        this.nbArticlesRejetes = nbArticlesRejetes;
    }

    // Getters et setters

    public String getPremiermois() {
        return premiermois;
    }

    /**
     * A setter replaces only its own field. Building through setters leaves every field never set
     * at null for labels or 0 for counts.
     */
    public void setPremiermois(String premiermois) {
        this.premiermois = premiermois;
    }

    public String getDeuxiemeMois() {
        return deuxiemeMois;
    }

    public void setDeuxiemeMois(String deuxiemeMois) {
        this.deuxiemeMois = deuxiemeMois;
    }

    public String getTroisiememois() {
        return troisiememois;
    }

    public void setTroisiememois(String troisiememois) {
        this.troisiememois = troisiememois;
    }

    public int getNbArticlePremierMois() {
        return nbArticlePremierMois;
    }

    public void setNbArticlePremierMois(int nbArticlePremierMois) {
        this.nbArticlePremierMois = nbArticlePremierMois;
    }

    public int getNbArticleDeuxiemeMois() {
        return nbArticleDeuxiemeMois;
    }

    public void setNbArticleDeuxiemeMois(int nbArticleDeuxiemeMois) {
        this.nbArticleDeuxiemeMois = nbArticleDeuxiemeMois;
    }

    public int getNbArticleTroisiemeMois() {
        return nbArticleTroisiemeMois;
    }

    public void setNbArticleTroisiemeMois(int nbArticleTroisiemeMois) {
        this.nbArticleTroisiemeMois = nbArticleTroisiemeMois;
    }

    public int getNbArticlesValides() {
        return nbArticlesValides;
    }

    public void setNbArticlesValides(int nbArticlesValides) {
        this.nbArticlesValides = nbArticlesValides;
    }

    public int getNbArticlesValidationencours() {
        return nbArticlesValidationencours;
    }

    public void setNbArticlesValidationencours(int nbArticlesValidationencours) {
        this.nbArticlesValidationencours = nbArticlesValidationencours;
    }

    public int getNbArticlesBrouillon() {
        return nbArticlesBrouillon;
    }

    public void setNbArticlesBrouillon(int nbArticlesBrouillon) {
        this.nbArticlesBrouillon = nbArticlesBrouillon;
    }

    public int getNbArticlesRejetes() {
        return nbArticlesRejetes;
    }

    public void setNbArticlesRejetes(int nbArticlesRejetes) {
        this.nbArticlesRejetes = nbArticlesRejetes;
    }
}
