/*
 * Turns the web service's XML answer into domain objects while a SAX parser streams it.
 * startElement records each open element and pushes a fresh object to fill when a poste, appel or
 * communication tag opens. characters routes each text chunk to the parse method of the current
 * section, which fills the object on top of its stack according to the innermost open element.
 * endElement pops finished objects into the poste list, the call list or the Situation. The
 * section field is set only when a section tag opens and is never cleared, so text goes to the
 * last section opened.
 */
package com.garbezo.connection;

import com.garbezo.metier.Annuaire;
import com.garbezo.metier.Appel;
import com.garbezo.metier.Communication;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Poste;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a Retour object and a Situation object (and
 * eventually Poste, Appel and action lists) upon parsing XML data from the
 * web service.
 *
 */
public class WebServiceParserHandler extends DefaultHandler {

    /**
     * Postes completed inside a compte section. The journal and situation parsers search it by
     * number, so only postes closed earlier in the same document can be matched.
     */
    private final ArrayList<Poste> posteList;
    /**
     * Calls completed inside a journal section, in document order.
     */
    private final ArrayList<Appel> appelList;

    /**
     * Names of the currently open elements. The top is the innermost element, which decides what a
     * text chunk means.
     */
    private final Stack<String> elemStack;
    /**
     * These stacks hold the object being built for a still-open element of the same kind.
     * characters writes into the top one and endElement pops it.
     */
    private final Stack<Poste> posteStack;
    private final Stack<Appel> appelStack;
    private final Stack<Communication> communicationStack;

    private final Retour retour;
    private final Situation situation;
    /**
     * Name of the last section tag opened (compte, retour, journal, situation or actions). It
     * starts empty, and while it is empty text and end tags are ignored.
     */
    private String section;
    /**
     * Name of the last communication tag opened. It is null until one opens, and it is read only
     * after the communication stack is found non-empty.
     */
    private String communicationType;
    private final Annuaire annuaire;
    /**
     * Element names collected from the actions section.
     */
    private ArrayList<String> actions;

    /**
     * Handler constructor. The given Annuaire is used to look up and register
     * the entries matching the parsed numbers.
     *
     * @param annuaire An Annuaire object holding the entries you're working
     * with.
     */
    WebServiceParserHandler(Annuaire annuaire) {
        // Unknown correspondants met in a situation are added to this Annuaire during parsing.
        this.annuaire = annuaire;
        posteList = new ArrayList<>();
        appelList = new ArrayList<>();
        elemStack = new Stack<>();
        posteStack = new Stack<>();
        appelStack = new Stack<>();
        communicationStack = new Stack<>();
        retour = new Retour();
        situation = new Situation();
        section = "";
        actions = new ArrayList<>();
    }

    /**
     * Return poste objects built from a <compte> section of the answer.
     * May be empty.
     *
     * @return an ArrayList of Poste.
     */
    public ArrayList<Poste> getPostes() {
        return posteList;
    }

    /**
     * Return a Retour object describing the feedback of the latest call.
     *
     * @return the Retour object.
     */
    public Retour getRetour() {
        return retour;
    }

    /**
     * Returns the Situation object built from a <situation> section of the
     * answer. May be empty.
     *
     * @return the Situation object.
     */
    public Situation getSituation() {
        return situation;
    }

    /**
     * Returns a list of actions built from an <actions> section of the answer.
     *
     * @return an ArrayList of String, may be empty.
     */
    ArrayList<String> getActions() {
        return actions;
    }

    /**
     * Returns the list field itself, so the caller's changes show in the handler's list.
     */
    public ArrayList<Appel> getAppelList() {
        return appelList;
    }

    @Override
    public void startElement(String uri, String localname, String qName, Attributes attributes) {
        // Every element is pushed, whatever its name, so endElement can pop without a check and
        // the stack stays balanced.
        elemStack.push(qName);
        switch (qName) {
            case "poste":
                // Starts with empty fields and INDISPONIBLE, which stays the state when no etat
                // text follows.
                Poste poste = new Poste("", "", "", null, Poste.EtatPoste.INDISPONIBLE);
                posteStack.push(poste);
                break;

            case "appel":
                // Defaults to ENTRANT. An etat value the journal parser does not recognise leaves
                // this type in place.
                Appel appel = new Appel("", "", "", null, null, -1, Appel.TypeAppel.ENTRANT);
                appelStack.push(appel);
                break;

            case "principal":
            case "sonnerie":
            case "attente":
            case "transfert":
            case "signal":
            case "garde":
            case "preparation":
                // Remembered so that parseSituationSection knows which state to give the
                // communication on top of the stack.
                communicationType = qName;

                Communication com = new Communication();
                communicationStack.push(com);
                break;

            case "compte":
            case "retour":
            case "journal":
            case "situation":
            case "actions":
                // Changes where later text is routed. It is not reset when the section closes.
                section = qName;
                break;
        }
    }

    @Override
    public void endElement(String uri, String localname, String qName) {
        elemStack.pop();
        Communication com;
        // Dispatch is on the current section first. A poste closing outside compte, or a
        // communication closing outside situation, stays on its stack and is never collected.
        switch (section) {
            case "compte":
                switch (qName) {
                    case "poste":
                        Poste poste = posteStack.pop();
                        posteList.add(poste);
                        break;
                }
                break;
            case "journal":
                switch (qName) {
                    case "appel":
                        Appel appel = appelStack.pop();
                        appelList.add(appel);
                        break;
                }
                break;
            case "situation":
                switch (qName) {

                    case "principal":
                    case "attente":
                        com = communicationStack.pop();
                        // The first principal or attente communication to close becomes the
                        // principal one. Every one, the first included, is also added to the list.
                        if (situation.getPrincipal() == null) {
                            situation.setPrincipal(com);
                        }
                        situation.addPrincipal(com);
                        break;
                    case "sonnerie":
                        com = communicationStack.pop();
                        situation.setSonnerie(com);
                        break;
                    case "transfert":
                        com = communicationStack.pop();
                        situation.setTransfert(com);
                        break;
                    case "garde":
                        com = communicationStack.pop();
                        situation.addGarde(com);
                        break;
                    // Signal communications go into the same list as garde ones. Their SIGNAL
                    // state was already set while their text was parsed.
                    case "signal":
                        com = communicationStack.pop();
                        situation.addGarde(com);
                        break;
                    case "preparation":
                        com = communicationStack.pop();
                        situation.setPreparation(com);
                        break;

                }
                break;
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Each chunk is handled on its own, including whitespace between tags. The parse methods
        // ignore a chunk when the innermost element has no matching case.
        String val = new String(ch, start, length);
        switch (section) {
            case "retour":
                parseRetourSection(val);
                break;
            case "compte":
                parseCompteSection(val);
                break;
            case "journal":
                parseJournalSection(val);
                break;
            case "situation":
                parseSituationSection(val);
                break;
            case "actions":
                parseActionsSection(val);
                break;
        }
    }

    private void parseCompteSection(String val) {
        String last;
        try {
            last = elemStack.peek();
        } catch (EmptyStackException e) {
            //If stack is empty we're not ready to deal with this section yet
            return;
        }
        Poste poste;
        try {
            // Text in compte while no poste is open, before the first one or between two, has
            // nothing to fill and is dropped.
            poste = posteStack.peek();
        } catch (EmptyStackException e) {
            //If stack is empty we're not ready to deal with this section yet
            return;
        }
        switch (last) {
            case "alias":
                // An optional plus followed only by digits, such as "+3312345", goes to the
                // two-argument setter with "0". Anything else, such as "ext-12", uses the
                // one-argument form.
                if (val.matches("(\\+)?[0-9]+")) { //Checks if val is a phone number
                    poste.setNumber("0", val);
                } else {
                    poste.setNumber(val);
                }
                break;
            case "identite":
                // identite names the poste only if nothing named it before, while description
                // always overwrites. So a description wins whichever comes first.
                if (poste.getName().isEmpty()) {
                    poste.setName(val);
                }
                poste.setIdentite(val);
                break;
            case "description":
                poste.setName(val);
                break;
            case "etat":
                // Unknown state words fall back to INDISPONIBLE.
                switch (val) {
                    case "libre":
                        poste.setEtat(Poste.EtatPoste.LIBRE);
                        break;
                    case "absent":
                        poste.setEtat(Poste.EtatPoste.ABSENT);
                        break;
                    case "occupe":
                        poste.setEtat(Poste.EtatPoste.OCCUPE);
                        break;
                    case "sonnerie":
                        poste.setEtat(Poste.EtatPoste.SONNERIE);
                        break;
                    default:
                        poste.setEtat(Poste.EtatPoste.INDISPONIBLE);
                        break;
                }
                break;
        }
    }

    private void parseRetourSection(String val) {
        String last;
        try {
            last = elemStack.peek();
        } catch (EmptyStackException e) {
            //If stack is empty we're not ready to deal with this section yet
            return;
        }
        switch (last) {
            case "code":
                // Only the exact text "0" counts as success. Any other code sets false.
                retour.setCode("0".equals(val));
                break;
            case "libelle":
                retour.setLibelle(val);
                break;
            case "dateversion":
                retour.setDateVersion(val);
                break;
            case "taille":
                // Non-numeric text throws NumberFormatException, which is not caught here and ends
                // the parse.
                retour.setTaille(Integer.parseInt(val));
                break;
            case "chemin":
                retour.setChemin(val);
                break;
            case "url":
                retour.setUrl(val);
        }
    }

    private void parseJournalSection(String val) {
        String last;
        Appel appel;
        // Both an open element and an open appel are needed. Text in journal outside any appel is
        // dropped.
        try {
            last = elemStack.peek();
            appel = appelStack.peek();
        } catch (EmptyStackException e) {
            //If stack is empty we're not ready to deal with this section yet
            return;
        }
        switch (last) {
            case "reference":
                appel.setReference(val);
                break;
            case "date":  //date format is dd-MM-yyyy HH:mm:ss
                // Text that does not match this pattern is logged, and the call is left with no
                // start time.
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                try {
                    appel.setCallBegin(df.parse(val));
                } catch (ParseException ex) {
                    Logger.getLogger(WebServiceParserHandler.class.getName()).log(Level.SEVERE, null, ex);
                    appel.setCallBegin(null);
                }
                break;
            case "numero":
                appel.setNumber(val);
                // The name comes from the Annuaire first. Only if it has no entry are closed
                // postes searched, and with no break the last poste with that number wins.
                Entree tmp = annuaire.getEntreeByNumber(val);
                if (tmp != null) {
                    appel.setName(tmp.getName());
                } else {
                    for (Poste poste : posteList) {
                        if (poste.getNumber().equals(val)) {
                            appel.setName(poste.getName());
                        }
                    }
                }
                break;
            case "libelle":
                // libelle only fills a name that is still empty, so a name resolved from numero is
                // kept. This holds only when numero comes before libelle.
                if (appel.getName().isEmpty()) {
                    appel.setName(val);
                }
                break;
            case "etat":
                // Unlisted values leave the type as it was, ENTRANT by default.
                switch (val) {
                    case "appele":
                        appel.setType(Appel.TypeAppel.SORTANT);
                        break;
                    case "nonreponse":
                        appel.setType(Appel.TypeAppel.NON_REPONDU);
                        break;
                    case "decroche":
                        appel.setType(Appel.TypeAppel.ENTRANT);
                        break;
                    case "sonnerie":
                        appel.setType(Appel.TypeAppel.EN_ABSENCE);
                        break;
                }
                break;
        }
    }

    private void parseSituationSection(String val) {
        String last;
        try {
            last = elemStack.peek();
        } catch (EmptyStackException e) {
            //If stack is empty we're not ready to deal with this section yet
            return;
        }
        // These flags belong to the situation itself and are set even when no communication is
        // open.
        switch (last) {
            case "renvoi":
                situation.setRenvoi(val);
                break;
            case "fv":
                // As with enregistre, this is true only for the exact text "1".
                situation.setFrequenceVocale("1".equals(val));
                break;
            case "enregistre":
                situation.setEnregistre("1".equals(val));
                break;
        }
        Communication com;
        try {
            com = communicationStack.peek();
        } catch (EmptyStackException e) {
            //If stack is empty we're not ready to deal with this section yet
            return;
        }

        // The state and principal flag come from the last communication tag opened and are set
        // again on every text chunk. principal and attente are the only kinds marked principal.
        switch (communicationType) {
            case "principal":
                com.setEtat(Communication.EtatCommunication.EN_COURS);
                com.setPrincipale(true);
                break;
            case "attente":
                com.setEtat(Communication.EtatCommunication.EN_ATTENTE);
                com.setPrincipale(true);
                break;
            case "garde":
                com.setEtat(Communication.EtatCommunication.EN_ATTENTE);
                com.setPrincipale(false);
                break;
            case "signal":
                com.setEtat(Communication.EtatCommunication.SIGNAL);
                com.setPrincipale(false);
                break;
            case "sonnerie":
                com.setEtat(Communication.EtatCommunication.SONNERIE);
                com.setPrincipale(false);
                break;
            case "transfert":
                com.setEtat(Communication.EtatCommunication.TRANSFERT);
                com.setPrincipale(false);
                break;
            case "preparation":
                com.setEtat(Communication.EtatCommunication.PREPARATION);
                com.setPrincipale(false);
                break;
        }

        switch (last) {
            case "identifiant":
                com.setId(val);
                break;
            case "correspondant":
                // A number is resolved in order: Annuaire, then closed postes (a Poste can stand
                // as an Entree), then a new entry in the Connus group. That new entry is
                // registered, so later lookups of the same number find it. "inconnu" leaves the
                // communication without an entry.
                if (!"inconnu".equals(val)) {
                    Entree tmp = annuaire.getEntreeByNumber(val);
                    if (tmp == null) {
                        for (Poste poste : posteList) {
                            if (poste.getNumber().equals(val)) {
                                tmp = poste;
                            }
                        }
                    }
                    if (tmp == null) {
                        tmp = new Entree("", val, "", annuaire.getGroupeByName("Connus"));
                        annuaire.addEntree(tmp);
                    }
                    com.setEntree(tmp);
                }
                break;
            case "libelle":
                // The libelle names the communication's entry only when it has one and that entry
                // has no name yet.
                if (com.getEntree() != null && com.getEntree().getName().isEmpty()) {
                    com.getEntree().setName(val);
                }
                break;
            case "duree":
                com.setDuree(val);
                break;
        }
    }

    private void parseActionsSection(String val) {
        String last;
        try {
            last = elemStack.peek();
        } catch (EmptyStackException e) {
            //If stack is empty we're not ready to deal with this section yet
            return;
        }
        // For each element inside actions, its name is recorded, not its text, once for each text
        // chunk it receives. enregistre updates the Situation instead, and text directly under
        // actions is ignored.
        switch (last) {
            case "actions":
                break;
            case "enregistre":
                situation.setEnregistre("1".equals(val));
                break;
            default:
                actions.add(last);
                break;
        }
    }

}
