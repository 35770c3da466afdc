/*
 * Binds one row of a Statcounter answer, keeping the url and page_views keys and ignoring the
 * rest.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The page views of one URL in a Statcounter answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatcounterPageStats {
    private String url;
    /**
     * Arrives as a String; a caller turns it into a number, for example Long.parseLong on "1234"
     * gives 1234.
     */
    private String page_views;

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
