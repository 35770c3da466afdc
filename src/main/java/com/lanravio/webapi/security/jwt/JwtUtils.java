/*
 * Creates and reads HMAC-signed JWTs with the jjwt library, all signed with one key derived from
 * the configured Base64 secret. Session tokens carry the username as subject plus an id claim and
 * use the session lifetime; link tokens use the link lifetime and may carry extra claims. Every
 * read goes through claims(), which checks signature and expiry before returning anything, so the
 * getters throw on a bad token while validateJwtToken turns that into false.
 */
package com.lanravio.webapi.security.jwt;

import com.lanravio.webapi.LesDTOs.UsernamePassword;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.io.Decoders;
import io.jsonwebtoken.security.Keys;

import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Signed tokens: the session token (webapi.jwt.expiration-ms) and the tokens of the mailed links
 * (webapi.jwt.lien-expiration-ms).
 */
@Component
public class JwtUtils {

    @Value("${webapi.jwt.secret}")
    private String jwtSecret;

    @Value("${webapi.jwt.expiration-ms}")
    private long jwtExpirationMs;

    @Value("${webapi.jwt.lien-expiration-ms}")
    private long lienExpirationMs;

    /**
     * Decodes the secret on every call; Keys.hmacShaKeyFor throws WeakKeyException when the
     * decoded bytes are fewer than 256 bits, so the property must decode to at least 32 bytes.
     */
    private Key key() {
        return Keys.hmacShaKeyFor(Decoders.BASE64.decode(jwtSecret));
    }

    private JwtBuilder builder(String username, long expirationMs) {
        // Expiry is issue time plus the given milliseconds; for example, 3600000 gives a token
        // valid for one hour from now.
        Date now = new Date();
        return Jwts.builder().setSubject(username).setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + expirationMs)).signWith(key());
    }

    private Claims claims(String token) {
        // Throws when the signature does not match or the token is malformed or expired, and also
        // when the string is null or empty.
        return Jwts.parserBuilder().setSigningKey(key()).build().parseClaimsJws(token).getBody();
    }

    public String generateTokenFromUsername(String username, String password, Long id) {
        return builder(username, jwtExpirationMs).claim("id", id).compact();
    }

    public String generateTokenFromUsernameOnly(String username) {
        return builder(username, lienExpirationMs).compact();
    }

    public String generateTokenFromUsernameAndPassword(String username, String password, String pays) {
        return builder(username, lienExpirationMs).claim("password", password).claim("pays", pays).compact();
    }

    public UsernamePassword getUserNameAndPasswordFromJwtToken(String token) {
        Claims claims = claims(token);
        UsernamePassword usernamePassword = new UsernamePassword();
        usernamePassword.setUsername(claims.getSubject());
        // Claims missing from the token come back as null fields rather than an error.
        usernamePassword.setPassword(claims.get("password", String.class));
        usernamePassword.setPays(claims.get("pays", String.class));
        return usernamePassword;
    }

    public String getUserNameFromJwtToken(String token) {
        return claims(token).getSubject();
    }

    public boolean validateJwtToken(String token) {
        try {
            claims(token);
            return true;
        } catch (JwtException | IllegalArgumentException e) {
            System.out.println("Token invalide : " + e.getMessage());
            return false;
        }
    }
}
