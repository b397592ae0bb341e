/*
 * Runs a JDK HttpServer on the loopback address that imitates the CTI web service for tests. Every
 * request except a page.html path is logged as its decoded query and answered with an XML reponse
 * built from the public volatile fields, which tests change from their own thread between polls. A
 * query without the expected credential prefix gets code 1; a matching one gets code 0 with the
 * request's URL, the compte, the situation and, when asked for, the journal. delayMs and cut let a
 * test slow answers down or break them off.
 */
package com.garbezo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tests' own HTTP server for the CTI service protocol: account u / p (the password can be
 * set) with extensions 204 (the user), 205 and 206; it answers with the situation, journal and
 * retour fields the test sets, and records each query. The program reaches it through the JVM's
 * proxy setting.
 */
public class FakeService {

    /**
     * The handler thread adds while test threads read; a stream over it must hold the list's lock,
     * as received does.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public volatile String compte = poste("204", "Alice", "libre") + poste("205", "Bruno", "occupe")
            + poste("206", "Chloé", "libre");
    /**
     * Volatile, so a value the test thread sets is seen by the server thread on its next request.
     */
    public volatile String situation = "";
    public volatile String journal = "";
    public volatile String retourExtra = "";
    public volatile long delayMs = 0;
    /**
     * Matched against the query's passe parameter, so changing it makes requests carrying the
     * saved "p" get refused.
     */
    public volatile String password = "p";
    /** When set, each answer breaks off after its first bytes and the connection drops. */
    public volatile boolean cut = false;
    private final HttpServer server;

    public FakeService(int port) throws IOException {
        // Port 0 binds a free port, which port() reports; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            // The query is decoded as a whole, so received and answer match plain text such as
            // "&saisie=*206".
            String query = uri.getRawQuery() == null ? "" : URLDecoder.decode(uri.getRawQuery(), StandardCharsets.UTF_8);
            String body;
            // The test page is served without being recorded, so page loads don't count as
            // requests.
            if (uri.getPath().endsWith("page.html")) {
                body = "<html><body>page de test</body></html>";
            } else {
                requests.add(query);
                // Through the JVM proxy the request line carries the full URL, so scheme and
                // authority are those the program asked for, and this is echoed back as the <url>
                // to use.
                body = answer(query, uri.getScheme() + "://" + uri.getRawAuthority() + uri.getPath());
            }
            try {
                // Runs even with delayMs 0; an interrupt keeps the thread's flag set.
                Thread.sleep(delayMs);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (cut) {
                // Length 0 means a chunked body. Only the first 20 bytes are sent, and the
                // exception then ends the exchange without a complete answer.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(bytes, 0, 20);
                exchange.getResponseBody().flush();
                throw new IOException("answer cut");
            }
            exchange.getResponseHeaders().set("Content-Type", body.startsWith("<html>") ? "text/html" : "text/xml");
            // The length is the UTF-8 byte count, which is longer than the character count when
            // the text has accented letters.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static String poste(String alias, String name, String etat) {
        return "<poste><alias>" + alias + "</alias><identite>" + name + "</identite><etat>" + etat + "</etat></poste>";
    }

    public static String call(String kind, String id, String number, String label) {
        // kind names the element (for example principal, sonnerie, signal or transfert), and the
        // duration is always 3.
        return "<" + kind + "><identifiant>" + id + "</identifiant><correspondant>" + number
                + "</correspondant><libelle>" + label + "</libelle><duree>3</duree></" + kind + ">";
    }

    /** true once a request with that action (and saisie, when given) came in */
    public boolean received(String action, String saisie) {
        synchronized (requests) {
            // A saisie matches only at the end of the query or before another parameter, so "*206"
            // matches "&saisie=*206" but not "&saisie=*2060". A null saisie matches any value.
            return requests.stream().anyMatch(q -> q.contains("&action=" + action)
                    && (saisie == null || q.endsWith("&saisie=" + saisie) || q.contains("&saisie=" + saisie + "&")));
        }
    }

    private String answer(String query, String url) {
        // The query must begin with exactly this text, so the parameters must come in this order
        // with alias 204.
        if (!query.startsWith("utilisateur=u&passe=" + password + "&alias=204&")) {
            return "<reponse><retour><code>1</code><libelle>refus</libelle></retour></reponse>";
        }
        // retourExtra goes inside <retour>, where a test can add fields such as an offered
        // version.
        return "<reponse><retour><code>0</code><libelle>OK</libelle><url>" + url + "</url>" + retourExtra
                + "</retour><compte>" + compte + "</compte><situation>" + situation + "</situation>"
                + (query.contains("journal=oui") ? "<journal>" + journal + "</journal>" : "") + "</reponse>";
    }
}
