/*
 * Stores one row per article for which a contributor earned points, with the article's link,
 * title, status and month label beside the points.
 */
package com.lanravio.webapi.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Points a contributor earned for one article; their sum is the contributor's total.
 */
@Entity
public class PointsContributeur implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Plain id of the contributor with no JPA relation, so these rows stay when the account is
	 * removed unless they are deleted separately.
	 */
	private Long contributeurid;
	/**
	 * Unlike the PointsAmi counters it has no default, so a row saved without it holds null, which
	 * a sum over Long values must skip.
	 */
	private Long nbpoints;
	private String lienarticle;
	private String titrearticle;
	private String statusarticle;
	private String mois;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getContributeurid() {
		return contributeurid;
	}

	public void setContributeurid(Long contributeurid) {
		this.contributeurid = contributeurid;
	}

	public Long getNbpoints() {
		return nbpoints;
	}

	public void setNbpoints(Long nbpoints) {
		this.nbpoints = nbpoints;
	}

	public String getLienarticle() {
		return lienarticle;
	}

	public void setLienarticle(String lienarticle) {
		this.lienarticle = lienarticle;
	}

	public String getTitrearticle() {
		return titrearticle;
	}

	public void setTitrearticle(String titrearticle) {
		this.titrearticle = titrearticle;
	}

	public String getStatusarticle() {
		return statusarticle;
	}

	public void setStatusarticle(String statusarticle) {
		this.statusarticle = statusarticle;
	}

	public String getMois() {
		return mois;
	}

	public void setMois(String mois) {
		this.mois = mois;
	}
}
