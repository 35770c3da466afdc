/*
 * Maps one account row, author or friend alike, to a JPA entity that also serves as a JSON body in
 * requests and responses. Besides identity and contact text it holds opt-in flags, a points total,
 * one remote site user ID per country site, three timestamps and a list of interests kept in a
 * separate table. Fields are reached only through plain getter and setter pairs that check
 * nothing, so any rule on their values lives in the services that fill them. Only id and
 * dateCreation are filled by the persistence layer; every other field stays null until a caller
 * sets it.
 */
package com.lanravio.webapi.entities;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CreationTimestamp;

/**
 * An author or a friend ("ami", by role). password is the bcrypt hash; the services blank it
 * themselves before some responses. The WordPress user id is kept per country site (wordpressID
 * for the SN site).
 */
@Entity
public class Auteur implements Serializable {
	/**
	 * Assigned by the database's identity column when the row is first inserted, so a new object
	 * carries null here until the repository save returns.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Looked up by UserDetailsServiceImpl through AuteurRepository.findByUsername and copied into
	 * the signed-in principal, so it must identify one account.
	 */
	private String username;
	/**
	 * Copied unchanged into UserDetailsImpl, so it must already be in the form the configured
	 * password encoder checks against.
	 */
	private String password;
	private String passwordcontrole;
	private String passwordcontroleEncrypted;
	private String email;
	/**
	 * Holds the same text as one of SubdomainsPaysEnum's country labels, accents and spacing
	 * included, for example "Côte d'Ivoire" for CI.
	 */
	private String pays;
	private String first_name;
	private String last_name;
	private String name;
	private String creerpar;
	/**
	 * Becomes the only granted authority of the principal, used exactly as stored with no prefix
	 * added; a null role yields a principal with no authorities.
	 */
	private String role;
	private String monetisation;
	private String telephone;
	private String region;
	private String slug;
	private String adresse;
	private String civilite;
	private String typeCompte;
	private String fonction;
	private String numwhatsapp;
	private String piece;
	private String autrepiece;
	private String typepiece;
	private String numeropiece;

	/**
	 * These flags are boxed Booleans, so a row may hold null besides true and false; unboxing one
	 * in a condition throws NullPointerException when it was never set.
	 */
	private Boolean bloquer;
	private Boolean mailenvoyer;
	private Boolean amodifierWP;
	private Boolean arepliquer;
	private Boolean messagesWhatsapp;
	private Boolean etreappeler;
	private Boolean groupesFacebook;
	private Boolean groupesWhatsapp;
	private Boolean partagerliens;
	private Boolean recommandationdujour;

	/**
	 * Has no initial value, unlike the counters of PointsAmi, so it is null rather than 0 on a new
	 * account and adding to it needs a null check first.
	 */
	private Long totalPointsCumules;

	/**
	 * Each prefixed field below matches the SubdomainsPaysEnum constant with the same two letters,
	 * fifteen in all, with SN using this unprefixed field; a country added to the enum has no slot
	 * here unless a field and its accessors are added too.
	 */
	private Long wordpressID;
	private Long caWordpressID;
	private Long bfWordpressID;
	private Long bjWordpressID;
	private Long cdWordpressID;
	private Long cgWordpressID;
	private Long ciWordpressID;
	private Long cmWordpressID;
	private Long frWordpressID;
	private Long gaWordpressID;
	private Long gnWordpressID;
	private Long mgWordpressID;
	private Long mlWordpressID;
	private Long mrWordpressID;
	private Long neWordpressID;
	private Long tgWordpressID;

	/**
	 * Filled by Hibernate with the current time when the row is inserted; as a TIMESTAMP column it
	 * keeps the time of day, and JSON shows it as day/month/year with hours, minutes and seconds.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@CreationTimestamp
	private Date dateCreation;

	/**
	 * Not maintained automatically: it changes only when a caller sets it.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateModification;

	/**
	 * Like dateModification, only set by callers; the JSON pattern keeps seconds but drops
	 * milliseconds, so a value read back from JSON can be up to a second earlier than the one
	 * sent.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateavantprochainclic;

	/**
	 * Stored as rows of a separate collection table keyed by the account id and loaded with each
	 * Auteur because the fetch is eager; with no order column declared, the list order is not
	 * guaranteed to survive a reload.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	private List<String> centresdinterets;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordcontrole() {
		return passwordcontrole;
	}

	public void setPasswordcontrole(String passwordcontrole) {
		this.passwordcontrole = passwordcontrole;
	}

	public String getPasswordcontroleEncrypted() {
		return passwordcontroleEncrypted;
	}

	public void setPasswordcontroleEncrypted(String passwordcontroleEncrypted) {
		this.passwordcontroleEncrypted = passwordcontroleEncrypted;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPays() {
		return pays;
	}

	public void setPays(String pays) {
		this.pays = pays;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreerpar() {
		return creerpar;
	}

	public void setCreerpar(String creerpar) {
		this.creerpar = creerpar;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getMonetisation() {
		return monetisation;
	}

	public void setMonetisation(String monetisation) {
		this.monetisation = monetisation;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getAdresse() {
		return adresse;
	}

	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	public String getCivilite() {
		return civilite;
	}

	public void setCivilite(String civilite) {
		this.civilite = civilite;
	}

	public String getTypeCompte() {
		return typeCompte;
	}

	public void setTypeCompte(String typeCompte) {
		this.typeCompte = typeCompte;
	}

	public String getFonction() {
		return fonction;
	}

	public void setFonction(String fonction) {
		this.fonction = fonction;
	}

	public String getNumwhatsapp() {
		return numwhatsapp;
	}

	public void setNumwhatsapp(String numwhatsapp) {
		this.numwhatsapp = numwhatsapp;
	}

	public String getPiece() {
		return piece;
	}

	public void setPiece(String piece) {
		this.piece = piece;
	}

	public String getAutrepiece() {
		return autrepiece;
	}

	public void setAutrepiece(String autrepiece) {
		this.autrepiece = autrepiece;
	}

	public String getTypepiece() {
		return typepiece;
	}

	public void setTypepiece(String typepiece) {
		this.typepiece = typepiece;
	}

	public String getNumeropiece() {
		return numeropiece;
	}

	public void setNumeropiece(String numeropiece) {
		this.numeropiece = numeropiece;
	}

	public Boolean getBloquer() {
		return bloquer;
	}

	public void setBloquer(Boolean bloquer) {
		this.bloquer = bloquer;
	}

	public Boolean getMailenvoyer() {
		return mailenvoyer;
	}

	public void setMailenvoyer(Boolean mailenvoyer) {
		this.mailenvoyer = mailenvoyer;
	}

	public Boolean getAmodifierWP() {
		return amodifierWP;
	}

	public void setAmodifierWP(Boolean amodifierWP) {
		this.amodifierWP = amodifierWP;
	}

	public Boolean getArepliquer() {
		return arepliquer;
	}

	public void setArepliquer(Boolean arepliquer) {
		this.arepliquer = arepliquer;
	}

	public Boolean getMessagesWhatsapp() {
		return messagesWhatsapp;
	}

	public void setMessagesWhatsapp(Boolean messagesWhatsapp) {
		this.messagesWhatsapp = messagesWhatsapp;
	}

	public Boolean getEtreappeler() {
		return etreappeler;
	}

	public void setEtreappeler(Boolean etreappeler) {
		this.etreappeler = etreappeler;
	}

	public Boolean getGroupesFacebook() {
		return groupesFacebook;
	}

	public void setGroupesFacebook(Boolean groupesFacebook) {
		this.groupesFacebook = groupesFacebook;
	}

	public Boolean getGroupesWhatsapp() {
		return groupesWhatsapp;
	}

	public void setGroupesWhatsapp(Boolean groupesWhatsapp) {
		this.groupesWhatsapp = groupesWhatsapp;
	}

	public Boolean getPartagerliens() {
		return partagerliens;
	}

	public void setPartagerliens(Boolean partagerliens) {
		this.partagerliens = partagerliens;
	}

	public Boolean getRecommandationdujour() {
		return recommandationdujour;
	}

	public void setRecommandationdujour(Boolean recommandationdujour) {
		this.recommandationdujour = recommandationdujour;
	}

	public Long getTotalPointsCumules() {
		return totalPointsCumules;
	}

	public void setTotalPointsCumules(Long totalPointsCumules) {
		this.totalPointsCumules = totalPointsCumules;
	}

	public Long getWordpressID() {
		return wordpressID;
	}

	public void setWordpressID(Long wordpressID) {
		this.wordpressID = wordpressID;
	}

	public Long getCaWordpressID() {
		return caWordpressID;
	}

	public void setCaWordpressID(Long caWordpressID) {
		this.caWordpressID = caWordpressID;
	}

	public Long getBfWordpressID() {
		return bfWordpressID;
	}

	public void setBfWordpressID(Long bfWordpressID) {
		this.bfWordpressID = bfWordpressID;
	}

	public Long getBjWordpressID() {
		return bjWordpressID;
	}

	public void setBjWordpressID(Long bjWordpressID) {
		this.bjWordpressID = bjWordpressID;
	}

	public Long getCdWordpressID() {
		return cdWordpressID;
	}

	public void setCdWordpressID(Long cdWordpressID) {
		this.cdWordpressID = cdWordpressID;
	}

	public Long getCgWordpressID() {
		return cgWordpressID;
	}

	public void setCgWordpressID(Long cgWordpressID) {
		this.cgWordpressID = cgWordpressID;
	}

	public Long getCiWordpressID() {
		return ciWordpressID;
	}

	public void setCiWordpressID(Long ciWordpressID) {
		this.ciWordpressID = ciWordpressID;
	}

	public Long getCmWordpressID() {
		return cmWordpressID;
	}

	public void setCmWordpressID(Long cmWordpressID) {
		this.cmWordpressID = cmWordpressID;
	}

	public Long getFrWordpressID() {
		return frWordpressID;
	}

	public void setFrWordpressID(Long frWordpressID) {
		this.frWordpressID = frWordpressID;
	}

	public Long getGaWordpressID() {
		return gaWordpressID;
	}

	public void setGaWordpressID(Long gaWordpressID) {
		this.gaWordpressID = gaWordpressID;
	}

	public Long getGnWordpressID() {
		return gnWordpressID;
	}

	public void setGnWordpressID(Long gnWordpressID) {
		this.gnWordpressID = gnWordpressID;
	}

	public Long getMgWordpressID() {
		return mgWordpressID;
	}

	public void setMgWordpressID(Long mgWordpressID) {
		this.mgWordpressID = mgWordpressID;
	}

	public Long getMlWordpressID() {
		return mlWordpressID;
	}

	public void setMlWordpressID(Long mlWordpressID) {
		this.mlWordpressID = mlWordpressID;
	}

	public Long getMrWordpressID() {
		return mrWordpressID;
	}

	public void setMrWordpressID(Long mrWordpressID) {
		this.mrWordpressID = mrWordpressID;
	}

	public Long getNeWordpressID() {
		return neWordpressID;
	}

	public void setNeWordpressID(Long neWordpressID) {
		this.neWordpressID = neWordpressID;
	}

	public Long getTgWordpressID() {
		return tgWordpressID;
	}

	public void setTgWordpressID(Long tgWordpressID) {
		this.tgWordpressID = tgWordpressID;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	/**
	 * Keeps the caller's Date object itself, so changing that object later also changes this
	 * entity.
	 */
	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	public Date getDateModification() {
		return dateModification;
	}

	public void setDateModification(Date dateModification) {
		this.dateModification = dateModification;
	}

	public Date getDateavantprochainclic() {
		return dateavantprochainclic;
	}

	public void setDateavantprochainclic(Date dateavantprochainclic) {
		this.dateavantprochainclic = dateavantprochainclic;
	}

	/**
	 * Returns the list object itself, not a copy, so adding to or removing from it changes the
	 * entity and, once saved, the stored interests.
	 */
	public List<String> getCentresdinterets() {
		return centresdinterets;
	}

	public void setCentresdinterets(List<String> centresdinterets) {
		this.centresdinterets = centresdinterets;
	}
}
