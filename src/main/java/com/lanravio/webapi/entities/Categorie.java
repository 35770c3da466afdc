package com.lanravio.webapi.entities;

/**
 * A category of the news site, as read from /wp-json/wp/v2/categories; not stored.
 */
public class Categorie {
	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
