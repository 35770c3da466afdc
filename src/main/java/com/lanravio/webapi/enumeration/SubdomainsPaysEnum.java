/*
 * Lists the country sites, each constant pairing the base URL of its site with the country label
 * used in account records.
 */
package com.lanravio.webapi.enumeration;

/**
 * The WordPress site of each country: its base URL (no trailing slash) and the country as stored in
 * Auteur.pays.
 */
public enum SubdomainsPaysEnum {
    /**
     * Declaration order fixes ordinal() and the order returned by values(), so inserting a
     * constant in the middle shifts both.
     */
    SN("https://sn.portal.example", "Sénégal"),
    CA("https://ca.portal.example", "Canada"),
    BF("https://bf.portal.example", "Burkina Faso"),
    BJ("https://bj.portal.example", "Bénin"),
    CD("https://cd.portal.example", "République démocratique du Congo"),
    CG("https://cg.portal.example", "Congo"),
    CI("https://ci.portal.example", "Côte d'Ivoire"),
    CM("https://cm.portal.example", "Cameroun"),
    FR("https://fr.portal.example", "France"),
    GA("https://ga.portal.example", "Gabon"),
    GN("https://gn.portal.example", "Guinée"),
    MG("https://mg.portal.example", "Madagascar"),
    ML("https://ml.portal.example", "Mali"),
    MR("https://mr.portal.example", "Mauritanie"),
    NE("https://ne.portal.example", "Niger"),
    TG("https://tg.portal.example", "Togo");

    /**
     * Has no trailing slash, so callers append paths that begin with "/".
     */
    private final String subdomain;
    private final String country;

    SubdomainsPaysEnum(String subdomain, String country) {
        this.subdomain = subdomain;
        this.country = country;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public String getCountry() {
        return country;
    }
}
