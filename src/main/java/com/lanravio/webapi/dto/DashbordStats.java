package com.lanravio.webapi.dto;

/**
 * The status and creation date (dd/MM/yyyy HH:mm:ss) of one article, for the dashboards.
 */
public class DashbordStats {
    private String status;
    private String date;

    public DashbordStats(String status, String date) {
        this.status = status;
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }
}
