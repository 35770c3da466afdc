/*
 * Persists one record with a generated key, contact fields, send state and several timestamps, as
 * a JPA entity with accessors only. Hibernate fills dateCreation on insert and dateModification on
 * insert and each update, while callers set every other field, including the send flag and send
 * date. All Date fields go to and from JSON as day/month/four-digit year with 24-hour time.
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
import org.hibernate.annotations.UpdateTimestamp;

@Entity
public class NotificationSms implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long amiid;
	private String numero;
	private String nomami;
	/**
	 * Hibernate replaces this with the current time when the row is inserted, so a value set
	 * beforehand does not reach the database.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@CreationTimestamp
	private Date dateCreation;

	/**
	 * Hibernate refreshes this on insert and on every update that flushes this entity.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@UpdateTimestamp
	private Date dateModification;

	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateenvoi;
	/**
	 * A Boolean wrapper, so it can be null as well as true or false.
	 */
	private Boolean estenvoyer;
	
	private String status;
	private String lotenvoi;
	/**
	 * Jackson exposes this as "sms_id", taken from the getSms_id accessor.
	 */
	private String sms_id;
	private String parametrelien;
	
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateexpiration;

	public String getParametrelien() {
		return parametrelien;
	}

	public void setParametrelien(String parametrelien) {
		this.parametrelien = parametrelien;
	}

	public Date getDateexpiration() {
		return dateexpiration;
	}

	public void setDateexpiration(Date dateexpiration) {
		this.dateexpiration = dateexpiration;
	}

	public String getSms_id() {
		return sms_id;
	}

	public void setSms_id(String sms_id) {
		this.sms_id = sms_id;
	}

	public String getLotenvoi() {
		return lotenvoi;
	}

	public void setLotenvoi(String lotenvoi) {
		this.lotenvoi = lotenvoi;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAmiid() {
		return amiid;
	}

	public void setAmiid(Long amiid) {
		this.amiid = amiid;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getNomami() {
		return nomami;
	}

	public void setNomami(String nomami) {
		this.nomami = nomami;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	public Date getDateModification() {
		return dateModification;
	}

	public void setDateModification(Date dateModification) {
		this.dateModification = dateModification;
	}

	public Date getDateenvoi() {
		return dateenvoi;
	}

	public void setDateenvoi(Date dateenvoi) {
		this.dateenvoi = dateenvoi;
	}

	public Boolean getEstenvoyer() {
		return estenvoyer;
	}

	public void setEstenvoyer(Boolean estenvoyer) {
		this.estenvoyer = estenvoyer;
	}

}
