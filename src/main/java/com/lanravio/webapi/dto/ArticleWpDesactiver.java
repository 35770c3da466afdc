package com.lanravio.webapi.dto;

/**
 * The status sent to a WordPress post.
 */
public class ArticleWpDesactiver {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
