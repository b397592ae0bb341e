/*
 * Shows an entry as a card with a delete button in column 3 and an edit button in column 2, each
 * centred across two rows, and exposes both buttons so the owning grid can attach their actions or
 * hide the delete button.
 */
package com.garbezo.builders.components.annuaire;

import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.metier.Entree;
import com.garbezo.tools.SvgIconLoader;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class EntreeEditNode extends EntreeNode {

    /**
     * Both buttons are always created; whether delete is usable is left to the grid.
     */
    private final Button deleteButton;

    public Button getDeleteButton() {
        return deleteButton;
    }

    public Button getEditButton() {
        return editButton;
    }
    private final Button editButton;

    public EntreeEditNode(Entree entree) {
        super(entree);
        deleteButton = new Button();
        deleteButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_delete"));
        GridPane.setConstraints(deleteButton, 3, 0, 1, 2, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
        this.getChildren().add(deleteButton);
        editButton = new Button();
        editButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_edit"));
        GridPane.setConstraints(editButton, 2, 0, 1, 2, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
        this.getChildren().add(editButton);
    }

}
