/*
 * Persists one record holding an author id, several text fields, a numeric parameter and send and
 * click tracking, as a JPA entity with accessors only. Send state is kept in three fields
 * (estenvoyer, dateenvoi, estenvoyerpar) and click state in three more (estcliquer, dateClick,
 * estcliquerpar). Nothing in the class keeps each trio in step, because every field changes only
 * through its own setter. Hibernate alone fills dateCreation and dateModification.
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
public class Recommandation implements Serializable{
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long auteurid;
	private String compte;
	private String nomami;
	private String lienarticle;
	private String lienrecommandation;
	private String titrearticle;
	private String categoriearticle;
	private Long parametre;
	/**
	 * Boolean wrapper: null, true and false are three distinct states, so a row where it was never
	 * set holds null rather than false.
	 */
	private Boolean estcliquer;
	/**
	 * Hibernate sets this to the current time at insert, overwriting any value given before.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@CreationTimestamp
	private Date dateCreation;

	/**
	 * Hibernate sets this at insert and again at each update of this row.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@UpdateTimestamp
	private Date dateModification;

	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateenvoi;
	private Boolean estenvoyer;
	
	private String estenvoyerpar;

	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateClick;
	private String estcliquerpar;

	public String getEstcliquerpar() {
		return estcliquerpar;
	}

	public void setEstcliquerpar(String estcliquerpar) {
		this.estcliquerpar = estcliquerpar;
	}

	public String getNomami() {
		return nomami;
	}

	public void setNomami(String nomami) {
		this.nomami = nomami;
	}

	public String getEstenvoyerpar() {
		return estenvoyerpar;
	}

	public void setEstenvoyerpar(String estenvoyerpar) {
		this.estenvoyerpar = estenvoyerpar;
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

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAuteurid() {
		return auteurid;
	}

	public void setAuteurid(Long auteurid) {
		this.auteurid = auteurid;
	}

	public String getCompte() {
		return compte;
	}

	public void setCompte(String compte) {
		this.compte = compte;
	}

	public String getLienarticle() {
		return lienarticle;
	}

	public void setLienarticle(String lienarticle) {
		this.lienarticle = lienarticle;
	}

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

	public Long getParametre() {
		return parametre;
	}

	public void setParametre(Long parametre) {
		this.parametre = parametre;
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

	public Date getDateModification() {
		return dateModification;
	}

	public void setDateModification(Date dateModification) {
		this.dateModification = dateModification;
	}

	public Date getDateClick() {
		return dateClick;
	}

	public void setDateClick(Date dateClick) {
		this.dateClick = dateClick;
	}

}
