/*
 * Maps a post from the news site's REST API to four fields: link, date, rendered title and
 * category ids. Unknown keys are ignored at both levels, so the full post JSON binds without
 * error. Value equality over all fields lets posts be compared and deduplicated in hash-based
 * collections.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;
import java.util.Objects;

/**
 * A post of the news site; date is an ISO local date-time (2026-12-18T07:30:00).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleWordpress {
    private String link;
    /**
     * Kept as a String; callers parse it if they need a date value.
     */
    private String date;
    /**
     * WordPress sends the title as an object, so the nested Title class maps the inner rendered
     * key.
     */
    private Title title;
    /**
     * Category ids, possibly several per post, in the order received.
     */
    private Long[] categories;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Title {
        private String rendered;

        public String getRendered() {
            return rendered;
        }

        public void setRendered(String rendered) {
            this.rendered = rendered;
        }

        /**
         * Uses instanceof rather than getClass, so a Title subclass with the same rendered text
         * compares equal.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof Title && Objects.equals(rendered, ((Title) o).rendered);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(rendered);
        }
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Long[] getCategories() {
        return categories;
    }

    public void setCategories(Long[] categories) {
        this.categories = categories;
    }

    /**
     * Arrays.equals compares category ids element by element; plain equals on arrays would compare
     * identity only, and two parsed copies of one post would then differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArticleWordpress that = (ArticleWordpress) o;
        return Objects.equals(link, that.link) && Objects.equals(date, that.date) && Objects.equals(title, that.title)
                && Arrays.equals(categories, that.categories);
    }

    /**
     * Combines the three object fields' hash with the array's content hash, so posts that are
     * equal under equals always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(link, date, title) * 31 + Arrays.hashCode(categories);
    }
}
