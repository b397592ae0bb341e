/*
 * Displays one directory entry as a tile: an icon spanning two rows in column 0, and the display
 * name above the phone number in column 1. The constructor builds the three children, fills the
 * text and background through update, and loads the icon through setImage. A grid that reuses the
 * node for another entry calls setEntree, then setTooltip and setImage, and calls update every
 * time.
 */
package com.garbezo.builders.interfaces;

import com.garbezo.builders.Parametres;
import com.garbezo.builders.UIBuilder;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Groupe;
import com.garbezo.metier.NumeroTelephone;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.text.Text;

public class EntreeNode extends GridPane {

    protected Entree entree;

    protected Text name;
    protected Text number;
    protected ImageView icon;

    public Entree getEntree() {
        return entree;
    }

    public void setEntree(Entree entree) {
        this.entree = entree;
    }

    /**
     * Scales the icon to 24 by 24 without keeping the aspect ratio. If the URI is rejected, the
     * error is printed and the previous image stays. An entry without an icon clears the image.
     */
    public final void setImage() {
        if (entree.getIcon() != null) {
            try {
                Image img = new Image(entree.getIcon().toURI().toString(), 24.0, 24.0, false, true);
                icon.setImage(img);
            } catch (IllegalArgumentException e) {
                System.err.println("Could not load image.");
            }
        } else {
            icon.setImage(null);
        }

    }

    public final void update() {
        // The global setting decides whether the surname or the name is shown.
        if (Parametres.INSTANCE.isDisplaySurname()) {
            update(entree.getSurname(), entree.getNumber());
        } else {
            update(entree.getName(), entree.getNumber());
        }
        setColor();
    }

    /**
     * Text of 15 or more characters is cut to 12 plus "...", so "Service comptable" becomes
     * "Service comp...". With prefix "33", the number is shown as "0" plus the national part, so
     * "612345678" becomes "0612345678".
     */
    public final void update(String name, NumeroTelephone number) {
        int maxchar = 15;
        if (name.length() >= maxchar && !name.isEmpty()) {
            name = name.substring(0, maxchar - 3) + "...";
        }
        String displayNumber;
        if ("33".equals(number.getPrefix())) {
            displayNumber = "0" + number.getNumber();
        } else {
            displayNumber = number.getFullNumber();

        }
        if (displayNumber.length() >= maxchar) {
            displayNumber = displayNumber.substring(0, (maxchar - 3)) + "...";
        }

        this.number.setText(displayNumber);
        this.name.setText(name);
    }

    /**
     * The entry's own color wins. Otherwise each group paints its color in turn. The loop stops at
     * the first group named "Non classés", "Connus" or "Interne", or at once when the number
     * matches the alias with or without a leading 0. If neither happens, the last group's color
     * remains. Slot 0 of the style classes holds the class added by the constructor and is
     * switched between "entree-node" and "poste-node". With no color and no groups, the previous
     * style stays.
     */
    protected void setColor() {
        if(!entree.getColor().isEmpty()) {
            this.setStyle("-fx-background-color: linear-gradient(to bottom, " + entree.getColor() + ", white);");
        } else if (entree.getGroupes().size() > 0) {
            for (Groupe groupe : entree.getGroupes()) {
                this.setStyle("-fx-background-color: linear-gradient(to bottom, " + groupe.getColor() + ", white);");

                if (!entree.getNumber().equals(Parametres.INSTANCE.getAlias()) && !entree.getNumber().equals("0" + Parametres.INSTANCE.getAlias())) {
                    getStyleClass().set(0, "entree-node");

                    if (groupe.getName().equals("Non classés")
                            || groupe.getName().equals("Connus")
                            || groupe.getName().equals("Interne")) {
                        return;
                    }

                } else {
                    getStyleClass().set(0, "poste-node");
                    return;
                }

            }
        }
    }

    public EntreeNode(Entree entree) {
        this.entree = entree;

        this.setGridLinesVisible(UIBuilder.gridLine);
        this.setAlignment(Pos.CENTER);
        this.setMinSize(130, 50);
        this.setPrefSize(140, 50);
        this.setMaxSize(200, 50);
        this.setHgap(3);
        this.setPadding(new Insets(5, 0, 5, 5));

        name = new Text();
        GridPane.setConstraints(name, 1, 0, 1, 1, HPos.LEFT, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS, new Insets(0, 0, 3, 0));

        number = new Text();
        number.setMouseTransparent(true);
        icon = new ImageView();

        GridPane.setConstraints(number, 1, 1, 1, 1, HPos.LEFT, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS, new Insets(3, 0, 0, 0));

        GridPane.setConstraints(icon, 0, 0, 1, 2, HPos.LEFT, VPos.CENTER, Priority.NEVER, Priority.NEVER);

        getChildren().addAll(name, number, icon);
        getStyleClass().add("entree-node");

        update();

        setImage();

    }

    /**
     * The name line is added only when the name is not empty; the surname always follows.
     */
    public void setTooltip() {
        String text = "";
        if (!entree.getName().isEmpty()) {
            text += entree.getName() + "\n";
        }
        text += entree.getSurname();
        setTooltip(text);
    }

    public void setTooltip(final String text) {
        // A Tooltip stored under this key is retitled; otherwise a new one is created and
        // installed.
        Tooltip t = (Tooltip) getProperties().get(AccessibleRole.TOOLTIP);

        if (t == null) {
            t = new Tooltip(text);
            Tooltip.install(this, t);
        } else {
            t.setText(text);
        }
    }

}
