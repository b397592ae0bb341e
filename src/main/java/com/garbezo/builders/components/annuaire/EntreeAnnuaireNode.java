/*
 * Displays one directory entry as a card with an edit button and, when the card belongs to a group
 * that grants CAN_REMOVE, a remove button. The constructor places the buttons; setHandlers must be
 * called afterwards to wire them. Editing loads the edit window's scene on first use, keeps it on
 * this node and shows it in the given edit stage with a controller initialised for this card.
 * Removing asks for confirmation and then either deletes the entry or moves it between groups
 * before refreshing the directory view.
 */
package com.garbezo.builders.components.annuaire;

import com.garbezo.builders.AnnuaireBuilder;
import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.builders.window.EditEntreeWindowController;
import com.garbezo.cti.Cti;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Groupe;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import java.io.IOException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class EntreeAnnuaireNode extends EntreeNode {

    protected Button editButton;
    protected Button removeButton;
    private final Stage editStage;
    private Scene scene;
    EditEntreeWindowController controller;
    /**
     * Group the card is shown for; null means no group context, so no remove button is created or
     * wired.
     */
    private final Groupe selected;

    public void setHandlers(Stage editStage) {
        this.editButton.setOnAction(event -> {
            // The edit scene is loaded lazily and reused
            if (scene == null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/garbezo/builders/window/EditEntreeWindow.fxml"));
                try {
                    scene = new Scene(loader.load());
                    controller = loader.getController();
                } catch (IOException ex) {
                    Logger.getLogger(EntreeAnnuaireNode.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // A showing stage is hidden first so it can be shown again with this card's scene and
            // data.
            if (editStage.isShowing()) {
                editStage.hide();
            }
            editStage.setTitle(TextData.getInstance().getText("EDIT_ENTREE"));
            editStage.setScene(scene);
            controller.initData(EntreeAnnuaireNode.this, editStage);
            // The controller's resize is deferred until the stage has been shown.
            editStage.setOnShown((WindowEvent windowEvent) -> {
                controller.resize();
            });
            editStage.show();
        });
        // Same condition as in the constructor, so removeButton is non-null whenever it gets a
        // handler.
        if (selected != null && selected.hasPermission(Groupe.Permission.CAN_REMOVE)) {
            removeButton.setOnAction((ActionEvent event) -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle(TextData.getInstance().getText("WARNING_POPUP"));
                alert.setHeaderText(TextData.getInstance().getText("WARNING_REMOVE_FROM_GROUPE_MSG"));
                // The confirmation is modal to the main application window.
                alert.initModality(Modality.WINDOW_MODAL);
                alert.initOwner(Cti.getPrimaryStage());
                Optional<ButtonType> result = alert.showAndWait();
                if (result.get() == ButtonType.OK) {
                    // Three cases by group name: in "Non classés" the entry is deleted from the
                    // directory; in "Tout Afficher" it leaves each of its groups and goes to "Non
                    // classés"; otherwise it leaves only this group and falls back to "Non
                    // classés" if none remain.
                    if (selected.getName().equals("Non classés")) {
                        UIBuilder.getAnnuaire().removeEntree(entree);
                    } else {
                        if (selected.getName().equals("Tout Afficher")) {
                            for (Groupe groupe : entree.getGroupes()) {
                                entree.removeFromGroupe(groupe);
                            }
                            entree.addToGroupe(UIBuilder.getAnnuaire().getGroupeByName("Non classés"));
                        } else {
                            entree.removeFromGroupe(selected);
                            if (entree.getGroupes().isEmpty()) {
                                entree.addToGroupe(UIBuilder.getAnnuaire().getGroupeByName("Non classés"));
                            }
                        }
                    }
                    // The directory view is refreshed after any of the three cases.
                    AnnuaireBuilder.INSTANCE.update();
                }
            });
        }
    }

    public EntreeAnnuaireNode(Entree entree, Groupe selected, Stage editStage) {
        super(entree);
        this.editButton = new Button();
        this.selected = selected;
        this.editStage = editStage;
        editButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_edit"));
        editButton.setMinSize(0, 0);
        editButton.setPrefSize(24, 24);
        editButton.setMaxSize(24, 24);
        this.setHgap(0);
        // The edit button occupies column 2 across two rows, leaving column 3 for the remove
        // button.
        GridPane.setConstraints(editButton, 2, 0, 1, 2, HPos.LEFT, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
        this.getChildren().add(editButton);

        if (this.selected != null && this.selected.hasPermission(Groupe.Permission.CAN_REMOVE)) {
            this.removeButton = new Button();
            removeButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_delete"));
            removeButton.setMinSize(0, 0);
            removeButton.setPrefSize(24, 24);
            removeButton.setMaxSize(24, 24);
            GridPane.setConstraints(removeButton, 3, 0, 1, 2, HPos.LEFT, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
            this.getChildren().add(removeButton);
        }
    }

}
