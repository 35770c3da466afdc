/*
 * Holds the figures of a friend's dashboard for transfer: three month labels, activity counts,
 * points by month and by activity kind, points for the month and cumulated, and three article
 * title and link pairs. The class has no logic of its own: something else fills each field through
 * its setter and reads it back through its getter. The numeric fields start at zero, so a value
 * never set comes back as zero.
 */
package com.lanravio.webapi.LesDTOs;

import java.io.Serializable;

/**
 * DTO pour les statistiques du dashboard ami
 *
 */
public class DashboardAmiDTO implements Serializable {

    /**
     * The three month labels are kept as free text. Each label goes with the points field of the
     * same position: premiermois with nbPointsPremierMois, and so on.
     */
    private String premiermois;
    private String deuxiemeMois;
    private String troisiememois;

    /**
     * Each counter starts at the long literal 0, boxed to Long, so an untouched counter reads as
     * zero and not null. A setter called with null still stores null, and a caller that unboxes it
     * would then throw a NullPointerException.
     */
    private Long nbArticlesLus=0l;
    private Long nbRecommandations=0l;
    private Long nbMissions=0l;

    /**
     * These are points per month, kept apart from the activity counts above. The class does not
     * tie them to those counts or to each other.
     */
    private Long nbPointsPremierMois=0l;
    private Long nbPointsDeuxiemeMois=0l;
    private Long nbPointsTroisiemeMois=0l;

    /**
     * Points grouped by kind of activity. Nothing here checks that they add up to nbPointsMois or
     * to nbPointsCumules; any such relation is up to the caller.
     */
    private Long nbPointsArticlesLus=0l;
    private Long nbPointsRecommandations=0l;
    private Long nbPointsMissions=0l;

    /**
     * Points for the month and the running total are both stored as given, and neither is computed
     * from the other fields.
     */
    private Long nbPointsMois=0l;
    private Long nbPointsCumules=0l;

    /**
     * There are three article slots, each a title with the link that has the same digit. Each of
     * the six fields is set on its own, so one slot may have a title and no link.
     */
    private String titrearticle1;
    private String lienarticle1;
    private String titrearticle2;
    private String lienarticle2;
    private String titrearticle3;
    private String lienarticle3;

    // ===== GETTERS & SETTERS =====

    public String getTitrearticle1() {
        return titrearticle1;
    }

    public void setTitrearticle1(String titrearticle1) {
        this.titrearticle1 = titrearticle1;
    }

    public String getLienarticle1() {
        return lienarticle1;
    }

    public void setLienarticle1(String lienarticle1) {
        this.lienarticle1 = lienarticle1;
    }

    public String getTitrearticle2() {
        return titrearticle2;
    }

    public void setTitrearticle2(String titrearticle2) {
        this.titrearticle2 = titrearticle2;
    }

    public String getLienarticle2() {
        return lienarticle2;
    }

    public void setLienarticle2(String lienarticle2) {
        this.lienarticle2 = lienarticle2;
    }

    public String getTitrearticle3() {
        return titrearticle3;
    }

    public void setTitrearticle3(String titrearticle3) {
        this.titrearticle3 = titrearticle3;
    }

    public String getLienarticle3() {
        return lienarticle3;
    }

    public void setLienarticle3(String lienarticle3) {
        this.lienarticle3 = lienarticle3;
    }

    public String getPremiermois() {
        return premiermois;
    }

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

    /**
     * This returns the boxed Long as stored. It is 0 unless a setter has put in another value,
     * null included.
     */
    public Long getNbArticlesLus() {
        return nbArticlesLus;
    }

    public void setNbArticlesLus(Long nbArticlesLus) {
        this.nbArticlesLus = nbArticlesLus;
    }

    public Long getNbRecommandations() {
        return nbRecommandations;
    }

    public void setNbRecommandations(Long nbRecommandations) {
        this.nbRecommandations = nbRecommandations;
    }

    public Long getNbMissions() {
        return nbMissions;
    }

    public void setNbMissions(Long nbMissions) {
        this.nbMissions = nbMissions;
    }

    public Long getNbPointsPremierMois() {
        return nbPointsPremierMois;
    }

    public void setNbPointsPremierMois(Long nbPointsPremierMois) {
        this.nbPointsPremierMois = nbPointsPremierMois;
    }

    public Long getNbPointsDeuxiemeMois() {
        return nbPointsDeuxiemeMois;
    }

    public void setNbPointsDeuxiemeMois(Long nbPointsDeuxiemeMois) {
        this.nbPointsDeuxiemeMois = nbPointsDeuxiemeMois;
    }

    public Long getNbPointsTroisiemeMois() {
        return nbPointsTroisiemeMois;
    }

    public void setNbPointsTroisiemeMois(Long nbPointsTroisiemeMois) {
        this.nbPointsTroisiemeMois = nbPointsTroisiemeMois;
    }

    public Long getNbPointsArticlesLus() {
        return nbPointsArticlesLus;
    }

    public void setNbPointsArticlesLus(Long nbPointsArticlesLus) {
        this.nbPointsArticlesLus = nbPointsArticlesLus;
    }

    public Long getNbPointsRecommandations() {
        return nbPointsRecommandations;
    }

    public void setNbPointsRecommandations(Long nbPointsRecommandations) {
        this.nbPointsRecommandations = nbPointsRecommandations;
    }

    public Long getNbPointsMissions() {
        return nbPointsMissions;
    }

    public void setNbPointsMissions(Long nbPointsMissions) {
        this.nbPointsMissions = nbPointsMissions;
    }

    public Long getNbPointsMois() {
        return nbPointsMois;
    }

    public void setNbPointsMois(Long nbPointsMois) {
        this.nbPointsMois = nbPointsMois;
    }

    public Long getNbPointsCumules() {
        return nbPointsCumules;
    }

    /**
     * The cumulated total is replaced, not added to. To accumulate, read it, add, then set the
     * result.
     */
    public void setNbPointsCumules(Long nbPointsCumules) {
        this.nbPointsCumules = nbPointsCumules;
    }
}
