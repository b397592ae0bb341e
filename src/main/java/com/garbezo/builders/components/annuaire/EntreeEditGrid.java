/*
 * Lists a group's entries with edit and delete buttons, for use inside a group's node. Each node
 * gets its handlers as soon as createNewNode builds it. Delete detaches the entry from this group
 * and rebuilds the grid from the group's current entries; edit opens one edit scene shared by the
 * whole grid in the stage held by the editStage field.
 */
package com.garbezo.builders.components.annuaire;

import com.garbezo.builders.AnnuaireBuilder;
import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.interfaces.EntreeGrid;
import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.builders.window.EditEntreeWindowController;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Groupe;
import com.garbezo.tools.TextData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

public class EntreeEditGrid extends EntreeGrid {

    GroupeAnnuaireNode groupe;
    private Scene editScene;
    private EditEntreeWindowController controller;
    private Stage editStage;

    public EntreeEditGrid(ArrayList<Entree> entrees, GroupeAnnuaireNode groupe) {
        super(entrees);
        this.groupe = groupe;
        update(entrees);
    }

    @Override
    protected void setHandlers(EntreeNode node) {
        Button editButton = ((EntreeEditNode) node).getEditButton();
        if (groupe.getGroupe().hasPermission(Groupe.Permission.CAN_REMOVE)) {
            ((EntreeEditNode) node).getDeleteButton().setOnAction((ActionEvent event) -> {
                node.getEntree().removeFromGroupe(groupe.getGroupe());
                // An entry left with no group is either deleted, when the group it just left is
                // the "Non classés" one (compared by identity), or placed in "Non classés".
                if (node.getEntree().getGroupes().isEmpty()) {
                    Groupe nonclasses = UIBuilder.getAnnuaire().getGroupeByName("Non classés");
                    if (groupe.getGroupe() == nonclasses) {
                        UIBuilder.getAnnuaire().removeEntree(node.getEntree());
                    } else {
                        node.getEntree().addToGroupe(nonclasses);
                    }
                }
                // The grid is rebuilt from the directory first, then the whole directory view is
                // refreshed.
                this.update(UIBuilder.getAnnuaire().getEntreesByGroup(groupe.getGroupe()));
                AnnuaireBuilder.INSTANCE.update();
            }
            );
        } else {
            // Without remove permission the edit button takes the delete button's space
            GridPane.setConstraints(editButton, 2, 0, 2, 2, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
            ((EntreeEditNode) node).getDeleteButton().setVisible(false);
        }
        // editScene and controller are loaded once and shared by every node of this grid;
        // editStage is read when the button is clicked, so the stage used is the one created for
        // the most recently built node.
        editButton.setOnAction((ActionEvent event) -> {
            if (editScene == null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/garbezo/builders/window/EditEntreeWindow.fxml"));
                try {
                    editScene = new Scene(loader.load());
                    controller = loader.getController();
                } catch (IOException ex) {
                    Logger.getLogger(EntreeAnnuaireNode.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (editStage.isShowing()) {
                editStage.hide();
            }
            editStage.setTitle(TextData.getInstance().getText("EDIT_ENTREE"));
            editStage.setScene(editScene);
            // The controller receives the node whose button was clicked.
            controller.initData(node, editStage);
            editStage.setOnShown((WindowEvent windowEvent) -> {
                controller.resize();
            });
            editStage.show();
        });
    }

    @Override
    public EntreeNode createNewNode(Entree entree) {
        // Each call replaces the editStage field with a new decorated stage.
        editStage = new Stage(StageStyle.DECORATED);
        EntreeNode node = new EntreeEditNode(entree);
        setHandlers(node);
        return node;
    }
}
