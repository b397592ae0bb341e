/*
 * Holds the request URL for one action. When run, it sends that URL through the shared Etat,
 * refreshes the state without the journal and hands the UI builder to the JavaFX thread.
 * makeAccessURL must be called before setAction, because setAction builds on its prefix.
 */
package com.garbezo.connection;

import com.garbezo.builders.UIBuilder;

import javafx.application.Platform;

class ActionManager implements Runnable {

    private String accessURL;
    private String requestURL;
    private Etat etat;
    private UIBuilder builder;

    ActionManager(Etat etat, UIBuilder builder) {
        this.etat = etat;
        requestURL = "";
        this.builder = builder;
    }

    /** A copy that keeps the request set on other, for one action's thread. */
    ActionManager(ActionManager other) {
        this(other.etat, other.builder);
        requestURL = other.requestURL;
    }

    void makeAccessURL(String accessURL) {
        // With prefix P, setAction("ramene") yields "P&action=ramene" and setAction("fv", "x")
        // yields "P&action=fv&saisie=x".
        this.accessURL = accessURL + "&action=";
    }

    void setAction(String action, String value) {
        requestURL = accessURL + action + "&saisie=" + value;
    }

    void setAction(String action) {
        requestURL = accessURL + action;
    }

    @Override
    public void run() {
        // If nothing was set, nothing is sent.
        if (!requestURL.isEmpty()) {
            etat.sendRequest(requestURL);
            etat.update(false);
            Platform.runLater(builder);
        }
    }

}
