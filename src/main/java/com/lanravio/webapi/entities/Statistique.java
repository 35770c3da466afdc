/*
 * Keeps one page-view figure per URL as a row, with the count stored as text.
 */
package com.lanravio.webapi.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A Statcounter figure: the page views of one URL.
 */
@Entity
public class Statistique implements Serializable {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String url;
	/**
	 * Text rather than a number, so it must be parsed before any arithmetic; the underscore name
	 * is also the JSON property name.
	 */
	private String page_views;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPage_views() {
		return page_views;
	}

	public void setPage_views(String page_views) {
		this.page_views = page_views;
	}
}
