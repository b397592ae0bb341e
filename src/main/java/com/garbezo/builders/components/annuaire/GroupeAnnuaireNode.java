/*
 * Tile for one group: the name from the parent class, the number of entries under it, and an edit
 * button on its right. Each tile loads its own group-edit scene and controller once in the
 * constructor, and the button reuses them on the shared edit stage. update() re-reads the name,
 * size and colour from the Groupe. With a null stage, the button is hidden and gets no handler.
 */
package com.garbezo.builders.components.annuaire;

import com.garbezo.builders.AnnuaireBuilder;
import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.interfaces.GroupeNode;
import com.garbezo.builders.window.EditGroupWindowController;
import com.garbezo.metier.Groupe;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * NodeGraphique d'un groupe afficher dans l'onglet "annuaire"
 */
public class GroupeAnnuaireNode extends GroupeNode {

    Text nbEntrees;
    Button action;
    Stage editStage;
    private Scene scene;
    EditGroupWindowController controller;

    public Button getActionButton() {
        return action;
    }

    public void updateSize(int size) {
        // Zero and one take the singular label: 0 and 1 give the singular, 2 gives the plural.
        if (size <= 1) {
            nbEntrees.setText(size + " " + TextData.getInstance().getText("GROUPE_SIZE_SING"));
        } else {
            nbEntrees.setText(size + " " + TextData.getInstance().getText("GROUPE_SIZE_PLUR"));
        }
    }

    public void update() {
        name.setText(groupe.getName());

        int size = groupe.getSize();

        updateSize(size);

        try {
            // A colour string that cannot be parsed falls back to UIBuilder.baseColor. The
            // selected colour is then two steps darker.
            color = Color.web(groupe.getColor());
        } catch (IllegalArgumentException ex) {
            System.err.println("Impossible de charger la couleur sélectionnée, utilisation de la couleur par défaut.");
            color = Color.web(UIBuilder.baseColor);
        }

        selectedColor = color.darker().darker();

        updateColors();
    }

    private void setHandlers() {
        action.setOnAction((e) -> {
            // The stage is hidden first so that, being shared with other windows, it can take this
            // tile's scene.
            if (editStage.isShowing()) {
                editStage.hide();
            }

            editStage.setTitle(TextData.getInstance().getText("EDIT_GROUPE"));
            editStage.setScene(scene);
            controller.initData(this, UIBuilder.getAnnuaire().getEntreesByGroup(groupe), editStage.getScene().getWindow());

            // Set on every click, replacing handlers an earlier window left on the shared stage.
            // Only a validated edit refreshes the whole directory, and the flag is reset so the
            // next opening starts unvalidated.
            editStage.setOnHiding((wevent) -> {
                if (controller.getValidate()) {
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

    public GroupeAnnuaireNode(Groupe groupe, Stage editStage) {
        super(groupe);

        // Placeholder text until update() or updateSize() writes the localised label.
        nbEntrees = new Text(groupe.getSize() + " Entrées");
        // Lets clicks pass through the count to the tile itself.
        nbEntrees.setMouseTransparent(true);
        this.editStage = editStage;
        
        // Loaded once per tile, so each tile keeps its own controller between openings.
        FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/com/garbezo/builders/window/EditGroupWindow.fxml"));

        try {
            scene = new Scene(loader.load());
        } catch (IOException ex) {
            Logger.getLogger(GroupeAnnuaireNode.class.getName()).log(Level.SEVERE, null, ex);
        }

        controller = loader.getController();

        GridPane.setConstraints(nbEntrees, 0, 1, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS, new Insets(3, 0, 0, 0));

        action = new Button();
        GridPane.setConstraints(action, 1, 0, 1, 2, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
        getChildren().add(action);

        // A null stage, as for the show-all tile, leaves the button invisible and without an
        // action.
        if (editStage != null) {
            action.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_edit"));

            setHandlers();
        } else {
            action.setVisible(false);
        } 

        getChildren().add(nbEntrees);
    }
}
