/*
 * Records one reported click on a recommendation: the link, a parameter and the click time as a
 * String. Equality is by value over all three fields, so identical reports collapse when collected
 * in a set or used as map keys.
 */
package com.lanravio.webapi.LesDTOs;

import java.io.Serializable;
import java.util.Objects;

/**
 * A click on a recommendation reported by the client; dateClick is dd/MM/yyyy HH:mm:ss.
 */
public class RecommandationDTO implements Serializable {
    private String lienrecommandation;
    private String parametre;
    private String dateClick;

    public String getLienrecommandation() {
        return lienrecommandation;
    }

    public void setLienrecommandation(String lienrecommandation) {
        this.lienrecommandation = lienrecommandation;
    }

    public String getParametre() {
        return parametre;
    }

    public void setParametre(String parametre) {
        this.parametre = parametre;
    }

    public String getDateClick() {
        return dateClick;
    }

    public void setDateClick(String dateClick) {
        this.dateClick = dateClick;
    }

    /**
     * Compares the three strings as they are, so the same instant written differently counts as a
     * different click. Objects.equals treats two nulls as equal. The getClass test means a
     * subclass instance never equals a plain one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecommandationDTO that = (RecommandationDTO) o;
        return Objects.equals(lienrecommandation, that.lienrecommandation) && Objects.equals(parametre, that.parametre)
                && Objects.equals(dateClick, that.dateClick);
    }

    /**
     * Hashes the same three fields equals compares, so equal objects always share a hash code, as
     * HashSet and HashMap need.
     */
    @Override
    public int hashCode() {
        return Objects.hash(lienrecommandation, parametre, dateClick);
    }
}
