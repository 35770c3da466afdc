/*
 * Holds the name and email fields of a WordPress user profile. Jackson derives property names from
 * the getters, so getFirst_name maps to the key first_name, matching the snake_case keys the
 * WordPress REST API uses.
 */
package com.lanravio.webapi.LesDTOs;

import java.io.Serializable;

/**
 * The profile fields of a WordPress user.
 */
public class CompteWP implements Serializable {
    private String first_name;
    private String last_name;
    private String name;
    private String email;

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
