/*
 * Serves both ways for a WordPress user: sent on creation and read back from the answer. NON_NULL
 * leaves out fields that are null, so a new account is sent without an id, and ignoreUnknown lets
 * the larger reply bind to these four fields.
 */
package com.lanravio.webapi.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A WordPress user, sent on creation and read back with its id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CompteWordpress {
    /**
     * Null until read back from WordPress, which assigns it.
     */
    private Long id;
    private String username;
    private String email;
    private String password;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
