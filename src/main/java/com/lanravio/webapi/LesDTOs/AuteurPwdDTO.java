/*
 * Groups an account's name, username, country, control password and blocked flag into one
 * serializable holder for the admin view. No field is checked, so any may be null.
 */
package com.lanravio.webapi.LesDTOs;

import java.io.Serializable;

/**
 * An account with its control password, for the admin.
 */
public class AuteurPwdDTO implements Serializable {
    private String name;
    private String username;
    private String pays;
    private String passwordcontrole;
    /**
     * A Boolean wrapper rather than a primitive, so it can be null. Null is a third state apart
     * from false, and unboxing it into a boolean throws NullPointerException.
     */
    private Boolean bloquer;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public String getPasswordcontrole() {
        return passwordcontrole;
    }

    public void setPasswordcontrole(String passwordcontrole) {
        this.passwordcontrole = passwordcontrole;
    }

    public Boolean getBloquer() {
        return bloquer;
    }

    public void setBloquer(Boolean bloquer) {
        this.bloquer = bloquer;
    }
}
