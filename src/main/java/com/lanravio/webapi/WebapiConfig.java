/*
 * Declares the shared beans: an HTTP client that can be pointed at local stubs, a bcrypt password
 * encoder, an authentication manager built from them, and the security filter chain. The
 * authentication manager takes the encoder and the user-details service as parameters, so Spring
 * builds those first.
 */
package com.lanravio.webapi;

import com.lanravio.webapi.security.services.UserDetailsServiceImpl;

import java.io.IOException;
import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.client.RestTemplate;

/**
 * Beans the services inject and nothing else declares.
 */
@Configuration
public class WebapiConfig {

    /**
     * With stubs.url set (local runs against stubs/), every request goes to
     * stubs.url/host[:port]/path?query instead of the outside host.
     */
    @Bean
    public RestTemplate restTemplate(@Value("${stubs.url:}") String stubsUrl) {
        // The property default after the colon is empty, so with stubs.url unset this branch
        // returns a client that talks to the real hosts.
        if (stubsUrl.isEmpty()) {
            return new RestTemplate();
        }
        return new RestTemplate(new SimpleClientHttpRequestFactory() {
            @Override
            public ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException {
                // The raw query and path keep their percent-encoding, so nothing is decoded and
                // then re-encoded. Example: with stubsUrl S, a request to h:443 with path /p and
                // query a=1 becomes S/h:443/p?a=1, and the original scheme is dropped.
                String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
                return super.createRequest(URI.create(stubsUrl + "/" + uri.getRawAuthority() + uri.getRawPath() + query), httpMethod);
            }
        });
    }

    /**
     * Uses bcrypt's default strength; each hash carries its own salt, so two encodings of one
     * password differ.
     */
    @Bean
    public BCryptPasswordEncoder bCryptPasswordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public AuthenticationManager authenticationManager(UserDetailsServiceImpl userDetailsService, BCryptPasswordEncoder bCryptPasswordEncoder) {
        // This provider loads the user by name through UserDetailsServiceImpl and checks the raw
        // password against the stored bcrypt hash.
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userDetailsService);
        provider.setPasswordEncoder(bCryptPasswordEncoder);
        ProviderManager providerManager = new ProviderManager(provider);
        // AuteurService reads the principal's password after authenticate
        providerManager.setEraseCredentialsAfterAuthentication(false);
        return providerManager;
    }

    /**
     * The API has no token filter and no roles on its endpoints: every request goes through.
     */
    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        // cors() applies the controllers' @CrossOrigin settings, and with CSRF off a POST needs no
        // CSRF token.
        http.cors().and().csrf().disable()
                .authorizeRequests().anyRequest().permitAll();
        return http.build();
    }
}
