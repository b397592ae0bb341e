/*
 * Covers the contacts CSV import and loading pages in the Web tab, against one fake service
 * started for the class. The import helper runs the parser, waits for the result dialog and
 * returns its header after closing it, so each call leaves no dialog behind for the next. The web
 * test fires buttons on tab 4 and on tab 3, then follows the load through the progress bar's text.
 */
package com.garbezo.builders;

import com.garbezo.FakeService;
import com.garbezo.Program;
import com.garbezo.builders.components.LabeledProgressBar;
import com.garbezo.metier.Entree;
import com.garbezo.tools.CsvParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.garbezo.Program.dialog;
import static com.garbezo.Program.fx;
import static com.garbezo.Program.later;
import static com.garbezo.Program.node;
import static com.garbezo.Program.nodes;
import static com.garbezo.Program.tab;
import static com.garbezo.Program.waitUntil;
import static com.garbezo.Program.windowWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The contacts import and the Web tab. */
class ImportAndWebTest {

    /**
     * The fake service is kept so that a page address can be built from its port, and data is the
     * home folder returned by Program.home, where the CSV is written.
     */
    static FakeService service;
    static File data;

    @BeforeAll
    static void start() throws Exception {
        data = Program.home(ImportAndWebTest.class);
        Program.saveLogin();
        service = new FakeService(0);
        Program.proxy(service.port());
        // the provider's https pages fail at once rather than waiting on a name lookup
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(Program.freePort()));
        Program.start();
    }

    static String imported(File csv) {
        fx(() -> {
            new CsvParser(UIBuilder.getAnnuaire()).loadExternalCSV(csv);
            return null;
        });
        waitUntil("the import result", () -> dialog() != null);
        return fx(() -> {
            String header = dialog().getHeaderText();
            // Hiding the dialog's window means the next import's dialog is the one dialog() finds.
            dialog().getScene().getWindow().hide();
            return header;
        });
    }

    @Test
    void contactsCsvIsImportedOnceWithItsGroups() throws Exception {
        File csv = new File(data, "contacts.csv");
        // Three rows: one with no group, one with a group and a number in (33) form, and one with
        // an empty number, which is not imported, hence 2 contacts importés. The file is written
        // in ISO-8859-1, so the accented header uses that encoding.
        Files.write(csv.toPath(), List.of("Nom,Groupes,Téléphone", "\"Marie Curie\",,\"01 23 45 67 89\"",
                "\"Louis Pasteur\",\"Clients\",\"(33) 06 11 22 33 44\"", "\"Sans numéro\",,\"\""),
                StandardCharsets.ISO_8859_1);
        assertEquals("2 contacts importés", imported(csv));
        Entree marie = UIBuilder.getAnnuaire().getEntreeByNumber("0123456789");
        assertEquals("Marie Curie", marie.getName());
        assertTrue(marie.isInGroup("Non classés"));
        // The number (33) 06 11 22 33 44 is found as 0611223344, and the contact is in the Clients
        // group named in its row.
        assertTrue(UIBuilder.getAnnuaire().getEntreeByNumber("0611223344").isInGroup("Clients"));
        // Importing the same file again reports no contact imported, so existing contacts are not
        // added twice.
        assertEquals("Aucun contact importé", imported(csv));
    }

    /**
     * Reads the first Text inside the progress bar on tab 3, where states such as Terminé or
     * Erreur appear.
     */
    static String barText() {
        return node(node(tab(3).getContent(), LabeledProgressBar.class), Text.class).getText();
    }

    @Test
    void extranetAndAddressBarLoadPagesInTheWebTab() {
        fx(() -> {
            nodes(tab(4).getContent(), Button.class).stream().filter(b -> "Extranet".equals(b.getText()))
                    .findFirst().get().fire();
            return null;
        });
        // The Extranet button switches the root pane to tab 3, and the load through the https
        // proxy set above ends with an Erreur text.
        assertEquals(3, fx(() -> UIBuilder.getRootPane().getSelectionModel().getSelectedIndex()));
        waitUntil("the load error in the bar", () -> barText().startsWith("Erreur"));

        later(() -> node(tab(3).getContent(), Button.class).fire());
        waitUntil("the address bar", () -> windowWith("#urlField") != null);
        Scene bar = fx(() -> windowWith("#urlField").getScene());
        // The address window opens with the connection manager's extranet URL in its field.
        assertEquals(UIBuilder.getConnectionManager().getExtranetURL(),
                fx(() -> ((TextField) bar.lookup("#urlField")).getText()));
        fx(() -> {
            ((TextField) bar.lookup("#urlField")).setText("127.0.0.1:" + service.port() + "/page.html");
            ((Button) bar.lookup("#validateButton")).fire();
            return null;
        });
        waitUntil("the page loaded", () -> barText().equals("Terminé"));
        assertEquals("http://127.0.0.1:" + service.port() + "/page.html",
                fx(() -> node(tab(3).getContent(), WebView.class).getEngine().getLocation()));
    }
}
