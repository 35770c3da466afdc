/*
 * Carries one error-log row: its id, the account it concerns, a seen flag, a timestamp and the
 * error detail. Every field is settable, so the whole row can be sent back with only the flag
 * changed.
 */
package com.lanravio.webapi.LesDTOs;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * An entry of the error-log service; sent back whole once seen (vu).
 */
public class ErreursSpringBootDTO implements Serializable {
    private Long id;
    private String compte;
    /**
     * A Boolean wrapper, so an entry can arrive with the flag absent (null) rather than false.
     */
    private Boolean vu;
    /**
     * Unlike the article summaries, this pattern is year first and keeps milliseconds. Jackson
     * reads and writes exactly this form, so a value without the .SSS part does not parse.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS")
    private Date date;
    private String detail;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCompte() {
        return compte;
    }

    public void setCompte(String compte) {
        this.compte = compte;
    }

    public Boolean getVu() {
        return vu;
    }

    public void setVu(Boolean vu) {
        this.vu = vu;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
