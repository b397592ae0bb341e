/*
 * Holds the latest snapshot from the web service. update and sendRequest run the WebServiceParser,
 * and setParserData copies its postes, Retour, Situation, appels, actions and latency into fields.
 * A local preparation is carried from one snapshot to the next for a few updates after the server
 * stops reporting it.
 */
package com.garbezo.connection;

import com.garbezo.metier.Annuaire;
import com.garbezo.metier.Appel;
import com.garbezo.metier.Communication;
import com.garbezo.metier.Poste;

import java.util.ArrayList;

public class Etat implements Runnable {

    private String updateUrl;
    private WebServiceParser parser;
    private ArrayList<Poste> postes;
    private Annuaire annuaire;
    private Retour retour;
    private long latence;
    private Situation situation;
    private ArrayList<Appel> appels;
    private ArrayList<String> actions;

    public Retour getRetour() {
        return retour;
    }

    public void setRetour(Retour retour) {
        this.retour = retour;
    }

    public Situation getSituation() {
        return situation;
    }

    public ArrayList<String> getActions() {
        return actions;
    }

    public void setSituation(Situation situation) {
        this.situation = situation;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public WebServiceParser getParser() {
        return parser;
    }

    public Etat(String updateUrl, Annuaire annuaire) {
        this.updateUrl = updateUrl;
        this.annuaire = annuaire;
        parser = new WebServiceParser(annuaire);        
    }

    /**
     * A null updateUrl gives a failed Retour without a network call, and journal asks the server
     * for the call list.
     */
    public void update(boolean journal) {
        parser.parse(updateUrl, journal);
        setParserData();
    }

    /**
     * The request is sent as given, without the journal parameter, so the parser keeps its
     * previous call list.
     */
    public void sendRequest(String request) {
        parser.parse(request);
        setParserData();
    }

    public void setParserData() {
        postes = parser.getPostes();
        retour = parser.getRetour();
        // The old preparation is kept before the situation is replaced. If the new situation has
        // no current communication and no preparation, and the old preparation had id "prep_local"
        // and a duration under 8, it is put back with 2 added. Durations 0, 2, 4 and 6 become 2,
        // 4, 6 and 8, and at 8 it is dropped, so it lasts four more updates.
        Communication preparationTmp = null;
        if (situation != null) {
            preparationTmp = situation.getPreparation();
        }
        situation = parser.getSituation();
        if (situation != null) {
            if (situation.getCurrent() == null
                    && preparationTmp != null
                    && situation.getPreparation() == null
                    && preparationTmp.getId().equals("prep_local")
                    && preparationTmp.getIntDuree() < 8) {
                preparationTmp.setDuree(preparationTmp.getIntDuree() + 2);
                situation.setPreparation(preparationTmp);
            }
        }
        appels = parser.getAppelList();
        actions = parser.getActions();
        latence = parser.getLatence();
    }

    public ArrayList<Appel> getAppels() {
        return appels;
    }

    public ArrayList<Poste> getPostes() {
        return postes;
    }

    public long getLatence() {
        return latence;
    }

    /**
     * Runs as a single poll without the journal.
     */
    @Override
    public void run() {
        update(false);
    }

}
