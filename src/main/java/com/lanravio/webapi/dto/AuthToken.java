package com.lanravio.webapi.dto;

/**
 * The credentials sent to the SMS host for a token.
 */
public class AuthToken {
    private String username;
    private String password;

    public AuthToken(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
