package com.garbezo.builders.components.annuaire;

import com.garbezo.builders.interfaces.GroupeNode;
import com.garbezo.metier.Groupe;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * NodeGraphique d'un groupe représenté dans la colonne de droite de la fenêtre
 * d'édition d'une entrée. Utilisé pour sélectionner les groupes associée à
 * l'entrée éditée.
 */
public class GroupeEditNode extends GroupeNode {

    CheckBox selected;
    

    @Override
    public boolean isSelected() {
        return selected.isSelected();
    }

    public GroupeEditNode(Groupe groupe, boolean select) {
        super(groupe);
        selected = new CheckBox();

        selected.setSelected(select);
        // The box is locked when the user could not change it: unchecked without CAN_ADD, or
        // checked without CAN_REMOVE.
        if (!groupe.hasPermission(Groupe.Permission.CAN_ADD) && !select || !groupe.hasPermission(Groupe.Permission.CAN_REMOVE) && select) {
            selected.setDisable(true);
        }

        GridPane.setConstraints(selected, 1, 0, 1, 2, HPos.CENTER, VPos.CENTER, Priority.NEVER, Priority.NEVER);
        getChildren().add(selected);
    }
}
