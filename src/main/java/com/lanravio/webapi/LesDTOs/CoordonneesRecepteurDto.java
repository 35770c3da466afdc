/*
 * Holds the last name, first name and mobile number of the person a recommendation is sent to; no
 * field is checked or required.
 */
package com.lanravio.webapi.LesDTOs;

import java.io.Serializable;

/**
 * A receiver of a recommendation sent by a friend.
 */
public class CoordonneesRecepteurDto implements Serializable {
    private String nom;
    private String prenom;
    /**
     * Kept as a String, so leading zeros and a leading plus sign survive untouched.
     */
    private String numeroMobile;

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getNumeroMobile() {
        return numeroMobile;
    }

    public void setNumeroMobile(String numeroMobile) {
        this.numeroMobile = numeroMobile;
    }
}
