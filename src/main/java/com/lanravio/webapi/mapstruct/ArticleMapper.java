/*
 * Declares conversions from the Article entity to five DTO views, four tied to an article's state
 * plus an author view, each offered for a single entity and for a list. With the spring component
 * model, MapStruct exposes the implementation as an injectable Spring bean; ArticleMapperImpl in
 * this package implements every method.
 */
package com.lanravio.webapi.mapstruct;

import com.lanravio.webapi.LesDTOs.ArticleAuteur;
import com.lanravio.webapi.LesDTOs.ArticleBrouillon;
import com.lanravio.webapi.LesDTOs.ArticleEnCoursDeValidation;
import com.lanravio.webapi.LesDTOs.ArticleRejete;
import com.lanravio.webapi.LesDTOs.ArticleValide;
import com.lanravio.webapi.entities.Article;

import java.util.List;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface ArticleMapper {

    ArticleBrouillon ArticleToArticleBrouillon(Article article);
    ArticleValide ArticleToArticleValide(Article article);
    ArticleRejete ArticleToArticleRejete(Article article);
    ArticleEnCoursDeValidation ArticleToArticleEnCoursDeValidation(Article article);
    ArticleAuteur ArticleToArticleAuteur(Article article);


    /**
     * The list forms convert element by element through the matching single-article method and
     * keep the input order.
     */
    List<ArticleBrouillon> ArticlesToArticleBrouillons(List<Article> articles);
    List<ArticleValide> ArticlesToArticleValides(List<Article> articles);
    List<ArticleRejete> ArticlesToArticleRejetes(List<Article> articles);
    List<ArticleEnCoursDeValidation> ArticlesToArticleEnCoursDeValidations(List<Article> articles);
    List<ArticleAuteur> ArticlesToArticleAuteurs(List<Article> articles);

}
