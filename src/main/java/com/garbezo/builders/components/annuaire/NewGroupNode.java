/*
 * Tile acting as the new-group button. Each click loads a fresh group-edit scene and hands its
 * controller an unsaved Groupe. When the window is validated and closes, that group is registered
 * in the annuaire and given a tile in the box; cancelling leaves nothing behind.
 */
package com.garbezo.builders.components.annuaire;

import com.garbezo.builders.AnnuaireBuilder;
import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.interfaces.GroupeNode;
import com.garbezo.builders.window.EditGroupWindowController;
import com.garbezo.cti.Cti;
import com.garbezo.metier.Groupe;
import com.garbezo.tools.TextData;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Cette classe représente le bouton d'ajour de groupe. 
 * NOTE : contient les actions du bouton
 */
class NewGroupNode extends GroupeNode {

    public NewGroupNode(Groupe groupe, GroupeAnnuaireBox groupeBox,Stage editStage) {
        super(groupe);
        name.setText(TextData.getInstance().getText("NEW_GROUPE_NAME"));

        setOnMouseClicked((e) -> {
            // Hidden first so the shared stage can take the new scene.
            if (editStage.isShowing()) {
                editStage.hide();
            }
            
            
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/com/garbezo/builders/window/EditGroupWindow.fxml"));

            editStage.setTitle(TextData.getInstance().getText("NEW_GROUPE_NAME"));
            try {
                editStage.setScene(new Scene(loader.load()));
            } catch (IOException ex) {
                Logger.getLogger(GroupeAnnuaireBox.class.getName()).log(Level.SEVERE, null, ex);
            }

            EditGroupWindowController controller = loader.getController();
            
            
            Groupe toCreate = new Groupe("");
           // This tile only feeds the controller. The box builds its own tile for the same Groupe
           // in addGroupe below.
           final GroupeAnnuaireNode toCreateNode = groupeBox.createNewNode(toCreate, editStage);

            // The entries listed are those of the group this button was built with, not those of
            // the group being created.
            controller.initData(toCreateNode, 
                    UIBuilder.getAnnuaire().getEntreesByGroup(groupe)
                    ,editStage.getScene().getWindow());
            controller.setNewGroup(true);

            // On validation, the group joins the annuaire before the box gets its tile. The
            // directory is then refreshed and the flag reset for the next use.
            editStage.setOnHiding((wevent) -> {
                if (controller.getValidate()) {
                    if(Cti.debug) System.out.println("adding groupe :" + toCreateNode.getGroupe().getName());
                    UIBuilder.getAnnuaire().addGroupe(toCreate);
                    groupeBox.addGroupe(toCreate);
                    AnnuaireBuilder.INSTANCE.update();
                    controller.setValidate(false);
                }
                
            });

            editStage.setOnShown((wevent) -> {
                controller.resize();
            });
            editStage.show();

        });

    }
}
