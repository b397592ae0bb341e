/*
 * Drives the tab interface through a first start with no saved login. It checks the five tabs and
 * their "pas identifié" notices, then types logins into the Paramètres form in tab 4 and checks
 * which are refused and which are accepted. Last, it checks the lines written to Parametres.data.
 * All tests share one started program, one data directory and one FakeService, so @Order matters:
 * test 3 relies on the u / p / 204 login that test 2 leaves behind. Every UI read or change is
 * wrapped in fx(...), and the assertions check the value its lambda returns.
 */
package com.garbezo.builders;

import com.garbezo.FakeService;
import com.garbezo.Program;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.garbezo.Program.fx;
import static com.garbezo.Program.nodes;
import static com.garbezo.Program.tab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A first start without saved credentials, then the login in Paramètres. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartWithoutLoginTest {

    /**
     * Directory returned by Program.home for this class; test 3 reads Parametres.data from it.
     */
    static File data;
    static FakeService service;

    /**
     * Runs once for the whole ordered sequence: the home, the service and its proxy port are all
     * set before Program.start is called.
     */
    @BeforeAll
    static void start() throws Exception {
        data = Program.home(StartWithoutLoginTest.class);
        service = new FakeService(0);
        Program.proxy(service.port());
        Program.start();
    }

    /**
     * True only if some Text node in the tab is visible and contains the text as a substring, so a
     * message that is present but hidden does not count.
     */
    static boolean shows(Tab tab, String text) {
        return nodes(tab.getContent(), Text.class).stream().anyMatch(t -> t.isVisible() && t.getText().contains(text));
    }

    /**
     * The Paramètres form is a GridPane, and validate uses rows 1, 3 and 5 of column 0 for user,
     * password and alias. The cast throws ClassCastException if another kind of node sits at that
     * cell.
     */
    static TextField field(int row) {
        return (TextField) UIBuilder.getNodeByColumnRowIndex(0, row, (GridPane) tab(4).getContent());
    }

    /**
     * All three fields are set inside the same fx call, before an ActionEvent is fired on the
     * alias field, so the event always sees the new values.
     */
    static void validate(String user, String password, String alias) {
        fx(() -> {
            field(1).setText(user);
            field(3).setText(password);
            field(5).setText(alias);
            field(5).fireEvent(new ActionEvent());
            return null;
        });
    }

    @Test
    @Order(1)
    void opensFiveTabsWithAuthErrorWithoutCredentials() {
        // Both the titles and their order must match exactly.
        assertEquals(List.of("Accueil", "Annuaire", "Journal", "Web", "Paramètres"),
                fx(() -> UIBuilder.getRootPane().getTabs().stream().map(Tab::getText).toList()));
        assertTrue(fx(() -> shows(tab(0), "pas identifié") && shows(tab(1), "pas identifié")));
    }

    @Test
    @Order(2)
    void wrongLoginShowsTheErrorAndTheRightOneTheRealTabs() {
        // Trace: a wrong password is refused, then the right password with an empty alias is also
        // refused. Only u / p / 204 is accepted, and after that tabs 0 and 1 hold a ScrollPane at
        // cells (0,0) and (1,0).
        validate("u", "wrong", "204");
        assertTrue(fx(() -> shows(tab(4), "Identifiants refusés") && !shows(tab(4), "Paramètres enregistrés")));
        validate("u", "p", "");
        assertTrue(fx(() -> shows(tab(4), "Identifiants refusés")));

        validate("u", "p", "204");
        assertTrue(fx(() -> shows(tab(4), "Paramètres enregistrés") && !shows(tab(4), "Identifiants refusés")));
        assertTrue(fx(() -> UIBuilder.getNodeByColumnRowIndex(0, 0, (GridPane) tab(0).getContent()) instanceof ScrollPane
                && UIBuilder.getNodeByColumnRowIndex(1, 0, (GridPane) tab(1).getContent()) instanceof ScrollPane));
        assertEquals("Accueil", fx(() -> tab(0).getText()));

        // The service now expects a password containing a space, '#' and '&', which are special in
        // a URL query, and the login must still succeed.
        service.password = "p #&1";
        validate("u", "p #&1", "204");
        assertTrue(fx(() -> shows(tab(4), "Paramètres enregistrés") && !shows(tab(4), "Identifiants refusés")));
        // Restores "p" and logs in again, so that test 3 finds u / p / 204 saved.
        service.password = "p";
        validate("u", "p", "204");
    }

    @Test
    @Order(3)
    void settingsAreStoredInParametresData() throws Exception {
        fx(() -> {
            List<TextField> fields = nodes(tab(4).getContent(), TextField.class);
            // Picks the first TextField whose text is exactly "30" and changes it to 12; get()
            // throws NoSuchElementException if there is none.
            fields.stream().filter(f -> "30".equals(f.getText())).findFirst().get().setText("12");
            for (CheckBox box : nodes(tab(4).getContent(), CheckBox.class)) {
                if (box.getText().equals("Afficher les surnoms") || box.getText().equals("Masquer mon numéro")) {
                    box.fire();
                }
            }
            // Firing the action on the user field submits the form a second time with the edited
            // values.
            field(1).fireEvent(new ActionEvent());
            return null;
        });
        List<String> lines = Files.readAllLines(new File(data, "Parametres.data").toPath());
        // The file must match this list line for line and in order; the edited value appears as
        // "12" and a second "30" is still there.
        assertEquals(List.of("0", "u", "p", "204", "12", "30", "false", "false", "false", "false", "true", "true"), lines);
        assertFalse(Parametres.INSTANCE.isDisplaySelfOnly());
    }
}
