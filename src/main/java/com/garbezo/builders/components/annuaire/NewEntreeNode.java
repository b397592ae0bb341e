package com.garbezo.builders.components.annuaire;

import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.builders.window.EditEntreeWindowController;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Groupe;
import com.garbezo.tools.TextData;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

/**
 * Cette classe représente le bouton d'ajout d'une entrée.
 * Un clic ouvre la fenêtre de création d'entrée.
 */
public class NewEntreeNode extends EntreeNode {

    public NewEntreeNode(Entree entree, EntreeAnnuaireGrid grid, Stage editStage) {
        super(entree);

        name.setText(TextData.getInstance().getText("NEW_ENTREE_NAME"));
        GridPane.setConstraints(name, 1, 0, 1, 2, HPos.LEFT, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS, new Insets(3, 0, 0, 0));

        setOnMouseClicked((e) -> {
            // The new entry goes in the group shown when the click happens.
            Groupe selected = grid.getSelected();

            if (editStage.isShowing()) {
                editStage.hide();
            }
            
            // A fresh FXML load per click gives a new controller, so no state carries over from
            // the previous edit.
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/com/garbezo/builders/window/EditEntreeWindow.fxml"));

            editStage.setTitle(TextData.getInstance().getText("EDIT_ENTREE"));
            try {
                editStage.setScene(new Scene(loader.load()));
            } catch (IOException ex) {
                Logger.getLogger(GroupeAnnuaireBox.class.getName()).log(Level.SEVERE, null, ex);
            }

            EditEntreeWindowController controller = loader.getController();
            
            // The entry starts empty and is only kept if the window is validated.
            Entree toCreate = new Entree("","","",selected);
            controller.initData(grid.createNewNode(toCreate), editStage.getScene().getWindow());

            // This replaces any earlier handler and removes itself, since the stage is shared with
            // the other Annuaire windows. The grid refreshes only after validation, and the flag is
            // reset for the next use; unvalidated, the group gives back the count that the new
            // entry's constructor took.
            editStage.setOnHidden((wevent) -> {
                editStage.setOnHidden(null);
                if (controller.isValidate()) {
                    grid.update();
                    controller.setValidate(false);
                } else if (selected != null) {
                    selected.sizeDecrement();
                }
            });

            editStage.setOnShown((wevent) -> {
                controller.resize();
            });

            editStage.show();
        });
    }
}
