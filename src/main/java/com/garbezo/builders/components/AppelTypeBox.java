/*
 * Shows one selectable node per call type plus a show-all node with a null type, each with a call
 * count, and drives the AppelGrid from it. Clicking a node that is not selected moves the
 * highlight, passes its type to the grid and refreshes the grid. Each typed node's action button
 * purges that type from the journal, zeroes its count and refreshes the grid when the shown list
 * could hold those calls. update() recounts the four typed nodes; the show-all count is set only
 * at construction.
 */
package com.garbezo.builders.components;

import com.garbezo.metier.Appel;
import com.garbezo.metier.Journal;

import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Contient la liste des types d'appel
 */
public class AppelTypeBox extends VBox {

    AppelTypeNode selected;

    // le grid à mettre à jour
    private final AppelGrid entreeGrid;
    // le journal des appels
    Journal journal;

    // list nodes
    private final AppelTypeNode entrant;
    private final AppelTypeNode sortant;
    private final AppelTypeNode absence;
    private final AppelTypeNode non_repondu;
    private final AppelTypeNode toutAfficher;

    private void setHandlers(AppelTypeNode node) {
        node.setOnMouseClicked((event) -> {
            // Clicking the node already selected does nothing, which avoids a needless rebuild of
            // the grid.
            if (selected != node) {
                setSelected(node);
                // mise à jour de la liste
                entreeGrid.update();
            }
        });
        // The show-all node has a null type, so it gets no purge handler.
        if (node.getType() != null) {
            node.getActionButton().setOnAction((ActionEvent event) -> {
                // efface l'ensemble des appels de ce type de la liste
                journal.purgeType(node.getType());
                node.setSize(0);
                // update du panneau d'entrées, qui montre aussi ce type sous "Tout Afficher"
                if (selected == node || selected == toutAfficher) {
                    entreeGrid.update();
                }
            });
        }
    }

    public AppelTypeNode getSelected() {
        return selected;
    }

    /**
     * Needs a non-null current selection, which the constructor sets. The old node is
     * unhighlighted before the new one is highlighted. The type is passed to the grid without a
     * refresh, so the caller must call entreeGrid.update().
     */
    public void setSelected(AppelTypeNode selected) {
        this.selected.setSelectedColor(false);
        this.selected = selected;
        this.selected.setSelectedColor(true);
        entreeGrid.setSelected(selected.getType());
    }


    public AppelTypeBox(Journal journal, AppelGrid entreeGrid) {

        this.journal = journal;
        this.entreeGrid = entreeGrid;

        setSpacing(5);
        setPrefWidth(200);
        setMaxWidth(300);
        setMaxHeight(Double.MAX_VALUE);

        // Places this box in column 1, row 0 of an enclosing GridPane, growing vertically but
        // never horizontally.
        GridPane.setConstraints(this, 1, 0, 1, 1,
                HPos.CENTER, VPos.CENTER, Priority.NEVER, Priority.ALWAYS);

        // création des noeuds de liste
        entrant = new AppelTypeNode(Appel.TypeAppel.ENTRANT,
                journal.getAppelsByType(Appel.TypeAppel.ENTRANT).size());

        sortant = new AppelTypeNode(Appel.TypeAppel.SORTANT,
                journal.getAppelsByType(Appel.TypeAppel.SORTANT).size());

        absence = new AppelTypeNode(Appel.TypeAppel.EN_ABSENCE,
                journal.getAppelsByType(Appel.TypeAppel.EN_ABSENCE).size());

        non_repondu = new AppelTypeNode(Appel.TypeAppel.NON_REPONDU,
                journal.getAppelsByType(Appel.TypeAppel.NON_REPONDU).size());

        toutAfficher = new AppelTypeNode(null, journal.getAppels().size());

        getChildren().addAll(entrant, sortant, absence, non_repondu, toutAfficher);

        // setupe des handlers
        setHandlers(entrant);
        setHandlers(sortant);
        setHandlers(absence);
        setHandlers(non_repondu);
        setHandlers(toutAfficher);

        // Show-all starts selected, matching the grid's initial null type.
        selected = toutAfficher;
        selected.setSelectedColor(true);
    }

    /**
     * Only the typed counts are refreshed; the show-all node keeps the total from construction.
     */
    public void update() {
        entrant.setSize(journal.getAppelsByType(Appel.TypeAppel.ENTRANT).size());
        sortant.setSize(journal.getAppelsByType(Appel.TypeAppel.SORTANT).size());
        absence.setSize(journal.getAppelsByType(Appel.TypeAppel.EN_ABSENCE).size());
        non_repondu.setSize(journal.getAppelsByType(Appel.TypeAppel.NON_REPONDU).size());
    }
}
