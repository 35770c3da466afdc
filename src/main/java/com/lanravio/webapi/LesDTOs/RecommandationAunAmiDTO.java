/*
 * Gathers what is needed to send one recommendation from a friend to one or more recipients: who
 * sends it (identifier, first name, last name, number), the list of recipients, and a message. The
 * fields have no defaults, so each one is null until it is set.
 */
package com.lanravio.webapi.LesDTOs;

import java.io.Serializable;
import java.util.List;

/**
 * DTO utilisé pour envoyer une recommandation à un ou plusieurs amis.
 */
public class RecommandationAunAmiDTO implements Serializable {


    private Long amiID;  // L'ami expéditeur
    private String prenomExpediteur; // Prénom de l'expéditeur
    private String nomExpediteur; // Nom de l'expéditeur
    private String numeroExpediteur; // Numéro de l'expéditeur
    /**
     * The list reference is stored as given, so later changes to that list are visible through
     * this object. It is null until set, and it may be empty.
     */
    private List<CoordonneesRecepteurDto> recepteurs; // Liste des récepteurs potentiels
    private String message; // Message d'accompagnement

    public Long getAmiID() {
        return amiID;
    }

    public void setAmiID(Long amiID) {
        this.amiID = amiID;
    }

    public String getPrenomExpediteur() {
        return prenomExpediteur;
    }

    public void setPrenomExpediteur(String prenomExpediteur) {
        this.prenomExpediteur = prenomExpediteur;
    }

    public String getNomExpediteur() {
        return nomExpediteur;
    }

    public void setNomExpediteur(String nomExpediteur) {
        this.nomExpediteur = nomExpediteur;
    }

    public String getNumeroExpediteur() {
        return numeroExpediteur;
    }

    public void setNumeroExpediteur(String numeroExpediteur) {
        this.numeroExpediteur = numeroExpediteur;
    }

    public List<CoordonneesRecepteurDto> getRecepteurs() {
        return recepteurs;
    }

    /**
     * The list is assigned without copying. The caller and this object then share the same list
     * instance.
     */
    public void setRecepteurs(List<CoordonneesRecepteurDto> recepteurs) {
        this.recepteurs = recepteurs;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
