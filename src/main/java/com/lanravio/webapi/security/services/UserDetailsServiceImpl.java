/*
 * Loads the account by username for Spring Security's sign-in and wraps it as a UserDetailsImpl.
 */
package com.lanravio.webapi.security.services;

import com.lanravio.webapi.entities.Auteur;
import com.lanravio.webapi.repositories.AuteurRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class UserDetailsServiceImpl implements UserDetailsService {

    @Autowired
    private AuteurRepository auteurRepository;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        Auteur auteur = auteurRepository.findByUsername(username);
        // A missing account must raise UsernameNotFoundException rather than return null, as the
        // UserDetailsService contract requires.
        if (auteur == null) {
            throw new UsernameNotFoundException("Compte introuvable : " + username);
        }
        return new UserDetailsImpl(auteur);
    }
}
