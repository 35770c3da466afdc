/*
 * Holds the username, password and country carried by an account validation link; nothing here
 * checks or transforms them.
 */
package com.lanravio.webapi.LesDTOs;

import java.io.Serializable;

/**
 * The values carried by the account validation link.
 */
public class UsernamePassword implements Serializable {
    private String username;
    private String password;
    private String pays;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }
}
