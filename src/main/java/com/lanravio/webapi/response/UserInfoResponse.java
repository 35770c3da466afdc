/*
 * Carries the reply to an author login: the JWT, the author entity, a session length and the id of
 * the Connexion record, filled either through the four-argument constructor or through the
 * setters.
 */
package com.lanravio.webapi.response;

import com.lanravio.webapi.entities.Auteur;

public class UserInfoResponse {
	private String token;
	private Auteur auteur;
	/**
	 * AdminService passes 86400000 here, which is one day in milliseconds.
	 */
	private int duree;
	private Long idconnexion;
	
	public UserInfoResponse() {
		
	}
	
	public UserInfoResponse(String token, Auteur auteur, int duree, Long idconnexion) {
		this.token = token;
		this.auteur = auteur;
		this.duree = duree;
		this.idconnexion = idconnexion;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Auteur getAuteur() {
		return auteur;
	}

	public void setAuteur(Auteur auteur) {
		this.auteur = auteur;
	}

	public int getDuree() {
		return duree;
	}

	public void setDuree(int duree) {
		this.duree = duree;
	}

	public Long getIdconnexion() {
		return idconnexion;
	}

	public void setIdconnexion(Long idconnexion) {
		this.idconnexion = idconnexion;
	}

}
