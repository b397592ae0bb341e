/*
 * Drives the directory tab of a running program against a fake service by calling click handlers
 * and firing buttons directly, then reading the node tree back. Helpers find group tiles, the
 * listed entries and the windows by the ids of their fields, so each step opens a window, waits
 * for it, fills it and validates it. Both tests share one program started once and its single
 * directory, so group sizes and entry lookups depend on what earlier steps added or removed.
 */
package com.garbezo.builders;

import com.garbezo.FakeService;
import com.garbezo.Program;
import com.garbezo.builders.components.FilterPane;
import com.garbezo.builders.components.GroupeAccueilMenu;
import com.garbezo.builders.components.annuaire.EntreeAnnuaireGrid;
import com.garbezo.builders.components.annuaire.EntreeAnnuaireNode;
import com.garbezo.builders.components.annuaire.EntreeEditNode;
import com.garbezo.builders.components.annuaire.GroupeAnnuaireBox;
import com.garbezo.builders.components.annuaire.GroupeAnnuaireNode;
import com.garbezo.builders.components.annuaire.NewEntreeNode;
import com.garbezo.builders.interfaces.GroupeNode;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Groupe;

import java.io.File;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.garbezo.Program.answerDialog;
import static com.garbezo.Program.fx;
import static com.garbezo.Program.later;
import static com.garbezo.Program.node;
import static com.garbezo.Program.nodes;
import static com.garbezo.Program.tab;
import static com.garbezo.Program.waitUntil;
import static com.garbezo.Program.windowWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The directory's entries and groups, through the Annuaire tab and its windows. */
class DirectoryTest {

    @BeforeAll
    static void start() throws Exception {
        Program.home(DirectoryTest.class);
        Program.saveLogin();
        Program.proxy(new FakeService(0).port());
        Program.start();
        // Waits until cell (1, 0) of the directory tab's grid holds a scroll pane, so later
        // lookups find the built directory rather than whatever the tab showed before.
        waitUntil("the real directory tab", () -> tab(1).getContent() instanceof GridPane
                && UIBuilder.getNodeByColumnRowIndex(1, 0, (GridPane) tab(1).getContent()) instanceof ScrollPane);
    }

    /**
     * Scans every group tile in the directory tab and returns the first whose group name matches
     * exactly, or null when none does; polling it shows a tile appearing or disappearing.
     */
    static GroupeAnnuaireNode groupNode(String name) {
        return nodes(tab(1).getContent(), GroupeAnnuaireNode.class).stream()
                .filter(node -> node.getGroupe().getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Returns entries in the order their nodes appear inside the entry grid, so assertions see the
     * visible, filtered list rather than the whole directory.
     */
    static List<Entree> shown() {
        return nodes(node(tab(1).getContent(), EntreeAnnuaireGrid.class), EntreeAnnuaireNode.class).stream()
                .map(EntreeAnnuaireNode::getEntree).toList();
    }

    /**
     * Polls until some window contains a node with this selector, such as #nameField, and then
     * returns that window's scene.
     */
    static Scene window(String id) {
        waitUntil("the window with " + id, () -> windowWith(id) != null);
        return fx(() -> windowWith(id).getScene());
    }

    /**
     * The cast is unchecked: a node of another type throws ClassCastException, and a selector that
     * matches nothing leaves null, so setText throws NullPointerException.
     */
    static void set(Scene scene, String id, String text) {
        ((TextField) scene.lookup(id)).setText(text);
    }

    static void press(Scene scene, String id) {
        ((Button) scene.lookup(id)).fire();
    }

    @Test
    void entryIsCreatedFilteredFollowedToItsHistoryAndDeleted() {
        fx(() -> {
            // Handlers are called with a null event, so they must not read it; the entry created
            // next ends up in Non classés, as checked below.
            groupNode("Non classés").getOnMouseClicked().handle(null);
            node(tab(1).getContent(), NewEntreeNode.class).getOnMouseClicked().handle(null);
            return null;
        });
        Scene edit = window("#nameField");
        fx(() -> {
            set(edit, "#nameField", "Marie Curie");
            set(edit, "#numberField", "01 23 45 67 89");
            set(edit, "#surnameField", "MC");
            press(edit, "#validateButton");
            return null;
        });
        // The number typed with spaces is found by its digits alone, 0123456789.
        Entree marie = UIBuilder.getAnnuaire().getEntreeByNumber("0123456789");
        assertEquals("Marie Curie", marie.getName());
        assertTrue(marie.isInGroup("Non classés"));
        assertEquals(List.of(marie), fx(DirectoryTest::shown));
        // The second Text of the group tile carries the member count, here in the singular, 1
        // entrée.
        assertEquals("1 entrée", fx(() -> nodes(groupNode("Non classés"), Text.class).get(1).getText()));

        fx(() -> {
            node(tab(1).getContent(), NewEntreeNode.class).getOnMouseClicked().handle(null);
            return null;
        });
        Scene cancelled = window("#nameField");
        fx(() -> {
            // Closing the new-entry window without validating must add nothing, so the group still
            // holds one entry.
            cancelled.getWindow().hide();
            return null;
        });
        assertEquals(1, UIBuilder.getAnnuaire().getGroupeByName("Non classés").getSize());

        fx(() -> {
            // A filter that matches nothing empties the list, while lowercase curie still finds
            // the entry, so matching ignores case.
            node(tab(1).getContent(), FilterPane.class).setFilter("zzz");
            return null;
        });
        assertEquals(List.of(), fx(DirectoryTest::shown));
        fx(() -> {
            node(tab(1).getContent(), FilterPane.class).setFilter("curie");
            return null;
        });
        assertEquals(List.of(marie), fx(DirectoryTest::shown));

        fx(() -> {
            // The first button of the first entry node opens its detail window; the same action is
            // used again below to reach the delete button.
            nodes(nodes(tab(1).getContent(), EntreeAnnuaireNode.class).get(0), Button.class).get(0).fire();
            return null;
        });
        Scene history = window("#historyButton");
        fx(() -> {
            press(history, "#historyButton");
            return null;
        });
        // The history button switches the root tab pane to index 2 and puts the entry's number in
        // the first text field there, and the entry stays in its group.
        assertEquals(2, fx(() -> UIBuilder.getRootPane().getSelectionModel().getSelectedIndex()));
        assertEquals("0123456789", fx(() -> nodes(tab(2).getContent(), TextField.class).get(0).getText()));
        assertEquals(1, UIBuilder.getAnnuaire().getGroupeByName("Non classés").getSize());

        fx(() -> {
            nodes(nodes(tab(1).getContent(), EntreeAnnuaireNode.class).get(0), Button.class).get(0).fire();
            return null;
        });
        Scene delete = window("#deleteButton");
        // The delete press is queued through later rather than run and waited on, leaving the test
        // free to answer the confirmation dialog it opens; the removal is then awaited.
        later(() -> press(delete, "#deleteButton"));
        answerDialog(ButtonType.OK);
        waitUntil("the entry deleted", () -> UIBuilder.getAnnuaire().getEntreeByNumber("0123456789") == null);
        assertEquals(List.of(), fx(DirectoryTest::shown));
    }

    /**
     * Picks the new-group tile by its class's simple name among the GroupeNode tiles, then fills
     * name and color. Validation is queued through later because it can raise a dialog, as a
     * duplicate name does, which the caller must answer.
     */
    static void newGroup(String name, String color) {
        fx(() -> {
            nodes(tab(1).getContent(), GroupeNode.class).stream()
                    .filter(node -> node.getClass().getSimpleName().equals("NewGroupNode")).findFirst().get()
                    .getOnMouseClicked().handle(null);
            return null;
        });
        Scene edit = window("#groupeNameField");
        later(() -> {
            set(edit, "#groupeNameField", name);
            set(edit, "#colorField", color);
            press(edit, "#validateButton");
        });
    }

    static List<String> homeMenu() {
        return node(tab(0).getContent(), GroupeAccueilMenu.class).getItems().stream().map(MenuItem::getText).toList();
    }

    @Test
    void groupsAreCreatedWithUniqueNamesDeletedAndPurged() throws Exception {
        newGroup("Clients", "112233");
        waitUntil("the new group tile", () -> groupNode("Clients") != null);
        // The color typed as 112233 is stored with a leading #.
        assertEquals("#112233", UIBuilder.getAnnuaire().getGroupeByName("Clients").getColor());

        newGroup("Clients", "red");
        // A duplicate name brings up a dialog that is accepted. The group window is still found
        // afterwards and is closed by hand, and only one Clients group exists.
        answerDialog(ButtonType.OK);
        fx(() -> {
            windowWith("#groupeNameField").hide();
            return null;
        });
        assertEquals(1, fx(() -> UIBuilder.getAnnuaire().getGroupeList().stream()
                .filter(g -> g.getName().equals("Clients")).count()));
        waitUntil("Clients in the home menu", () -> homeMenu().contains("Clients"));
        newGroup("Fournisseurs", "445566");
        waitUntil("Fournisseurs in the home menu", () -> homeMenu().contains("Fournisseurs"));
        // The home menu lists Interne, Non classés and Connus, then the new groups in creation
        // order, with Tout Afficher last.
        assertEquals(List.of("Interne", "Non classés", "Connus", "Clients", "Fournisseurs", "Tout Afficher"),
                fx(DirectoryTest::homeMenu));

        Groupe fournisseurs = UIBuilder.getAnnuaire().getGroupeByName("Fournisseurs");
        Entree aline = new Entree("Aline", "0655555555", "", fournisseurs);
        // The icon comes from a test resource, which gives the member window below an image to
        // clear.
        aline.setIcon(new File(DirectoryTest.class.getResource("/com/garbezo/res/masque.png").toURI()));
        fx(() -> {
            UIBuilder.getAnnuaire().addEntree(aline);
            UIBuilder.getAnnuaire().addEntree(new Entree("Benoit", "0666666666", "", fournisseurs));
            // A group tile's action button opens a window listing the group's members as
            // EntreeEditNode rows.
            groupNode("Fournisseurs").getActionButton().fire();
            return null;
        });
        Scene members = window("#deleteButton");
        // After the first row's delete button fires, the image view of the first row reads null.
        assertNull(fx(() -> {
            nodes(members.getRoot(), EntreeEditNode.class).get(0).getDeleteButton().fire();
            return nodes(nodes(members.getRoot(), EntreeEditNode.class).get(0), ImageView.class).get(0).getImage();
        }));
        fx(() -> {
            members.getWindow().hide();
            return null;
        });

        fx(() -> {
            groupNode("Clients").getActionButton().fire();
            return null;
        });
        Scene delete = window("#deleteButton");
        later(() -> press(delete, "#deleteButton"));
        answerDialog(ButtonType.OK);
        // For Clients, confirming the delete removes the tile, and the name no longer resolves.
        waitUntil("the group deleted", () -> groupNode("Clients") == null);
        assertNull(UIBuilder.getAnnuaire().getGroupeByName("Clients"));

        // For Connus, the same delete only empties the group: the same Groupe object stays
        // registered under its name while the entry added to it is gone.
        Groupe connus = UIBuilder.getAnnuaire().getGroupeByName("Connus");
        fx(() -> {
            UIBuilder.getAnnuaire().addEntree(new Entree("Inconnu", "0611111111", "", connus));
            groupNode("Connus").getActionButton().fire();
            return null;
        });
        Scene purge = window("#deleteButton");
        later(() -> press(purge, "#deleteButton"));
        answerDialog(ButtonType.OK);
        waitUntil("Connus purged", () -> connus.getSize() == 0);
        assertEquals(connus, UIBuilder.getAnnuaire().getGroupeByName("Connus"));
        assertNull(UIBuilder.getAnnuaire().getEntreeByNumber("0611111111"));
    }
}
