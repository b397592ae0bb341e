/*
 * Keeps the login data, builds the access URL from it and routes user actions to the web service.
 * The constructor only reads saved parameters. setAnnuaire must follow, since it creates the Etat
 * and ActionManager that updateLoginInfo, updateEtat and sendAction use, and it starts the socket
 * listener. sendAction records each type it accepts in awaitingResponse, runs the request on its
 * own thread with a copy of the ActionManager, and removes the type when that thread ends. baseURL
 * and accessURL are static, so every instance shares them.
 */
package com.garbezo.connection;

import com.garbezo.builders.Parametres;
import com.garbezo.builders.UIBuilder;
import com.garbezo.connection.Action.TypeAction;
import com.garbezo.metier.Annuaire;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionManager {

    String user, password, alias;
    /**
     * setAnnuaire replaces this with the URL the server returns when the first update succeeds,
     * and makeAccessURL reads it.
     */
    static String baseURL = "http://www.cti-service.example/client/xml/ctitel.php";
    static String secureURL = "https://ssl.cti-service.example/telephonie/xml/cti.php";
    /**
     * This is null when any of user, password or alias is empty, which makes the next update fail
     * without contacting the server.
     */
    static String accessURL;
    Etat etat;
    ActionManager actionManager;
    boolean loginOk;
    private Annuaire annuaire;
    private long updateDelay = 2000;
    private final UIBuilder builder;
    /**
     * The list is synchronized because action threads remove entries while the caller's thread
     * checks and adds them.
     */
    List<TypeAction> awaitingResponse;

    public Annuaire getAnnuaire() {
        return annuaire;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Needs setAnnuaire to have run, since it uses etat and actionManager, and needs non-null
     * arguments. It points both at the new access URL, polls with the journal and returns the
     * reply's code. An empty field leaves the URL null, so the poll fails and false is returned.
     */
    public boolean updateLoginInfo(String user, String password, String alias) {
        this.user = user;
        this.password = password;
        this.alias = alias;
        if (user.isEmpty() || password.isEmpty() || alias.isEmpty()) {
            accessURL = null;
        } else {
            makeAccessURL();
        }
        etat.setUpdateUrl(accessURL);
        etat.update(true);
        actionManager.makeAccessURL(accessURL);
        
        return etat.getRetour().getCode();
    }

    /**
     * Returns null when either credential is missing. Both are URL-encoded, so a password "a&b" is
     * sent as "a%26b". The alias is not used.
     */
    public String getExtranetURL() {
        if (user == null || password == null) {
            return null;
        } else {
            return "https://ssl.cti-service.example/espaceclient/zone/index.php?utacces="
                    + URLEncoder.encode(user, StandardCharsets.UTF_8)
                    + "&pasacces=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
        }
    }

    /**
     * Follows the same rule as getExtranetURL, for the help page.
     */
    public String getHelpURL() {
        if (user == null || password == null) {
            return null;
        } else {
            return "https://ssl.cti-service.example/espaceclient/zone/index.php?r=aidejcti&utacces="
                    + URLEncoder.encode(user, StandardCharsets.UTF_8)
                    + "&pasacces=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
        }
    }

    /**
     * Synchronized, so two callers polling through this manager take turns on the shared Etat.
     */
    public synchronized Etat updateEtat(boolean journal) {
        etat.update(journal);
        return etat;
    }

    public Etat getEtat() {
        return etat;
    }

    /**
     * Returns false and sends nothing when the last reply's code is false. Most types are refused
     * while one of the same type is awaiting its response, but RENVOIREP, RENVOINUM and REPREND
     * are sent even then. RAMENE, SUIVANT, REJET and RENVOIREP ignore the action's value.
     */
    public boolean sendAction(Action action) {
        boolean valid = false;
        if (etat.getRetour().getCode()) {
            switch (action.getAction()) {
                case FV:
                    if(!awaitingResponse.contains(TypeAction.FV))
                    {actionManager.setAction("fv", action.getValue());
                    valid = true;}
                    break;
                case ENREGISTRE:
                    if(!awaitingResponse.contains(TypeAction.ENREGISTRE)){
                    actionManager.setAction("enregistre", action.getValue());
                    valid = true;
                    }
                    break;
                case RACCROCHE:
                    if(!awaitingResponse.contains(TypeAction.RACCROCHE)){
                    actionManager.setAction("raccroche", action.getValue());
                    valid = true;
                    }
                    break;
                case SAISIE:
                    // Dialling is also refused while the situation holds a preparation.
                    if (!awaitingResponse.contains(TypeAction.SAISIE)
                            && etat.getSituation().getPreparation() == null) {
                        String numberToCall = "";
                        // With number hiding on, "0123" is sent as "*0123".
                        if (Parametres.INSTANCE.isHideNumber()) {
                            numberToCall += "*";
                        }
                        numberToCall += action.getValue();
                        actionManager.setAction("saisie", numberToCall);
                        valid = true;
                    }
                    break;
                case BASCULE:
                    if(!awaitingResponse.contains(TypeAction.BASCULE)){
                    actionManager.setAction("bascule", action.getValue());
                    valid = true;
                    }
                    break;
                case RAMENE:
                    if(!awaitingResponse.contains(TypeAction.RAMENE)){
                    actionManager.setAction("ramene");
                    valid = true;
                    }
                    break;
                case JETTE:
                    if(!awaitingResponse.contains(TypeAction.JETTE)){
                    actionManager.setAction("jette", action.getValue());
                    valid = true;
                    }
                    break;
                case JONCTION:                    
                    if(!awaitingResponse.contains(TypeAction.JONCTION)){
                    actionManager.setAction("jonction", action.getValue());
                    valid = true;
                    }
                    break;
                case GARDE:
                    if(!awaitingResponse.contains(TypeAction.GARDE)){
                    actionManager.setAction("garde", action.getValue());
                    valid = true;
                    }
                    break;
                case SUIVANT:
                    if(!awaitingResponse.contains(TypeAction.SUIVANT)){
                    actionManager.setAction("suivant");
                    valid = true;
                    }
                    break;
                case REJET:
                    if(!awaitingResponse.contains(TypeAction.REJET))
                    {actionManager.setAction("rejet");
                    valid = true;
                    }
                    break;
                case RENVOIREP:
                    actionManager.setAction("renvoirep");
                    valid = true;
                    break;
                case RENVOINUM:
                    actionManager.setAction("renvoinum", action.getValue());
                    valid = true;
                    break;
                case REPREND:
                    actionManager.setAction("reprend", action.getValue());
                    valid = true;
                    break;
                default:
                    break;
            }
            if(valid){
            // The type waits for its answer before it can be sent again, and the thread keeps the
            // request set for this action whatever is sent after it.
            awaitingResponse.add(action.getAction());
            ActionManager request = new ActionManager(actionManager);
            Thread actionThread = new Thread(() -> {
                try {
                    request.run();
                } finally {
                    // This is in a finally block so the type is released even if the request
                    // throws; otherwise that type would be refused for the rest of the run.
                    awaitingResponse.remove(action.getAction());
                }
            });
            actionThread.start();}
            else System.err.println("novalid aciton");
            // This runs whenever the last reply was good, whether or not anything was sent. The
            // action thread does its own update and UI refresh, so the next poll is skipped.
            builder.getUpdater().setSkipNext(true);
        }
        return valid;

    }

    /**
     * Order matters here. The Etat is built on the current access URL and polled with the journal.
     * On success, the server's URL replaces baseURL and the access URL is rebuilt from it before
     * the Etat and a new ActionManager are pointed at it. With no login data, the reply is flagged
     * instead. Each call starts a new SocketListener.
     */
    public void setAnnuaire(Annuaire annuaire) {
        this.annuaire = annuaire;
        etat = new Etat(accessURL, annuaire);        
        etat.update(true);
        if (etat.getRetour().getCode()) {
            baseURL = etat.getRetour().getUrl();
        }else if(accessURL==null){
            etat.getRetour().setNoLoginInfo(true);
        }
        makeAccessURL();
        etat.setUpdateUrl(accessURL);
        actionManager = new ActionManager(etat, builder);
        actionManager.makeAccessURL(accessURL);
        SocketListener socketListener = new SocketListener(this);
        socketListener.start();
    }

    /**
     * Each credential is URL-encoded in UTF-8, so an alias "a b" becomes "a+b". User, password and
     * alias must be non-null.
     */
    private void makeAccessURL() {
        accessURL = baseURL+ "?utilisateur=" + URLEncoder.encode(user, StandardCharsets.UTF_8)
                        + "&passe=" + URLEncoder.encode(password, StandardCharsets.UTF_8)
                        + "&alias=" + URLEncoder.encode(alias, StandardCharsets.UTF_8) + "&prog=jCTI.jar&version=1.20";
    }

    public ConnectionManager(UIBuilder builder) {
        // Saved settings are loaded first so the credentials below are read from them.
        Parametres.INSTANCE.readData();
        user = Parametres.INSTANCE.getUser();
        password = Parametres.INSTANCE.getPassword();
        alias = Parametres.INSTANCE.getAlias();
        // The list is wrapped once here, and sendAction and the action threads share it.
        awaitingResponse = Collections.synchronizedList(new ArrayList<>());
        if (user.isEmpty() || password.isEmpty() || alias.isEmpty()) {
            accessURL = null;
        } else {
            makeAccessURL();
        }
        this.builder = builder;
    }

    /**
     * Stays at its default of 2000 ms, since nothing here changes it.
     */
    long getUpdateDelay() {
        return updateDelay;
    }

}
