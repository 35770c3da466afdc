/*
 * Adapts an Auteur into the principal that Spring Security works with, copying id, username,
 * password and role once at construction, so later changes to the entity are not seen.
 */
package com.lanravio.webapi.security.services;

import com.lanravio.webapi.entities.Auteur;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The signed-in account: its username, bcrypt password and its role as authority.
 */
public class UserDetailsImpl implements UserDetails {

    private final Long id;
    private final String username;
    private final String password;
    private final List<GrantedAuthority> authorities;

    public UserDetailsImpl(Auteur auteur) {
        this.id = auteur.getId();
        this.username = auteur.getUsername();
        this.password = auteur.getPassword();
        // A null role gives an empty authority list; otherwise the role text is the single
        // authority exactly as stored.
        this.authorities = auteur.getRole() == null ? List.of() : List.of(new SimpleGrantedAuthority(auteur.getRole()));
    }

    public Long getId() {
        return id;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return authorities;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    /**
     * The four status checks return true for every account, so Spring Security never refuses a
     * sign-in here for expiry, lock or disablement.
     */
    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
