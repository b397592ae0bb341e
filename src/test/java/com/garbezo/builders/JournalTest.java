/*
 * Feeds the fake service a call log as XML and checks that the Journal tab, index 2, lists it once
 * selected, along with per-type counts, a filter, deleting one call and purging a type. The log is
 * built from appel fragments dated now, and progress is tracked through the service's request
 * count, so the test waits for refreshes instead of sleeping. Deletions are checked again after
 * later refreshes while the service still returns all four calls.
 */
package com.garbezo.builders;

import com.garbezo.FakeService;
import com.garbezo.Program;
import com.garbezo.builders.components.AppelNode;
import com.garbezo.builders.components.AppelTypeNode;
import com.garbezo.builders.components.FilterPane;
import com.garbezo.builders.components.InfoButton;
import com.garbezo.metier.Appel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.garbezo.Program.fx;
import static com.garbezo.Program.node;
import static com.garbezo.Program.nodes;
import static com.garbezo.Program.tab;
import static com.garbezo.Program.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** While the Journal tab is open the service's call log fills it. */
class JournalTest {

    static FakeService service;

    @BeforeAll
    static void start() throws Exception {
        Program.home(JournalTest.class);
        Program.saveLogin();
        service = new FakeService(0);
        Program.proxy(service.port());
        Program.start();
    }

    /**
     * Builds one call element. The libelle comes from the reference, so A1 gives Client A1, and
     * etat decides the call's type, as the counts below show.
     */
    static String appel(String reference, String date, String number, String etat) {
        return "<appel><reference>" + reference + "</reference><date>" + date + "</date><numero>" + number
                + "</numero><libelle>Client " + reference + "</libelle><etat>" + etat + "</etat></appel>";
    }

    /**
     * Reads the first Text of each type tile in tile order: entrants, sortants, en absence, non
     * répondu, then Tout Afficher.
     */
    static List<String> counts() {
        return nodes(tab(2).getContent(), AppelTypeNode.class).stream()
                .map(node -> nodes(node, Text.class).get(0).getText()).toList();
    }

    static List<String> shown() {
        return nodes(tab(2).getContent(), AppelNode.class).stream()
                .map(node -> node.getAppel().getNumber().getFullNumber()).toList();
    }

    @Test
    void serviceLogFillsTheTabWithCountsFilterDeleteAndPurge() {
        // The current time, in day-month-year form, is written into every call.
        String now = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        service.journal = appel("A1", now, "0611111111", "decroche") + appel("A2", now, "0622222222", "decroche")
                + appel("A3", now, "0633333333", "appele") + appel("A4", now, "0644444444", "sonnerie");
        int asked = service.requests.size();
        waitUntil("two refreshes", () -> service.requests.size() >= asked + 2);
        // Two requests after the log is set, nothing is listed yet, because tab 2 hasn't been
        // selected.
        assertEquals(List.of(), fx(JournalTest::shown));
        fx(() -> {
            UIBuilder.getRootPane().getSelectionModel().select(2);
            return null;
        });
        waitUntil("the four calls", () -> shown().size() == 4);
        // The two decroche calls count as incoming. After A4 is deleted the missed count drops, so
        // sonnerie counts as missed and appele as outgoing, and the singular appel is kept for
        // zero.
        assertEquals(List.of("2 appels entrants", "1 appel sortant", "1 appel en absence", "0 appel non répondu",
                "Tout Afficher"), fx(JournalTest::counts));

        fx(() -> {
            node(tab(2).getContent(), FilterPane.class).setFilter("0633");
            return null;
        });
        assertEquals(List.of("0633333333"), fx(JournalTest::shown));
        // The help dialog is opened through later and awaited, the button is fired once more while
        // it shows, and then OK answers it.
        Program.later(() -> node(tab(2).getContent(), InfoButton.class).fire());
        waitUntil("the filter help", () -> Program.dialog() != null);
        fx(() -> {
            node(tab(2).getContent(), InfoButton.class).fire();
            return null;
        });
        Program.answerDialog(ButtonType.OK);
        fx(() -> {
            // Clearing the filter brings back all four calls, and deleting A4 leaves three calls
            // and no missed call.
            node(tab(2).getContent(), FilterPane.class).setFilter("");
            nodes(tab(2).getContent(), AppelNode.class).stream()
                    .filter(node -> node.getAppel().getReference().equals("A4")).findFirst().get()
                    .getDeleteButton().fire();
            return null;
        });
        assertEquals(3, fx(() -> shown().size()));
        assertEquals("0 appel en absence", fx(() -> counts().get(2)));

        // The incoming tile's action button removes both decroche calls at once, leaving only
        // 0633333333 and an incoming count of zero.
        assertEquals(List.of("0633333333"), fx(() -> {
            nodes(tab(2).getContent(), AppelTypeNode.class).stream()
                    .filter(node -> node.getType() == Appel.TypeAppel.ENTRANT).findFirst().get()
                    .getActionButton().fire();
            return shown();
        }));
        assertEquals("0 appel entrant", fx(() -> counts().get(0)));
        // More than six requests means refreshes ran after the deletions; the list still holds
        // only the remaining call, so a refresh doesn't restore deleted calls.
        waitUntil("the next refreshes", () -> service.requests.size() > 6);
        assertEquals(List.of("0633333333"), fx(JournalTest::shown));
    }
}
