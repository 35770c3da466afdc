/*
 * Records one sign-in attempt as a row: who tried, how it ended, the issued token, when the
 * attempt happened, when the session began and ended, and a bug flag. All fields are plain get/set
 * data, and nothing but the id is filled automatically.
 */
package com.lanravio.webapi.entities;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A sign-in attempt: resultat tells how it ended; a session lasts from debutSession to finSession.
 */
@Entity
public class Connexion implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String username;
	private String resultat;
	/**
	 * Widened to 1024 characters because a signed token is longer than the default column length
	 * of 255 that JPA would otherwise use.
	 */
	@Column(length = 1024)
	private String token;

	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateConnexion;

	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date debutSession;

	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date finSession;

	/**
	 * Boxed, so it is null when nobody set it, which is distinct from false.
	 */
	private Boolean bug;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getResultat() {
		return resultat;
	}

	public void setResultat(String resultat) {
		this.resultat = resultat;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Date getDateConnexion() {
		return dateConnexion;
	}

	public void setDateConnexion(Date dateConnexion) {
		this.dateConnexion = dateConnexion;
	}

	public Date getDebutSession() {
		return debutSession;
	}

	public void setDebutSession(Date debutSession) {
		this.debutSession = debutSession;
	}

	public Date getFinSession() {
		return finSession;
	}

	public void setFinSession(Date finSession) {
		this.finSession = finSession;
	}

	public Boolean getBug() {
		return bug;
	}

	public void setBug(Boolean bug) {
		this.bug = bug;
	}
}
