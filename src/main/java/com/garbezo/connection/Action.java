/*
 * Pairs an action type with a value that is URL-encoded once, when the action is built, so the
 * value can be appended directly to a request query.
 */
package com.garbezo.connection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Action {

    public TypeAction getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public static enum TypeAction {
        FV,
        ENREGISTRE,
        RACCROCHE,
        SAISIE,
        BASCULE,
        RAMENE,
        JETTE,
        JONCTION,
        GARDE,
        SUIVANT,
        REJET,
        REPREND,
        RENVOIREP,
        RENVOINUM
    }
    private TypeAction action;
    private String value;

    public Action(TypeAction action, String value) {
        this.action = action;
        try {
            // UTF-8 form encoding turns "01 23" into "01+23" and "&" into "%26", so a value cannot
            // add query parameters of its own.
            this.value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(Action.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public Action(TypeAction action) {
        this.action = action;
        // The value is empty rather than null, so appending it adds nothing.
        value = "";
    }

}
