/*
 * Holds the username, password and email for creating a WordPress user; no field is checked.
 */
package com.lanravio.webapi.dto;

/**
 * A WordPress user to create.
 */
public class AuteurWP {
    private String username;
    private String password;
    private String email;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
