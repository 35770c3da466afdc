/*
 * Implements ArticleMapper by passing chosen Article getters into the setters of a new DTO, one
 * DTO per view. Each view takes a different subset of properties, so the same article yields
 * different fields depending on the method called. The five list methods share one pattern: a null
 * list gives null; otherwise a new list of the same size is filled by handing each element to the
 * matching single-article method.
 */
package com.lanravio.webapi.mapstruct;

import com.lanravio.webapi.LesDTOs.ArticleAuteur;
import com.lanravio.webapi.LesDTOs.ArticleBrouillon;
import com.lanravio.webapi.LesDTOs.ArticleEnCoursDeValidation;
import com.lanravio.webapi.LesDTOs.ArticleRejete;
import com.lanravio.webapi.LesDTOs.ArticleValide;
import com.lanravio.webapi.entities.Article;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArticleMapperImpl implements ArticleMapper {

    @Override
    public ArticleBrouillon ArticleToArticleBrouillon(Article article) {
        // A null article maps to null rather than to an empty DTO, so the list conversions carry
        // null elements through as null entries.
        if ( article == null ) {
            return null;
        }

        ArticleBrouillon articleBrouillon = new ArticleBrouillon();

        // Of the four state views, only the draft view carries the id; the validated, rejected and
        // pending views omit it.
        articleBrouillon.setId( article.getId() );
        articleBrouillon.setDateCreation( article.getDateCreation() );
        articleBrouillon.setTitre( article.getTitre() );
        articleBrouillon.setCategorie( article.getCategorie() );

        return articleBrouillon;
    }

    @Override
    public ArticleValide ArticleToArticleValide(Article article) {
        if ( article == null ) {
            return null;
        }

        ArticleValide articleValide = new ArticleValide();

        // The validated view adds link to the shared date, title and category, but has no id.
        articleValide.setDateCreation( article.getDateCreation() );
        articleValide.setTitre( article.getTitre() );
        articleValide.setCategorie( article.getCategorie() );
        articleValide.setLink( article.getLink() );

        return articleValide;
    }

    @Override
    public ArticleRejete ArticleToArticleRejete(Article article) {
        if ( article == null ) {
            return null;
        }

        ArticleRejete articleRejete = new ArticleRejete();

        // The rejected and pending views carry exactly the same three fields: creation date, title
        // and category.
        articleRejete.setDateCreation( article.getDateCreation() );
        articleRejete.setTitre( article.getTitre() );
        articleRejete.setCategorie( article.getCategorie() );

        return articleRejete;
    }

    @Override
    public ArticleEnCoursDeValidation ArticleToArticleEnCoursDeValidation(Article article) {
        if ( article == null ) {
            return null;
        }

        ArticleEnCoursDeValidation articleEnCoursDeValidation = new ArticleEnCoursDeValidation();

        articleEnCoursDeValidation.setDateCreation( article.getDateCreation() );
        articleEnCoursDeValidation.setTitre( article.getTitre() );
        articleEnCoursDeValidation.setCategorie( article.getCategorie() );

        return articleEnCoursDeValidation;
    }

    @Override
    public ArticleAuteur ArticleToArticleAuteur(Article article) {
        if ( article == null ) {
            return null;
        }

        ArticleAuteur articleAuteur = new ArticleAuteur();

        // The author view is the widest, with id, status, date, title, image82, category and link,
        // and it is the only view that carries status.
        articleAuteur.setId( article.getId() );
        articleAuteur.setStatus( article.getStatus() );
        articleAuteur.setDateCreation( article.getDateCreation() );
        articleAuteur.setTitre( article.getTitre() );
        articleAuteur.setImage82( article.getImage82() );
        articleAuteur.setCategorie( article.getCategorie() );
        articleAuteur.setLink( article.getLink() );

        return articleAuteur;
    }

    @Override
    public List<ArticleBrouillon> ArticlesToArticleBrouillons(List<Article> articles) {
        if ( articles == null ) {
            return null;
        }

        // The list is presized to the input size, and an empty input gives an empty list, not
        // null. Example: [a1, null, a3] gives three entries with null in the middle, in the same
        // order.
        List<ArticleBrouillon> list = new ArrayList<ArticleBrouillon>( articles.size() );
        for ( Article article : articles ) {
            list.add( ArticleToArticleBrouillon( article ) );
        }

        return list;
    }

    @Override
    public List<ArticleValide> ArticlesToArticleValides(List<Article> articles) {
        if ( articles == null ) {
            return null;
        }

        List<ArticleValide> list = new ArrayList<ArticleValide>( articles.size() );
        for ( Article article : articles ) {
            list.add( ArticleToArticleValide( article ) );
        }

        return list;
    }

    @Override
    public List<ArticleRejete> ArticlesToArticleRejetes(List<Article> articles) {
        if ( articles == null ) {
            return null;
        }

        List<ArticleRejete> list = new ArrayList<ArticleRejete>( articles.size() );
        for ( Article article : articles ) {
            list.add( ArticleToArticleRejete( article ) );
        }

        return list;
    }

    @Override
    public List<ArticleEnCoursDeValidation> ArticlesToArticleEnCoursDeValidations(List<Article> articles) {
        if ( articles == null ) {
            return null;
        }

        List<ArticleEnCoursDeValidation> list = new ArrayList<ArticleEnCoursDeValidation>( articles.size() );
        for ( Article article : articles ) {
            list.add( ArticleToArticleEnCoursDeValidation( article ) );
        }

        return list;
    }

    @Override
    public List<ArticleAuteur> ArticlesToArticleAuteurs(List<Article> articles) {
        if ( articles == null ) {
            return null;
        }

        // A null input returns null here as well, so callers that iterate the result must check
        // for null separately from an empty list.
        List<ArticleAuteur> list = new ArrayList<ArticleAuteur>( articles.size() );
        for ( Article article : articles ) {
            list.add( ArticleToArticleAuteur( article ) );
        }

        return list;
    }
}
