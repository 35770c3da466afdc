/*
 * Binds the token field of the SMS host's auth answer and ignores every other key.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The SMS host's token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseAuthToken {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
