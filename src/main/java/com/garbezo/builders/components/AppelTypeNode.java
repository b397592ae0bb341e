/*
 * A grid tile for one call type that shows the type's icon, a count label and a delete button, or,
 * when the type is null, only a "display all" label. The constructor builds the children and then
 * sets the two background colors. setSize rewrites the label from TextData keys. setSelectedColor
 * switches the background gradient between the light base color and a darker variant.
 */
package com.garbezo.builders.components;

import com.garbezo.builders.UIBuilder;
import com.garbezo.metier.Appel;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;
import javafx.scene.text.Text;

public class AppelTypeNode extends GridPane {
    private Appel.TypeAppel type;
    private int size;
    private Button action;
    private Color color;
    private Color selectedColor;
    String name;
    Text nameLabel;

    public void setSelectedColor(boolean selected) {
      // Color.toString gives "0x" followed by eight hex digits (RGBA), so substring(2) leaves a
      // value CSS accepts after "#". Both colors are assigned at the end of the constructor, so
      // this must not be called before construction finishes.
      if(selected)
        this.setStyle("-fx-background-color: linear-gradient(to bottom, #" + selectedColor.toString().substring(2) + ", white);");
      else
          this.setStyle("-fx-background-color: linear-gradient(to bottom, #" + color.toString().substring(2) + ", white);");
    }

    public void setType(Appel.TypeAppel type) {
        this.type = type;
    }

    public Appel.TypeAppel getType() {
        return type;
    }

    public final void setSize(int size) {
        this.size = size;
        // A null type marks the "all" tile, whose name stays null, so the per-type keys below
        // cannot be built.
        if(type == null) {
            nameLabel.setText(TextData.getInstance().getText("DISPLAY_ALL"));
        }
        else {
            // Counts of 0 and 1 take the singular key and 2 or more the plural one; for example,
            // size 3 gives "3 " followed by the text of JOURNAL_TYPE_<name>_PLUR.
            if (this.size <= 1) {
                nameLabel.setText(size + " " + TextData.getInstance().getText("JOURNAL_TYPE_" + name + "_SING"));
            } else {
                nameLabel.setText(size + " " + TextData.getInstance().getText("JOURNAL_TYPE_" + name + "_PLUR"));
            }
        }
    }

    public int getSize() {
        return size;
    }

    public Button getActionButton() {
        // Returns null for the "all" tile, because the button is only created when type is
        // non-null.
        return action;
    }

    public AppelTypeNode(Appel.TypeAppel type, int size) {
        this.type = type;
        this.size = size;
        if(type != null)
            this.name = type.name().toUpperCase();

        this.setAlignment(Pos.CENTER);

        this.setMinSize(200, 50);
        this.setPrefSize(200, 50);
        this.setMaxSize(300, 50);
        this.setPadding(new Insets(10, 10, 10, 10));

        this.getStyleClass().add("entree-node");


        if(type != null) {
            // The key uses the enum's string form, which is not necessarily the upper-cased name
            // kept in the name field.
            SVGPath typeIcon = SvgIconLoader.getInstance().getIcon("icon_appel_" + type);
            GridPane.setConstraints(typeIcon, 0, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
            this.getChildren().add(typeIcon);
        }

        // nameLabel must exist before setSize runs, since setSize writes into it.
        nameLabel = new Text();
        setSize(size);

        nameLabel.setMouseTransparent(true);
        GridPane.setConstraints(nameLabel, 1, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
        this.getChildren().add(nameLabel);


        if(type != null){
            action = new Button();
            action.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_delete"));
            // Column 2 never grows, so the icon and label columns absorb extra width.
            GridPane.setConstraints(action, 2, 0, 1, 1, HPos.RIGHT, VPos.CENTER, Priority.NEVER, Priority.NEVER);
            this.getChildren().add(action);
        }

        color = Color.web(UIBuilder.baseColorLighter);
        // The selected color is two darker() steps from the base color.
        selectedColor = color.darker().darker();

        this.getStyleClass().add("appel-type-node");


    }
}
