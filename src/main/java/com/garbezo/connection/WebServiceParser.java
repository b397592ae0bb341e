/*
 * Fetches a web service URL, parses the XML reply with SAX through a WebServiceParserHandler and
 * keeps the results in fields that Etat reads. Connection, read and parse failures replace the
 * Retour with one whose code is false and set latence to -1. Postes, situation and actions from
 * the last good reply are left in place. The call list is replaced only by requests that end with
 * the journal parameter.
 */
package com.garbezo.connection;

import com.garbezo.builders.UIBuilder;
import com.garbezo.metier.Annuaire;
import com.garbezo.metier.Appel;
import com.garbezo.metier.Poste;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class WebServiceParser {

    Annuaire annuaire;
    /**
     * Shared by all instances; it counts opened connections and numbers the request log lines.
     */
    public static int nb = 0;
    private ArrayList<Poste> posteList;
    private InputStream stream = null;
    private Retour retour;
    private Situation situation;
    private ArrayList<String> actions;
    private ArrayList<Appel> appels;
    /**
     * Time of the last opened connection, used for the logged gap between requests.
     */
    private Date lastRequest;
    private long latence;

    public WebServiceParser(Annuaire annuaire) {
        this.annuaire = annuaire;
        lastRequest = new Date();
        appels = new ArrayList<>();
    }

    /**
     * Only retour and latence change, so the other getters keep returning the previous reply's
     * data.
     */
    private void setRetourFail() {
        retour = new Retour();
        retour.setCode(false);
        latence = -1;
    }

    public boolean parse(String urlString, boolean journal) {
        // A null URL, such as when login data is missing, fails without any network call.
        if (urlString == null) {
            setRetourFail();
            return false;
        }
        if (journal) {
            // The single-argument parse checks for this exact suffix to decide whether to replace
            // the call list.
            urlString += "&journal=oui";
        }
        return parse(urlString);
    }

    /**
     * Synchronized because the fetch and the field updates share this object's state, so Etat's
     * updates and the action threads using the same parser take turns.
     */
    public synchronized boolean parse(String urlString) {

        try {
            URL url = new URL(urlString);
            URLConnection con = url.openConnection();
            // Opening fails after 5 s without connecting, and reading after 15 s without data;
            // both surface as IOException.
            con.setConnectTimeout(5000);
            con.setReadTimeout(15000);
            Date beginRequest = new Date();
            try {
                stream = con.getInputStream();
            } catch (IOException e) {
                // Latency and the gap since the last request are logged for the failed attempt,
                // then setRetourFail resets latence to -1.
                long timeDiff = new Date().getTime() - lastRequest.getTime();
                latence = new Date().getTime() - beginRequest.getTime();
                // the password is masked before the URL is logged
                System.err.println("Error when URL : "
                        + con.toString().replaceAll("passe=[^&]*", "passe=****") + " : "
                        + e + " (timeresponse = " + latence + ", timediff = " + timeDiff + ")");
                setRetourFail();
                return false;
            }
            long timeDiff = new Date().getTime() - lastRequest.getTime();
            // Measures the time until the reply stream was available, not its parsing: a stream
            // obtained 120 ms after beginRequest gives a latence of 120.
            latence = new Date().getTime() - beginRequest.getTime();
            if (UIBuilder.printRequest) {
                System.out.println("Sending request (" + nb + ") : " + urlString.replaceAll("passe=[^&]*", "passe=****") + " timediff = " + timeDiff + "ms, latence = " + latence + "ms");
            }
            lastRequest = new Date();
            nb++;
            XMLReader parser = XMLReaderFactory.createXMLReader();
            // external entities are not resolved
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // A new handler is used per request, so nothing from an earlier reply carries into its
            // results.
            WebServiceParserHandler handler = new WebServiceParserHandler(annuaire);
            parser.setContentHandler(handler);
            boolean DEBUG = false;
            if (DEBUG) {
                Calendar calendar = Calendar.getInstance();
                String opath = "ServResp\\Debug_ServResp_" + calendar.get(Calendar.HOUR_OF_DAY)
                        + '-' + calendar.get(Calendar.MINUTE) + '-' + calendar.get(Calendar.SECOND);
                opath = opath.replace(':', '-');
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = stream.read(buffer)) > -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();
                stream = new ByteArrayInputStream(baos.toByteArray());

                ByteArrayInputStream streamDebug = new ByteArrayInputStream(baos.toByteArray());
                try {
                    Files.copy(streamDebug, new File(opath + ".xml").toPath());
                } catch (FileAlreadyExistsException e) {                    
                    opath = opath + '-' + calendar.get(Calendar.MILLISECOND);
                    Files.copy(streamDebug, new File(opath + ".xml").toPath());
                }

            }
            InputSource sourcefile = new InputSource(stream);
            // A malformed reply fails in the same way as a lost connection.
            try {
                parser.parse(sourcefile);
            } catch (SAXParseException ex) {
                System.err.println("Erreur de parsing : " + ex);
                setRetourFail();
                return false;
            }
            stream.close();
            // Copied only after a complete parse, so a failed reply never leaves a half-updated
            // set.
            posteList = handler.getPostes();
            retour = handler.getRetour();
            situation = handler.getSituation();
            actions = handler.getActions();
            // Without the journal, the call list from the last journal request is kept.
            if (urlString.endsWith("&journal=oui")) {
                appels = handler.getAppelList();
            }
        } catch (MalformedURLException ex) {
            Logger.getLogger(WebServiceParser.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException | SAXException ex) {
            Logger.getLogger(WebServiceParser.class.getName()).log(Level.SEVERE, null, ex);
            // An answer cut short or timed out is no answer, as when the connection fails.
            setRetourFail();
            return false;
        }
        return true;
    }

    public ArrayList<Poste> getPostes() {
        return posteList;
    }

    public Retour getRetour() {
        return retour;
    }

    public Situation getSituation() {
        return situation;
    }

    public static void main(String[] args) {

    }

    public ArrayList<String> getActions() {
        return actions;
    }

    ArrayList<Appel> getAppelList() {
        return appels;
    }

    public long getLatence() {
        return latence;
    }
}
