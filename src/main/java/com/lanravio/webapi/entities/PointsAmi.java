/*
 * Holds one friend's monthly tally as a row: for that month, the counts of articles read,
 * recommendations and missions, each beside the points it earned, plus a month total. Each counter
 * starts at 0, so callers can add to a fresh row without null checks, as long as no setter is
 * handed null.
 */
package com.lanravio.webapi.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A friend's points for one month; mois is the French month label and year ("décembre 2026").
 * The counters start at 0: the crons add to them.
 */
@Entity
public class PointsAmi implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A bare id of the friend, not a JPA relation, so nothing ties it to an existing Auteur row or
	 * removes the tally when that account goes.
	 */
	private Long amiId;
	/**
	 * Matched as text, so a lookup must build the label with the same French month name, case and
	 * spacing as stored; any other spelling will not find the existing row.
	 */
	private String mois;
	private Long nbPointsMois = 0L;
	private Long nbArticlesLus = 0L;
	private Long nbPointsArticlesLus = 0L;
	private Long nbRecommandations = 0L;
	private Long nbPointsRecommandations = 0L;
	private Long nbMissions = 0L;
	private Long nbPointsMissions = 0L;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAmiId() {
		return amiId;
	}

	public void setAmiId(Long amiId) {
		this.amiId = amiId;
	}

	public String getMois() {
		return mois;
	}

	public void setMois(String mois) {
		this.mois = mois;
	}

	public Long getNbPointsMois() {
		return nbPointsMois;
	}

	public void setNbPointsMois(Long nbPointsMois) {
		this.nbPointsMois = nbPointsMois;
	}

	public Long getNbArticlesLus() {
		return nbArticlesLus;
	}

	public void setNbArticlesLus(Long nbArticlesLus) {
		this.nbArticlesLus = nbArticlesLus;
	}

	public Long getNbPointsArticlesLus() {
		return nbPointsArticlesLus;
	}

	public void setNbPointsArticlesLus(Long nbPointsArticlesLus) {
		this.nbPointsArticlesLus = nbPointsArticlesLus;
	}

	public Long getNbRecommandations() {
		return nbRecommandations;
	}

	public void setNbRecommandations(Long nbRecommandations) {
		this.nbRecommandations = nbRecommandations;
	}

	public Long getNbPointsRecommandations() {
		return nbPointsRecommandations;
	}

	public void setNbPointsRecommandations(Long nbPointsRecommandations) {
		this.nbPointsRecommandations = nbPointsRecommandations;
	}

	public Long getNbMissions() {
		return nbMissions;
	}

	public void setNbMissions(Long nbMissions) {
		this.nbMissions = nbMissions;
	}

	public Long getNbPointsMissions() {
		return nbPointsMissions;
	}

	public void setNbPointsMissions(Long nbPointsMissions) {
		this.nbPointsMissions = nbPointsMissions;
	}
}
