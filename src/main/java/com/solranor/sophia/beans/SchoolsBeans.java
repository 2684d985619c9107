/*
 * Holds one school's list entry as four strings and, once postProcess runs, fills two derived
 * fields: a lowercase, accent-free search name and a logo URL built from the serial. postProcess
 * overwrites whatever the setters stored in those two fields.
 */
package com.solranor.sophia.beans;

import java.io.Serializable;
import java.text.Normalizer;

public class SchoolsBeans implements PostProcessingEnabler.PostProcessable, Serializable {

    private String DescricaoMobile;
    private String EnderecoMobile;
    private String NumeroSerie;
    private String PortaMobile;
    //search school name - without accents and with lowercase letters
    private String searchSchoolName;
    private String logoURL;

    public String getDescricaoMobile() {
        return DescricaoMobile;
    }

    public void setDescricaoMobile(String value) {
        this.DescricaoMobile = value;
    }

    public String getEnderecoMobile() {
        return EnderecoMobile;
    }

    public void setEnderecoMobile(String value) {
        this.EnderecoMobile = value;
    }

    public String getNumeroSerie() {
        return NumeroSerie;
    }

    public void setNumeroSerie(String value) {
        this.NumeroSerie = value;
    }

    public String getPortaMobile() {
        return PortaMobile;
    }

    public void setPortaMobile(String value) {
        this.PortaMobile = value;
    }

    public String getSearchSchoolName() {
        return searchSchoolName;
    }

    public void setSearchSchoolName(String searchSchoolName) {
        this.searchSchoolName = searchSchoolName;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    /**
     * DescricaoMobile must be non-null, or toLowerCase throws NullPointerException; a null serial
     * instead puts the text null into the logo URL.
     */
    @Override
    public void postProcess() {
        //remove all accents from the school name
        searchSchoolName = Normalizer.normalize(DescricaoMobile.toLowerCase(), Normalizer.Form.NFD);
        // NFD splits an accented letter into its base letter plus a combining mark, and dropping
        // every non-ASCII character removes the marks: São Paulo becomes sao paulo. Non-ASCII
        // letters with no ASCII base disappear entirely.
        searchSchoolName = searchSchoolName.replaceAll("[^\\p{ASCII}]", "");

        //build the URL to fetch the logo image
        logoURL = "https://bucket.example/sophialayout/" + getNumeroSerie() + "/" + "logo_" + getNumeroSerie() + ".png";
    }

}
