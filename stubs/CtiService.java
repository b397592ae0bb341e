/*
 * Stand-in for the provider's hosted CTI web service (a telephony server that commands phones),
 * which can't be had here. It keeps one account's extensions and their calls in memory, and
 * answers the requests of jCTI with XML computed from what it was asked: login check, the
 * extensions with their states, the user's calls, the call log, and the call actions. Outside
 * events (a caller rings, the user lifts the handset, the other party hangs up, a colleague's
 * extension changes state) are triggered by hand with curl on /stub/... addresses.
 *
 * Run: java stubs/CtiService.java [PORT] [ACCOUNT_FILE] [--update DATEVERSION JAR_FILE]
 * (defaults: 8017, stubs/account.properties). See README.md.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CtiService {

    static final String SERVICE_PATH = "/client/xml/ctitel.php";
    static final String UPDATE_PATH = "/telechargement/jCTI.jar";

    static String user;
    static String password;
    /** alias -> name of each extension of the account, in the account's order */
    static final Map<String, String> extensions = new LinkedHashMap<>();
    /** alias -> state set by hand with /stub/poste (libre when never set) */
    static final Map<String, String> manualStates = new HashMap<>();
    static final Map<String, Line> lines = new HashMap<>();
    static String updateDateVersion;
    static File updateJar;
    /** the alias that last asked: outside events go to it when they name none */
    static String lastAlias;
    /** call ids and journal references: counted from the start time, so no run reuses an earlier run's */
    static long nextId = System.currentTimeMillis();

    static class Call {
        final String id = "c" + nextId++;
        final String numero;
        final String libelle;
        final long start = System.currentTimeMillis();
        /** garde or signal, for the calls of the garde list */
        String kind = "garde";

        Call(String numero, String libelle) {
            this.numero = numero;
            this.libelle = libelle;
        }
    }

    static class LogEntry {
        final String reference = "R" + nextId++;
        final Date date = new Date();
        final String numero;
        final String libelle;
        String etat;

        LogEntry(String numero, String libelle, String etat) {
            this.numero = numero;
            this.libelle = libelle;
            this.etat = etat;
        }
    }

    /** The calls and settings of one extension. */
    static class Line {
        /** the principal call, then the other legs of a conference */
        final List<Call> legs = new ArrayList<>();
        boolean held;
        Call transfert;
        Call sonnerie;
        final List<Call> garde = new ArrayList<>();
        boolean fv;
        boolean enregistre;
        String renvoi = "";
        final List<LogEntry> journal = new ArrayList<>();

        boolean inCall() {
            return !legs.isEmpty() || transfert != null || !garde.isEmpty();
        }

        void log(Call call, String etat) {
            journal.add(new LogEntry(call.numero, call.libelle, etat));
        }

        /** Takes the call of that id out of wherever it is; null when there is none. */
        Call take(String id) {
            for (List<Call> list : List.of(legs, garde)) {
                for (Call call : list) {
                    if (call.id.equals(id)) {
                        list.remove(call);
                        if (legs.isEmpty()) {
                            held = false;
                        }
                        return call;
                    }
                }
            }
            Call found = null;
            if (transfert != null && transfert.id.equals(id)) {
                found = transfert;
                transfert = null;
            } else if (sonnerie != null && sonnerie.id.equals(id)) {
                found = sonnerie;
                sonnerie = null;
            }
            return found;
        }

        /** The active principal calls go to garde. */
        void legsToGarde() {
            for (Call leg : legs) {
                leg.kind = "garde";
                garde.add(leg);
            }
            legs.clear();
            held = false;
        }

        void answer(Call call) {
            legsToGarde();
            legs.add(call);
            log(call, "decroche");
        }

        void dial(String number) {
            Call call = new Call(number, extensions.getOrDefault(number, ""));
            log(call, "appele");
            Line colleague = lines.get(number);
            if (colleague != null && colleague.sonnerie != null && !colleague.inCall()) {
                // a colleague's extension that rings: the call is intercepted
                Call intercepted = colleague.sonnerie;
                colleague.sonnerie = null;
                colleague.log(intercepted, "sonnerie");
                answer(intercepted);
                return;
            }
            if (legs.isEmpty()) {
                legs.add(call);
            } else {
                held = true;
                transfert = call;
            }
        }

        void ring(String number, String name) {
            Call call = new Call(number, name);
            if (!renvoi.isEmpty()) {
                log(call, "sonnerie");
            } else if (inCall() || sonnerie != null) {
                call.kind = "signal";
                garde.add(call);
            } else {
                sonnerie = call;
            }
        }
    }

    static Line line(String alias) {
        return lines.computeIfAbsent(alias, a -> new Line());
    }

    static String etatPoste(String alias) {
        Line line = line(alias);
        if (line.sonnerie != null) {
            return "sonnerie";
        }
        if (line.inCall()) {
            return "occupe";
        }
        for (Line other : lines.values()) {
            for (Call call : allCalls(other)) {
                if (call.numero.equals(alias)) {
                    return "occupe";
                }
            }
        }
        return manualStates.getOrDefault(alias, "libre");
    }

    static List<Call> allCalls(Line line) {
        List<Call> calls = new ArrayList<>(line.legs);
        calls.addAll(line.garde);
        if (line.transfert != null) {
            calls.add(line.transfert);
        }
        return calls;
    }

    static void act(Line line, String action, String saisie) {
        switch (action) {
            case "saisie":
                line.dial(saisie.startsWith("*") ? saisie.substring(1) : saisie);
                break;
            case "raccroche":
                if (!saisie.isEmpty()) {
                    line.take(saisie);
                } else if (line.held && line.transfert != null) {
                    // the held party and the second call are put through to each other
                    line.legs.clear();
                    line.transfert = null;
                    line.held = false;
                } else if (!line.legs.isEmpty()) {
                    line.take(line.legs.get(0).id);
                } else if (!line.garde.isEmpty()) {
                    line.garde.remove(0);
                }
                break;
            case "jette":
                if (line.transfert != null) {
                    line.transfert = null;
                } else if (!line.garde.isEmpty()) {
                    line.garde.remove(0);
                }
                line.held = false;
                break;
            case "jonction":
                if (line.held && line.transfert != null) {
                    line.legs.clear();
                    line.transfert = null;
                    line.held = false;
                }
                break;
            case "ramene":
                line.held = false;
                if (line.transfert != null) {
                    line.legs.add(line.transfert);
                    line.transfert = null;
                }
                break;
            case "garde":
                if (!line.legs.isEmpty() && line.legs.get(0).id.equals(saisie)) {
                    line.held = true;
                } else {
                    Call call = line.take(saisie);
                    if (call != null) {
                        call.kind = "garde";
                        line.garde.add(call);
                    }
                }
                break;
            case "reprend":
                if (!line.legs.isEmpty() && line.legs.get(0).id.equals(saisie)) {
                    line.held = false;
                } else {
                    Call call = line.take(saisie);
                    if (call != null) {
                        line.legsToGarde();
                        line.legs.add(call);
                    }
                }
                break;
            case "bascule":
                if (line.sonnerie != null) {
                    Call call = line.sonnerie;
                    line.sonnerie = null;
                    line.answer(call);
                } else if (!line.garde.isEmpty()) {
                    Call call = line.garde.remove(0);
                    if ("signal".equals(call.kind)) {
                        line.answer(call);
                    } else {
                        line.legsToGarde();
                        line.legs.add(call);
                    }
                }
                break;
            case "suivant":
                if (!line.garde.isEmpty()) {
                    line.garde.add(line.garde.remove(0));
                }
                break;
            case "rejet":
                Call refused = line.sonnerie;
                if (refused != null) {
                    line.sonnerie = null;
                } else {
                    refused = line.garde.stream().filter(c -> "signal".equals(c.kind)).findFirst().orElse(null);
                    line.garde.remove(refused);
                }
                if (refused != null) {
                    line.log(refused, "nonreponse");
                }
                break;
            case "fv":
                line.fv = !line.fv;
                break;
            case "enregistre":
                line.enregistre = !line.enregistre;
                break;
            case "renvoirep":
                line.renvoi = line.renvoi.isEmpty() ? "répondeur" : "";
                break;
            case "renvoinum":
                line.renvoi = saisie;
                break;
            default:
                break;
        }
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
    }

    static void call(StringBuilder xml, String kind, Call call) {
        xml.append('<').append(kind).append('>');
        element(xml, "identifiant", call.id);
        element(xml, "correspondant", call.numero);
        element(xml, "libelle", call.libelle);
        element(xml, "duree", String.valueOf((System.currentTimeMillis() - call.start) / 1000));
        xml.append("</").append(kind).append('>');
    }

    static synchronized String answer(Map<String, String> query, String url, String base) {
        String alias = query.getOrDefault("alias", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><reponse><retour>");
        if (!user.equals(query.get("utilisateur")) || !password.equals(query.get("passe"))
                || !extensions.containsKey(alias)) {
            element(xml, "code", "1");
            element(xml, "libelle", "Identifiants incorrects");
            return xml.append("</retour></reponse>").toString();
        }
        lastAlias = alias;
        Line line = line(alias);
        if (query.containsKey("action")) {
            act(line, query.get("action"), query.getOrDefault("saisie", ""));
        }
        element(xml, "code", "0");
        element(xml, "libelle", "OK");
        element(xml, "url", url);
        if (updateDateVersion != null) {
            element(xml, "dateversion", updateDateVersion);
            element(xml, "taille", String.valueOf(updateJar.length()));
            element(xml, "chemin", base + UPDATE_PATH);
        }
        xml.append("</retour><compte>");
        for (Map.Entry<String, String> extension : extensions.entrySet()) {
            xml.append("<poste>");
            element(xml, "alias", extension.getKey());
            element(xml, "identite", extension.getValue());
            element(xml, "description", extension.getValue());
            element(xml, "etat", etatPoste(extension.getKey()));
            xml.append("</poste>");
        }
        xml.append("</compte><situation>");
        element(xml, "renvoi", line.renvoi);
        element(xml, "fv", line.fv ? "1" : "0");
        element(xml, "enregistre", line.enregistre ? "1" : "0");
        for (int i = 0; i < line.legs.size(); i++) {
            call(xml, i == 0 && line.held ? "attente" : "principal", line.legs.get(i));
        }
        if (line.transfert != null) {
            call(xml, "transfert", line.transfert);
        }
        if (line.sonnerie != null) {
            call(xml, "sonnerie", line.sonnerie);
        }
        for (Call held : line.garde) {
            call(xml, held.kind, held);
        }
        xml.append("</situation>");
        if ("oui".equals(query.get("journal"))) {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            xml.append("<journal>");
            for (LogEntry entry : line.journal) {
                xml.append("<appel>");
                element(xml, "reference", entry.reference);
                element(xml, "date", format.format(entry.date));
                element(xml, "numero", entry.numero);
                element(xml, "libelle", entry.libelle);
                element(xml, "etat", entry.etat);
                xml.append("</appel>");
            }
            xml.append("</journal>");
        }
        return xml.append("</reponse>").toString();
    }

    /** Outside events, on the line named by alias=, else the one that asked last. */
    static synchronized String event(String name, Map<String, String> query) {
        String alias = query.getOrDefault("alias", lastAlias);
        if (alias == null || !extensions.containsKey(alias)) {
            return "unknown alias\n";
        }
        Line line = line(alias);
        switch (name) {
            case "appel":
                line.ring(query.getOrDefault("numero", ""), query.getOrDefault("nom", ""));
                break;
            case "decroche":
                act(line, "bascule", "");
                break;
            case "raccroche":
                if (!line.legs.isEmpty()) {
                    line.take(line.legs.get(0).id);
                } else if (line.sonnerie != null) {
                    line.log(line.sonnerie, "sonnerie");
                    line.sonnerie = null;
                }
                break;
            case "poste":
                manualStates.put(alias, query.getOrDefault("etat", "libre"));
                break;
            default:
                return "unknown event\n";
        }
        return "ok\n";
    }

    static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // a proxied request carries the absolute address; a direct one only the path
        String base = uri.isAbsolute() ? uri.getScheme() + "://" + uri.getRawAuthority()
                : "http://" + exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        byte[] body;
        String type = "text/plain; charset=UTF-8";
        if (SERVICE_PATH.equals(path)) {
            body = answer(query(uri), base + path, base).getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=UTF-8";
        } else if (UPDATE_PATH.equals(path) && updateJar != null) {
            body = Files.readAllBytes(updateJar.toPath());
            type = "application/java-archive";
        } else if (path.startsWith("/stub/")) {
            body = event(path.substring(6), query(uri)).getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8017;
        String accountFile = "stubs/account.properties";
        List<String> positional = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--update".equals(args[i])) {
                updateDateVersion = args[++i];
                updateJar = new File(args[++i]);
            } else {
                positional.add(args[i]);
            }
        }
        if (positional.size() > 0) {
            port = Integer.parseInt(positional.get(0));
        }
        if (positional.size() > 1) {
            accountFile = positional.get(1);
        }
        Properties account = new Properties();
        try (Reader reader = new FileReader(accountFile, StandardCharsets.UTF_8)) {
            account.load(reader);
        }
        user = account.getProperty("user");
        password = account.getProperty("password");
        for (String extension : account.getProperty("postes").split(",")) {
            String[] parts = extension.split(":", 2);
            extensions.put(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        server.start();
        System.out.println("CTI stand-in on 127.0.0.1:" + port + ", account " + user + ", extensions " + extensions.keySet());
    }
}
