/*
 * Stores one recommendation message from a friend to a single recipient: the sender's names and
 * number, the message, the recipient's names and phone, the channel to use, and whether and when
 * it was sent. Hibernate stamps dateCreation on insert, while estenvoyer and dateenvoi stay null
 * until a caller sets them.
 */
package com.lanravio.webapi.entities;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CreationTimestamp;

/**
 * A recommendation a friend (amiID) sends to one receiver, by SMS.
 */
@Entity
public class RecommandationAunAmi implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Bare id of the sending friend, not a relation; the sender's names and number are copied into
	 * the row as text, so later edits to that friend's account do not change them here.
	 */
	private Long amiID;
	private String nomExpediteur;
	private String prenomExpediteur;
	private String numeroExpediteur;
	private String aenvoyerpar;
	private String message;
	private String nomdestinataire;
	private String prenomdestinataire;
	private String teldestinataire;
	/**
	 * Boxed: null means never set, which is distinct from false.
	 */
	private Boolean estenvoyer;

	/**
	 * Set only by callers, unlike dateCreation, and shown to the second in JSON.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateenvoi;

	/**
	 * Set by Hibernate on insert with the full time of day; a value given before the insert is
	 * replaced then.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@CreationTimestamp
	private Date dateCreation;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAmiID() {
		return amiID;
	}

	public void setAmiID(Long amiID) {
		this.amiID = amiID;
	}

	public String getNomExpediteur() {
		return nomExpediteur;
	}

	public void setNomExpediteur(String nomExpediteur) {
		this.nomExpediteur = nomExpediteur;
	}

	public String getPrenomExpediteur() {
		return prenomExpediteur;
	}

	public void setPrenomExpediteur(String prenomExpediteur) {
		this.prenomExpediteur = prenomExpediteur;
	}

	public String getNumeroExpediteur() {
		return numeroExpediteur;
	}

	public void setNumeroExpediteur(String numeroExpediteur) {
		this.numeroExpediteur = numeroExpediteur;
	}

	public String getAenvoyerpar() {
		return aenvoyerpar;
	}

	public void setAenvoyerpar(String aenvoyerpar) {
		this.aenvoyerpar = aenvoyerpar;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNomdestinataire() {
		return nomdestinataire;
	}

	public void setNomdestinataire(String nomdestinataire) {
		this.nomdestinataire = nomdestinataire;
	}

	public String getPrenomdestinataire() {
		return prenomdestinataire;
	}

	public void setPrenomdestinataire(String prenomdestinataire) {
		this.prenomdestinataire = prenomdestinataire;
	}

	public String getTeldestinataire() {
		return teldestinataire;
	}

	public void setTeldestinataire(String teldestinataire) {
		this.teldestinataire = teldestinataire;
	}

	public Boolean getEstenvoyer() {
		return estenvoyer;
	}

	public void setEstenvoyer(Boolean estenvoyer) {
		this.estenvoyer = estenvoyer;
	}

	public Date getDateenvoi() {
		return dateenvoi;
	}

	public void setDateenvoi(Date dateenvoi) {
		this.dateenvoi = dateenvoi;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}
}
