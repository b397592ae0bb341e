/*
 * Drives the running program against a FakeService, reached through the JVM proxy, and checks both
 * what it sends and what it shows. All tests share one program, one service and one data folder
 * set up in start. They run in the given Order, so each starts from the state the previous one
 * left on the service and in the settings. Reads and clicks on the UI go through fx on the FX
 * thread. Checks poll with waitUntil, because the screen changes only after the next answer
 * arrives.
 */
package com.garbezo.builders;

import com.garbezo.FakeService;
import com.garbezo.Program;
import com.garbezo.builders.components.AccueilAppelPane;
import com.garbezo.builders.components.AppelAttentePane;
import com.garbezo.builders.components.CurrentCommunicationPane;
import com.garbezo.builders.components.EntreeAccueilGrid;
import com.garbezo.builders.components.annuaire.GroupeAnnuaireNode;
import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.connection.Action;
import com.garbezo.connection.ConnectionManager;
import com.garbezo.metier.Poste;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.garbezo.FakeService.call;
import static com.garbezo.Program.fx;
import static com.garbezo.Program.node;
import static com.garbezo.Program.nodes;
import static com.garbezo.Program.tab;
import static com.garbezo.Program.waitUntil;
import static com.garbezo.Program.windowWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The calls, as the program sends them to the service and shows what it answers, and
 * actions sent close together.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CallsTest {

    static FakeService service;

    @BeforeAll
    static void start() throws Exception {
        // The order matters: home changes user.home before saveLogin writes there, and the login
        // and proxy must be in place before the program starts.
        Program.home(CallsTest.class);
        Program.saveLogin();
        service = new FakeService(0);
        Program.proxy(service.port());
        Program.start();
        // A ScrollPane in cell (0, 0) of the home tab is what the test takes as the sign that the
        // real tabs have replaced the error ones.
        waitUntil("the real home tab", () -> UIBuilder.getNodeByColumnRowIndex(0, 0, (GridPane) tab(0).getContent()) instanceof ScrollPane);
    }

    static void waitFor(String action, String saisie) {
        waitUntil("a request " + action + " " + saisie, () -> service.received(action, saisie));
    }

    static boolean shows(Node root, String text) {
        // Only visible Text nodes count, and a substring is enough.
        return nodes(root, Text.class).stream().anyMatch(t -> t.isVisible() && t.getText().contains(text));
    }

    static Button entreeButton(String number) {
        // Finds the home grid entry with that full number and returns its first Button; get throws
        // if there is none.
        return nodes(node(tab(0).getContent(), EntreeAccueilGrid.class), EntreeNode.class).stream()
                .filter(n -> n.getEntree().getNumber().getFullNumber().equals(number)).findFirst()
                .map(n -> node(n, Button.class)).get();
    }

    static void box(String text) {
        // The box is found by its exact label on tab 4, and fire toggles it.
        nodes(tab(4).getContent(), CheckBox.class).stream().filter(b -> b.getText().equals(text)).findFirst().get().fire();
    }

    @Test
    @Order(1)
    void dialledNumberIsSentShownWithItsDurationAndJoinsConnus() {
        fx(() -> {
            AccueilAppelPane pane = node(tab(0).getContent(), AccueilAppelPane.class);
            // Typed with spaces; the request awaited below carries the number without them.
            node(pane, TextField.class).setText("06 12 34 56 78");
            node(pane, TextField.class).fireEvent(new ActionEvent());
            return null;
        });
        waitFor("saisie", "0612345678");
        assertTrue(UIBuilder.getAnnuaire().getEntreeByNumber("0612345678").isInGroup("Connus"));
        assertTrue(fx(() -> shows(node(tab(0).getContent(), CurrentCommunicationPane.class), "Appel en préparation")));

        // A principal call with duration 3 should show as a call in progress at 00:00:03.
        service.situation = call("principal", "c1", "0612345678", "");
        waitUntil("the call in progress", () -> shows(node(tab(0).getContent(), CurrentCommunicationPane.class), "Appel en cours")
                && shows(node(tab(0).getContent(), CurrentCommunicationPane.class), "00:00:03"));
    }

    @Test
    @Order(2)
    void lineSentToPort3004IsDialled() throws Exception {
        // The first connection is closed with linger 0, which resets it; the second then checks
        // that the listener still accepts a line afterwards.
        try (Socket dropped = new Socket(InetAddress.getLoopbackAddress(), 3004)) {
            dropped.setSoLinger(true, 0);
        }
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 3004);
                PrintWriter writer = new PrintWriter(socket.getOutputStream(), true)) {
            writer.println("0147253698");
        }
        waitFor("saisie", "0147253698");
    }

    @Test
    @Order(3)
    void entryCallButtonHidesTheNumberWhenAsked() {
        fx(() -> {
            box("Masquer mon numéro");
            return null;
        });
        // a dial waits until the one before it is answered
        waitUntil("a request saisie *206", () -> {
            entreeButton("0206").fire();
            return service.received("saisie", "*206");
        });
        fx(() -> {
            // Toggled back off so later dials show the number.
            box("Masquer mon numéro");
            return null;
        });
    }

    @Test
    @Order(4)
    void ringingCallOpensTheWindowAndTheUnknownCallerJoinsConnus() {
        // An unknown ringing number should open the call window and join Connus under the label as
        // its name.
        service.situation = call("sonnerie", "c2", "0699887766", "Jean Dupont");
        waitUntil("the incoming-call window", () -> windowWith("#durationLabel") != null);
        assertTrue(fx(() -> shows(windowWith("#durationLabel").getScene().getRoot(), "Jean Dupont")));
        assertEquals("Jean Dupont", UIBuilder.getAnnuaire().getEntreeByNumber("0699887766").getName());
        assertTrue(UIBuilder.getAnnuaire().getEntreeByNumber("0699887766").isInGroup("Connus"));
        fx(() -> {
            ((Button) windowWith("#durationLabel").getScene().lookup("#rejectButton")).fire();
            return null;
        });
        waitFor("rejet", null);

        // A ringing call with neither number nor label; the window must show it without keeping
        // the previous caller's name.
        service.situation = "<sonnerie><identifiant>c6</identifiant><duree>1</duree></sonnerie>";
        waitUntil("the window for a call with no caller", () -> windowWith("#durationLabel") != null
                && shows(windowWith("#durationLabel").getScene().getRoot(), "00:00:01"));
        assertFalse(fx(() -> shows(windowWith("#durationLabel").getScene().getRoot(), "Jean Dupont")));

        // A principal call plus a signalling one should fill the waiting-call pane.
        service.situation = call("principal", "c1", "0612345678", "") + call("signal", "c3", "0311223344", "Paul Leroy");
        waitUntil("the waiting call", () -> node(tab(0).getContent(), AppelAttentePane.class).isVisible()
                && shows(node(tab(0).getContent(), AppelAttentePane.class), "Paul Leroy"));
    }

    static Button transferButton() {
        return (Button) node(tab(0).getContent(), AppelAttentePane.class).getChildren().stream()
                .filter(Button.class::isInstance).findFirst().get();
    }

    @Test
    @Order(5)
    void secondCallIsTransferredOrJoinedAndDropped() {
        service.situation = call("attente", "c1", "0612345678", "") + call("transfert", "c4", "206", "Chloé");
        waitUntil("the transfer button", () -> transferButton().isVisible());
        fx(() -> {
            transferButton().fire();
            return null;
        });
        waitFor("raccroche", null);

        // Extension 206 is now busy, so the second transfer should go out as a join instead of a
        // hang-up.
        service.compte = FakeService.poste("204", "Alice", "occupe") + FakeService.poste("205", "Bruno", "libre")
                + FakeService.poste("206", "Chloé", "occupe");
        service.situation = call("attente", "c1", "0612345678", "") + call("transfert", "c5", "206", "Chloé");
        // Waits until the new call is current and 206 is marked busy, so the button is pressed
        // with the updated state.
        waitUntil("the second transfer to a busy extension", () -> transferButton().isVisible()
                && UIBuilder.getConnectionManager().getEtat().getSituation().getCurrent().getId().equals("c5")
                && ((Poste) UIBuilder.getAnnuaire().getEntreeByNumber("206")).getEtat() == Poste.EtatPoste.OCCUPE);
        fx(() -> {
            transferButton().fire();
            return null;
        });
        waitFor("jonction", null);

        fx(() -> {
            // The button of the current call's entry should drop it.
            node(node(node(tab(0).getContent(), CurrentCommunicationPane.class), EntreeNode.class), Button.class).fire();
            return null;
        });
        waitFor("jette", null);
    }

    @Test
    @Order(6)
    void forwardingIsSentAndShownOnHomeAndGroupTiles() {
        fx(() -> {
            nodes(tab(4).getContent(), HBox.class).stream().filter(b -> shows(b, "Renvoi vers le répondeur"))
                    .findFirst().get().getChildren().stream().filter(Button.class::isInstance).map(Button.class::cast)
                    .findFirst().get().fire();
            return null;
        });
        waitFor("renvoirep", null);
        fx(() -> {
            HBox numberBox = nodes(tab(4).getContent(), HBox.class).stream().filter(b -> shows(b, "Renvoi vers un numéro"))
                    .findFirst().get();
            node(numberBox, TextField.class).setText("0611111111");
            node(numberBox, TextField.class).fireEvent(new ActionEvent());
            return null;
        });
        waitFor("renvoinum", "0611111111");
        // Once the service reports a forwarding target, the home tab should show the warning.
        service.situation = "<renvoi>0611111111</renvoi>";
        waitUntil("the forwarding warning", () -> shows(tab(0).getContent(), "renvoyés : 0611111111"));
        fx(() -> {
            // Switching to the directory tab before checking that every group tile uses
            // renvoiColor.
            UIBuilder.getRootPane().getSelectionModel().select(1);
            return null;
        });
        waitUntil("the group tiles in the forwarding colour", () -> nodes(tab(1).getContent(), GroupeAnnuaireNode.class)
                .stream().allMatch(n -> n.getStyle().contains(UIBuilder.renvoiColor)));
    }

    @Test
    @Order(7)
    void actionsSentTogetherAreEachSentOnceTheirTypeIsFree() {
        // A 500 ms delay keeps each request pending. The repeated GARDE is then refused while its
        // type is busy, and JETTE and BASCULE go through as different types.
        service.delayMs = 500;
        ConnectionManager manager = UIBuilder.getConnectionManager();
        assertEquals(List.of(true, false, true, true), fx(() -> List.of(
                manager.sendAction(new Action(Action.TypeAction.GARDE, "c7")),
                manager.sendAction(new Action(Action.TypeAction.GARDE, "c7")),
                manager.sendAction(new Action(Action.TypeAction.JETTE, "c8")),
                manager.sendAction(new Action(Action.TypeAction.BASCULE, "c9")))));
        waitFor("garde", "c7");
        waitFor("jette", "c8");
        waitFor("bascule", "c9");
        service.delayMs = 0;
        // Polls until a GARDE is accepted again, which needs the earlier hold to have been
        // answered.
        waitUntil("the hold sent again", () -> manager.sendAction(new Action(Action.TypeAction.GARDE, "c9")));
    }
}
