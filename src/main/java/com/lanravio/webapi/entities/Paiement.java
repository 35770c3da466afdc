/*
 * Stores one persisted record of an author id, transaction type, reference, status, whole-number
 * amount and date, keyed by a database-generated id, with no logic beyond accessors.
 */
package com.lanravio.webapi.entities;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class Paiement implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private Long auteurID;
	private String typeTransaction;
	private String reference;
	private String status;
	/**
	 * Long holds whole numbers only, so no fractional part of an amount can be kept here.
	 */
	private Long montant;
	@JsonFormat(pattern = "dd/MM/yyyy")
	private Date date;

	public Paiement() {
		super();
	}

	/**
	 * Fills every field; the parameter named ID is copied into the field id.
	 */
	public Paiement(Long ID, Long auteurID, String typeTransaction, String reference, String status, Long montant,
			Date date) {
		super();
		this.id = ID;
		this.auteurID = auteurID;
		this.typeTransaction = typeTransaction;
		this.reference = reference;
		this.status = status;
		this.montant = montant;
		this.date = date;
	}

	public Long getID() {
		return id;
	}

	public void setID(Long ID) {
		this.id = ID;
	}

	public Long getAuteurID() {
		return auteurID;
	}

	public void setAuteurID(Long auteurID) {
		this.auteurID = auteurID;
	}

	public String getTypeTransaction() {
		return typeTransaction;
	}

	public void setTypeTransaction(String typeTransaction) {
		this.typeTransaction = typeTransaction;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getMontant() {
		return montant;
	}

	public void setMontant(Long montant) {
		this.montant = montant;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

}
