/*
 * Holds one Article entity and its Auteur entity side by side so both can be returned together;
 * the fields are plain references with no checks, so either may be null.
 */
package com.lanravio.webapi.LesDTOs;

import com.lanravio.webapi.entities.Article;
import com.lanravio.webapi.entities.Auteur;

import java.io.Serializable;

/**
 * An article with its author, for the moderation list.
 */
public class ArticleAdminDTO implements Serializable {
    private Article article;
    private Auteur auteur;

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public Auteur getAuteur() {
        return auteur;
    }

    public void setAuteur(Auteur auteur) {
        this.auteur = auteur;
    }
}
