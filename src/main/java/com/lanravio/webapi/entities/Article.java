/*
 * Maps the article table through JPA: text, author id, status, WordPress link data, media file
 * names, view count, three dates and two flags. The database assigns the id on insert, and
 * Hibernate fills the creation date when the row is first saved. The JSON date patterns apply
 * whenever the entity is serialized directly. Every other field starts null until a setter fills
 * it.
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CreationTimestamp;

/**
 * image, image82, autresimages, video and audio hold the names of the files stored by PhotoService
 * (autresimages: names joined by "/"); sousdomaine is the WordPress base URL of the post.
 */
@Entity
public class Article implements Serializable {
	/**
	 * IDENTITY lets the database generate the key on insert, so id stays null on a new object
	 * until it is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A bare id, not a relation, so JPA neither loads the author nor checks that the author
	 * exists.
	 */
	private Long auteurID;
	private String titre;
	private String categorie;
	/**
	 * Stored as a large object, so article bodies are not cut to the default column length.
	 */
	@Lob
	private String contenu;
	private String status;
	/**
	 * A second status column, separate from status, so a row can keep a status value apart from
	 * its current one.
	 */
	private String lastStatus;
	private String link;
	private String sousdomaine;
	/**
	 * Null until the post exists on WordPress; it is the key for later calls about that post.
	 */
	private Long wordpressID;
	/**
	 * A Long wrapper, so it stays null until a count is stored.
	 */
	private Long pageViews;
	private String image;
	private String image82;
	/**
	 * A large object because several names joined by a slash can exceed a normal string column.
	 */
	@Lob
	private String autresimages;
	private String video;
	private String audio;

	@Temporal(TemporalType.TIMESTAMP)
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	@CreationTimestamp
	private Date dateCreation;

	/**
	 * Unlike dateCreation, nothing here fills this date; it stays null until set.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date datemodification;

	/**
	 * Like datemodification, set only through its setter, and null until then.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy HH:mm:ss")
	private Date dateDerniereVue;

	/**
	 * Both flags are Boolean wrappers, so they start null, which is distinct from false.
	 */
	private Boolean adesactiver;
	private Boolean areactiver;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAuteurID() {
		return auteurID;
	}

	public void setAuteurID(Long auteurID) {
		this.auteurID = auteurID;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getCategorie() {
		return categorie;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	public String getContenu() {
		return contenu;
	}

	public void setContenu(String contenu) {
		this.contenu = contenu;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(String lastStatus) {
		this.lastStatus = lastStatus;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSousdomaine() {
		return sousdomaine;
	}

	public void setSousdomaine(String sousdomaine) {
		this.sousdomaine = sousdomaine;
	}

	public Long getWordpressID() {
		return wordpressID;
	}

	public void setWordpressID(Long wordpressID) {
		this.wordpressID = wordpressID;
	}

	public Long getPageViews() {
		return pageViews;
	}

	public void setPageViews(Long pageViews) {
		this.pageViews = pageViews;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage82() {
		return image82;
	}

	public void setImage82(String image82) {
		this.image82 = image82;
	}

	public String getAutresimages() {
		return autresimages;
	}

	public void setAutresimages(String autresimages) {
		this.autresimages = autresimages;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	public Date getDatemodification() {
		return datemodification;
	}

	public void setDatemodification(Date datemodification) {
		this.datemodification = datemodification;
	}

	public Date getDateDerniereVue() {
		return dateDerniereVue;
	}

	public void setDateDerniereVue(Date dateDerniereVue) {
		this.dateDerniereVue = dateDerniereVue;
	}

	public Boolean getAdesactiver() {
		return adesactiver;
	}

	public void setAdesactiver(Boolean adesactiver) {
		this.adesactiver = adesactiver;
	}

	public Boolean getAreactiver() {
		return areactiver;
	}

	public void setAreactiver(Boolean areactiver) {
		this.areactiver = areactiver;
	}
}
