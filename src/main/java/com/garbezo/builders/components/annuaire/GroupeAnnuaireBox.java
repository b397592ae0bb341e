/*
 * Builds the directory tab's column of group tiles: a new-group button first, one
 * GroupeAnnuaireNode per group, and a "show all" tile kept last. Clicking a tile stores it in
 * `selected` and points the entry grid at its group, and a null `selected` means the show-all tile
 * is the active one. Entries dragged from the grid can be dropped on a group that allows
 * additions, which changes which groups they belong to. update() brings the tiles in line with the
 * annuaire by adding tiles for new groups and refreshing the counts on every tile.
 */
package com.garbezo.builders.components.annuaire;

import com.garbezo.builders.AccueilBuilder;
import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.metier.Annuaire;
import com.garbezo.metier.Groupe;

import java.util.ArrayList;
import java.util.EnumSet;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Box contenant les groupes affichés dans l'onglet annuaire.
 */
public class GroupeAnnuaireBox extends VBox {

    /**
     * The tile currently lit. It is null while the show-all tile is active, and every handler
     * below branches on that.
     */
    private GroupeAnnuaireNode selected;
    private NewGroupNode newGroup;
    private GroupeAnnuaireNode displayAll;
    private EntreeAnnuaireGrid entreeGrid;
    /**
     * Group tiles in insertion order, kept in step with the box's children by addGroupe and
     * removeGroup. The new-group and show-all tiles are not in it.
     */
    private ArrayList<GroupeAnnuaireNode> groupeList;
    private Annuaire annuaire;
    private final Stage editStage;

    private void setHandlers(GroupeAnnuaireNode node) {
        // Drag handlers go only on tiles whose group accepts additions, but every tile still gets
        // the click handler below.
        if (node.getGroupe().hasPermission(Groupe.Permission.CAN_ADD)) {
            node.setOnDragOver(event -> {
                // Refuses a drag that started on this same tile or that carries no string on its
                // dragboard.
                if (event.getGestureSource() != node && node.getGroupe().hasPermission(Groupe.Permission.CAN_ADD)
                        && event.getDragboard().hasString()) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                event.consume();
            });

            node.setOnDragEntered(event -> {
                if (event.getGestureSource() != node && node.getGroupe().hasPermission(Groupe.Permission.CAN_ADD)
                        && event.getDragboard().hasString()) {
                    node.setSelected(true);
                }
                event.consume();
            });

            node.setOnDragExited(event -> {
                if (node.getGroupe().hasPermission(Groupe.Permission.CAN_ADD)) {
                    node.setSelected(false);
                    event.consume();
                }
            });

            node.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                boolean success = false;
                // Dropping onto the group already shown does nothing. Only an entry dragged from
                // this program is taken.
                if (db.hasString() && node.getGroupe().hasPermission(Groupe.Permission.CAN_ADD)
                        && selected != node && event.getGestureSource() instanceof EntreeNode) {
                    //on l'ajoute
                    EntreeNode source = (EntreeNode) event.getGestureSource();

                    // While a specific group is being viewed and the target is not "Non classés",
                    // the entry moves: it leaves only the viewed group. Otherwise it loses every
                    // membership, and each of those groups' sizes drops by one, before the target
                    // is added. Example: an entry in A and B dropped on C while viewing A ends in
                    // B and C. Dropped on "Non classés", A and B each lose one and it ends up only
                    // there.
                    if (!"Non classés".equals(node.getGroupe().getName()) && selected != null) {
                        source.getEntree().removeFromGroupe(selected.getGroupe());
                    } else {
                        ArrayList<Groupe> groupelist = source.getEntree().getGroupes();
                        for (Groupe groupe : groupelist) {
                            groupe.setSize(groupe.getSize() - 1);
                        }
                        groupelist.clear();
                        // Refreshes the tiles after the sizes drop. The target tile and the viewed
                        // tile are refreshed again below, once the new membership is added.
                        update();
                    }

                    source.getEntree().addToGroupe(node.getGroupe());

                    // With the show-all tile active there is no viewed tile to refresh.
                    if (selected != null) {
                        selected.update();
                    }
                    node.update();

                    success = true;
                }
                event.setDropCompleted(success);

                event.consume();
            });
        }

        // Clicking the tile already selected does nothing. Otherwise the grid leaves show-all
        // mode, shows the clicked group and is redrawn.
        node.setOnMouseClicked((MouseEvent e) -> {
            if (selected != node) {
                entreeGrid.setDisplayAll(false);
                setSelected(node);
                entreeGrid.setSelected(node.getGroupe());
                entreeGrid.update();
            }
        });

    }

    public GroupeAnnuaireNode getSelected() {
        return selected;
    }

    /**
     * Unlights whichever tile was lit, which is the show-all tile when nothing was selected, then
     * lights the new one. The argument must not be null, since it is lit right after.
     */
    public void setSelected(GroupeAnnuaireNode selected) {
        if (this.selected == null) {
            displayAll.setSelected(false);
        } else {
            this.selected.setSelected(false);
        }
        this.selected = selected;
        this.selected.setSelected(true);
    }

    /**
     * Vérifie si un groupe de la liste à déjà son noeud dans la GroupeBox.
     */
    private boolean isInGroupeBox(Groupe groupe) {
        for (GroupeAnnuaireNode node : groupeList) {
            // Compares by identity, so a different Groupe with the same name still counts as
            // absent.
            if (node.getGroupe() == groupe) {
                return true;
            }
        }
        return false;
    }

    public void update() {
        // Looks for missing tiles only when the annuaire holds more groups than the box has tiles.
        // Removals go through removeGroup instead. Example: five groups for four tiles triggers
        // the scan, which adds the one missing tile.
        if (groupeList.size() < annuaire.getGroupeList().size()) {
            for (Groupe groupe : annuaire.getGroupeList()) {
                if (!isInGroupeBox(groupe)) {
                    addGroupe(groupe);
                }
                
            }
        }

        for (GroupeAnnuaireNode node : groupeList) {
            node.update();
        }
        
        // The show-all tile counts every entry of the annuaire rather than one group's size.
        displayAll.updateSize(annuaire.getEntrees().size());
        displayAll.updateColors();

    }

    public final void addGroupe(Groupe groupe) {
        GroupeAnnuaireNode node = new GroupeAnnuaireNode(groupe, editStage);
        setHandlers(node);
        getChildren().add(node);
        groupeList.add(node);
        // toFront moves the show-all tile to the end of the children, so it stays below each newly
        // added group.
        displayAll.toFront();
    }

    public GroupeAnnuaireBox(ArrayList<Groupe> groupes, Annuaire annuaire, EntreeAnnuaireGrid entreeGrid, Stage editStage) {

        this.annuaire = annuaire;

        setPrefWidth(160);
        setSpacing(5);

        this.editStage = editStage;

        groupeList = new ArrayList<>();

        this.entreeGrid = entreeGrid;

        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, which caps the width at the preferred 160.
        setMaxWidth(Double.NEGATIVE_INFINITY);
        setMaxHeight(Double.MAX_VALUE);

        // Places the box in column 1, row 0 of the parent grid, growing vertically only.
        GridPane.setConstraints(this, 1, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.NEVER, Priority.ALWAYS);

        //// Ajout des boutons annexes
        newGroup = new NewGroupNode(new Groupe(""), this, editStage);
        getChildren().add(newGroup);

        /////Groupe spécial "Tout" pour afficher toutes les entrees
        Groupe displayAllGroupe = new Groupe("Tout Afficher");
        displayAllGroupe.setPermissions(EnumSet.noneOf(Groupe.Permission.class)); // le groupe n'a aucune permission
        displayAllGroupe.setColor("white");

        // The null stage makes the tile hide its edit button. setHandlers is never called on it,
        // so it gets no drag or group-click handling.
        displayAll = new GroupeAnnuaireNode(displayAllGroupe, null);
        displayAll.updateSize(annuaire.getEntrees().size());
        displayAll.updateColors();
        displayAll.setOnMouseClicked((e) -> {

            // Acts only while a group is lit. It then switches the grid to all entries and clears
            // `selected`.
            if (selected != null) {
                entreeGrid.setDisplayAll(true);

                selected.setSelected(false);
                displayAll.setSelected(true);
                selected = null;
                entreeGrid.update();
            }

        });
        getChildren().add(displayAll);

        // Each addGroupe pushes show-all back to the end, leaving the children as new-group, the
        // groups, then show-all. Index 1 below is therefore the first group; with an empty list,
        // it is the show-all tile itself.
        for (Groupe groupe : groupes) {
            addGroupe(groupe);
        }

        //sélection par défaut sur le premier groupe
        selected = (GroupeAnnuaireNode) getChildren().get(1);
        selected.setSelected(true);
        //on mets à jour la grille
        entreeGrid.setSelected(selected.getGroupe());
    }

    /**
     * Each call gives the tile its own new Stage, unlike the overload below, which shares the
     * caller's stage.
     */
    public GroupeAnnuaireNode createNewNode(Groupe groupe) {
        GroupeAnnuaireNode node = new GroupeAnnuaireNode(groupe, new Stage());
        setHandlers(node);
        return node;
    }
    
    /**
     * Returns a tile with handlers attached but does not add it to the box. NewGroupNode uses it
     * for the group being created.
     */
    public GroupeAnnuaireNode createNewNode(Groupe groupe, Stage editStage) {
        GroupeAnnuaireNode node = new GroupeAnnuaireNode(groupe, editStage);
        setHandlers(node);
        return node;
    }
    
    public void removeGroup(GroupeAnnuaireNode groupe) {
        // Ignores tiles not in the box. Otherwise the group is removed from the list, the display,
        // the annuaire and the home view.
        if (groupeList.contains(groupe)) {
            groupeList.remove(groupe);
            getChildren().remove(groupe);
            annuaire.removeGroupe(groupe.getGroupe());
            AccueilBuilder.INSTANCE.removeGroupe(groupe.getGroupe());
        }
    }

}
