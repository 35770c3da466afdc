package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The SMS host's answer to a send.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SensSMS {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
