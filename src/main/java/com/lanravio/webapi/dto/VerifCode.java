/*
 * Binds the SMS host's reply to a code check: an integer code and a message, ignoring other keys.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The SMS host's answer to a code check.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifCode {
    /**
     * An Integer wrapper, so a reply without a code leaves it null rather than zero.
     */
    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
