package com.garbezo.connection;

/**
 * Feedback of the latest request to the web service: its code and label, the base url to use,
 * and the new version offered (dateversion, taille, chemin) when there is one.
 */
public class Retour {

    private boolean code = false;
    private String libelle = "";
    private String dateVersion;
    private int taille;
    private String chemin;
    private String url;
    private boolean noLoginInfo = false;

    public boolean getCode() {
        return code;
    }

    public void setCode(boolean code) {
        this.code = code;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public int getTaille() {
        return taille;
    }

    public void setTaille(int taille) {
        this.taille = taille;
    }

    public String getChemin() {
        return chemin;
    }

    public void setChemin(String chemin) {
        this.chemin = chemin;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getNoLoginInfo() {
        return noLoginInfo;
    }

    public void setNoLoginInfo(boolean noLoginInfo) {
        this.noLoginInfo = noLoginInfo;
    }
}
