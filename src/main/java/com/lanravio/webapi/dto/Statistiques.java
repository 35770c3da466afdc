/*
 * Holds the title, URL and view count of one published article; no field is checked.
 */
package com.lanravio.webapi.dto;

/**
 * The views of one published article.
 */
public class Statistiques {
    private String pageTitle;
    private String pageUrl;
    /**
     * A Long wrapper, so it can be null when views are unknown rather than zero.
     */
    private Long pageViews;

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public Long getPageViews() {
        return pageViews;
    }

    public void setPageViews(Long pageViews) {
        this.pageViews = pageViews;
    }
}
