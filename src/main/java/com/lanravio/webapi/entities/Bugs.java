/*
 * Maps one reported error to a database row: the account, the failing URL, free-text details and
 * when it happened, reached through plain accessors.
 */
package com.lanravio.webapi.entities;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * A bug reported by a client (compte, urlerreur) or a failed cron; details is filled from the
 * error-log service by BugService.comparerBugs.
 */
@Entity
public class Bugs implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String compte;
	private String urlerreur;
	/**
	 * Marked as a large object so the details text is not held to the default column length.
	 */
	@Lob
	private String details;

	/**
	 * Has no automatic value: it stays null unless set, and JSON shows it to the second.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date datebug;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCompte() {
		return compte;
	}

	public void setCompte(String compte) {
		this.compte = compte;
	}

	public String getUrlerreur() {
		return urlerreur;
	}

	public void setUrlerreur(String urlerreur) {
		this.urlerreur = urlerreur;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public Date getDatebug() {
		return datebug;
	}

	public void setDatebug(Date datebug) {
		this.datebug = datebug;
	}
}
