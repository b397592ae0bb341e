/*
 * A tile that shows one group's name on a gradient background running from the group's color to
 * white. The constructor parses the group color, falling back to UIBuilder.baseColor when parsing
 * fails, and derives the selected color by darkening it twice. updateColors chooses the background
 * from the connection state and the selection flag, and setSelected stores the flag and repaints.
 */
package com.garbezo.builders.interfaces;

import com.garbezo.builders.UIBuilder;
import com.garbezo.metier.Groupe;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

public class GroupeNode extends GridPane {

    protected Groupe groupe;

    protected Text name;

    protected Color color;
    protected Color selectedColor;
    
    private boolean selected = false;
    
    public boolean isSelected() {
        return selected;
    }
    
    public Groupe getGroupe() {
        return groupe;
    }

    public void updateColors() {
        // The gradient is used only when the connection state reports a true code and an empty
        // renvoi. Otherwise the tile is a flat renvoiColor background whether or not it is
        // selected.
        if (UIBuilder.getConnectionManager().getEtat().getRetour().getCode() && UIBuilder.getConnectionManager().getEtat().getSituation().getRenvoi().isEmpty()) {
            if(selected) {
                // Color.toString gives "0x" followed by eight hex digits for RGBA, so dropping two
                // characters turns red "0xff0000ff" into "#ff0000ff".
                this.setStyle("-fx-background-color: linear-gradient(to bottom, #" + selectedColor.toString().substring(2) + ", white);");
            } else {
        	this.setStyle("-fx-background-color: linear-gradient(to bottom, #" + color.toString().substring(2) + ", white);");
            }
        } else {
            this.setStyle("-fx-background-color: " + UIBuilder.renvoiColor + ";");
        }
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateColors();
    }

    public GroupeNode(Groupe groupe) {
        this.groupe = groupe;

        this.setAlignment(Pos.CENTER);
        this.setMinSize(130, 50);
        this.setPrefSize(130, 50);
        this.setMaxSize(200, 50);
        this.setPadding(new Insets(10));

        name = new Text(groupe.getName());
        name.setMouseTransparent(true);
        GridPane.setConstraints(name, 0, 0, 1, 1, HPos.LEFT, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS, new Insets(0, 0, 3, 0));

        getChildren().add(name);
        getStyleClass().add("entree-node");

        try {
            this.color = Color.web(groupe.getColor());
        } catch (IllegalArgumentException e) {
            System.err.println("Impossible de charger la couleur sélectionnée, utilisation de la couleur par défaut.");
            this.color = Color.web(UIBuilder.baseColor);
        }
       
        this.selectedColor = this.color.darker().darker();
        // The first paint is always the unselected gradient and ignores the connection state until
        // updateColors is called.
        this.setStyle("-fx-background-color: linear-gradient(to bottom, #" + this.color.toString().substring(2) + ", white);");
    }


}
