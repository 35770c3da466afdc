/*
 * Holds one persisted row of fifteen data values plus a database-generated key, as a JPA entity
 * with plain getters and setters and no logic of its own. Every value is stored exactly as given:
 * nothing here validates, formats or links the fields, so which of them are filled for a given
 * mode is left to callers. Persistence reads the fields directly because @Id sits on a field, so
 * accessor names have no effect on the column mapping.
 */
package com.lanravio.webapi.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class ModePaiement implements Serializable {
	/**
	 * IDENTITY leaves the key to the database's identity column, so it stays null on a new object
	 * until the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private Long auteurID;
	private String mode;
	private String operateur;
	private String numero;
	private String nomtitucompte;
	private String payscompte;
	private String codebanque;
	/**
	 * codeguichet, numcompte and rib are Long, so they hold digits only and keep no leading zeros:
	 * an input of 00123 is held as 123.
	 */
	private Long codeguichet;
	private Long numcompte;
	private Long rib;
	private String domiciliation;
	private String swift;
	private String prenomb;
	private String nomb;
	private String paysdest;

	/**
	 * No-argument constructor that JPA needs to build instances when loading rows.
	 */
	public ModePaiement() {
	}

	/**
	 * Sets every field in one call, in declared field order; id is normally null for an object not
	 * yet saved, since the database assigns it.
	 */
	public ModePaiement(Long id, Long auteurID, String mode, String operateur, String numero, String nomtitucompte,
			String payscompte, String codebanque, Long codeguichet, Long numcompte, Long rib, String domiciliation,
			String swift, String prenomb, String nomb, String paysdest) {
		super();
		this.id = id;
		this.auteurID = auteurID;
		this.mode = mode;
		this.operateur = operateur;
		this.numero = numero;
		this.nomtitucompte = nomtitucompte;
		this.payscompte = payscompte;
		this.codebanque = codebanque;
		this.codeguichet = codeguichet;
		this.numcompte = numcompte;
		this.rib = rib;
		this.domiciliation = domiciliation;
		this.swift = swift;
		this.prenomb = prenomb;
		this.nomb = nomb;
		this.paysdest = paysdest;
	}

	/**
	 * Jackson's default naming turns getID and setID into the JSON property "id", matching the
	 * field.
	 */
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

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getOperateur() {
		return operateur;
	}

	public void setOperateur(String operateur) {
		this.operateur = operateur;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getNomtitucompte() {
		return nomtitucompte;
	}

	public void setNomtitucompte(String nomtitucompte) {
		this.nomtitucompte = nomtitucompte;
	}

	public String getPayscompte() {
		return payscompte;
	}

	public void setPayscompte(String payscompte) {
		this.payscompte = payscompte;
	}

	public String getCodebanque() {
		return codebanque;
	}

	public void setCodebanque(String codebanque) {
		this.codebanque = codebanque;
	}

	public Long getCodeguichet() {
		return codeguichet;
	}

	public void setCodeguichet(Long codeguichet) {
		this.codeguichet = codeguichet;
	}

	public Long getNumcompte() {
		return numcompte;
	}

	public void setNumcompte(Long numcompte) {
		this.numcompte = numcompte;
	}

	public Long getRib() {
		return rib;
	}

	public void setRib(Long rib) {
		this.rib = rib;
	}

	public String getDomiciliation() {
		return domiciliation;
	}

	public void setDomiciliation(String domiciliation) {
		this.domiciliation = domiciliation;
	}

	public String getSwift() {
		return swift;
	}

	public void setSwift(String swift) {
		this.swift = swift;
	}

	public String getPrenomb() {
		return prenomb;
	}

	public void setPrenomb(String prenomb) {
		this.prenomb = prenomb;
	}

	public String getNomb() {
		return nomb;
	}

	public void setNomb(String nomb) {
		this.nomb = nomb;
	}

	public String getPaysdest() {
		return paysdest;
	}

	public void setPaysdest(String paysdest) {
		this.paysdest = paysdest;
	}

}
