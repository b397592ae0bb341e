/*
 * Lays out one journal call as a single grid row: type icon, read-only name, number and start-time
 * fields, then call and delete buttons, between two flexible margin columns. Column widths are
 * fixed except for the margins and the name column, which is capped at the widest listed name plus
 * 10. Rows built with the same width therefore line up. The buttons get no handlers here; the
 * owner reads them through their getters and wires them.
 */
package com.garbezo.builders.components;

import com.garbezo.builders.UIBuilder;
import com.garbezo.metier.Appel;
import com.garbezo.tools.SvgIconLoader;

import java.text.SimpleDateFormat;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.shape.SVGPath;

/**
 * Affiche un appel du journal
 */
public class AppelNode extends GridPane {

    private final Appel appel;
    private final Button callButton;
    private final Button deleteButton;

    public Appel getAppel() {
        return appel;
    }

    /**
     * Column order is margin, 30 px icon, name, 100 px number, 120 px start time, 30 px call, 30
     * px delete, margin. The same body5 and margin constraint objects are added more than once.
     */
    private void setColumnConstraints(double maxNameWidth) {

        ColumnConstraints margin = new ColumnConstraints(0, 20, Double.MAX_VALUE, Priority.SOMETIMES, HPos.LEFT, true);

        ColumnConstraints body1 = new ColumnConstraints(0, 120, maxNameWidth, Priority.SOMETIMES, HPos.LEFT, true);
        ColumnConstraints body2 = new ColumnConstraints(100, 100, 100, Priority.SOMETIMES, HPos.LEFT, true);
        ColumnConstraints body3 = new ColumnConstraints(120, 120, 120, Priority.SOMETIMES, HPos.LEFT, true);
        ColumnConstraints body4 = new ColumnConstraints(80, 80, 80, Priority.SOMETIMES, HPos.LEFT, true);
        ColumnConstraints body5 = new ColumnConstraints(30, 30, 30, Priority.SOMETIMES, HPos.LEFT, true);

        getColumnConstraints().add(margin);
        getColumnConstraints().add(body5);
        getColumnConstraints().add(body1);
        getColumnConstraints().add(body2);
        getColumnConstraints().add(body3);
        getColumnConstraints().add(body5);
        getColumnConstraints().add(body5);
        getColumnConstraints().add(margin);
    }

    public AppelNode(Appel appel, double maxNameWidth) {

        this.appel = appel;
        setPrefHeight(40);
        // Adds 10 px past the measured text: a widest name measured at 85 lets the name column
        // grow to 95. An empty measurement of -1 gives a cap of 9.
        setColumnConstraints(maxNameWidth + 10);
        setMaxHeight(Region.USE_PREF_SIZE);
        setPrefWidth(750);
        setGridLinesVisible(UIBuilder.gridLine);
        setHgap(5);
        getStyleClass().add("appel-node");

        AppelTextField name = new AppelTextField(appel.getName());

        AppelTextField number = new AppelTextField(appel.getNumber().getFullNumber());

        AppelTextField begin = new AppelTextField(appel.getCallBeginFormated());

        // format du temps en 00:00:00
        SimpleDateFormat timerFormat = new SimpleDateFormat("HH:mm:ss");

        // The icon is looked up by a name built from the call type's string form.
        SVGPath type = SvgIconLoader.getInstance().getIcon("icon_appel_" + appel.getType());

        callButton = new Button();
        callButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_call"));

        deleteButton = new Button();
        deleteButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_delete"));

        // Column indexes follow the order set in setColumnConstraints, with columns 0 and 7 left
        // empty as margins.
        GridPane.setConstraints(name, 2, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
        GridPane.setConstraints(number, 3, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
        GridPane.setConstraints(begin, 4, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.ALWAYS);
        GridPane.setConstraints(type, 1, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.SOMETIMES);
        GridPane.setConstraints(callButton, 5, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.SOMETIMES);
        GridPane.setConstraints(deleteButton, 6, 0, 1, 1, HPos.CENTER, VPos.CENTER, Priority.ALWAYS, Priority.SOMETIMES);

        getChildren().addAll(name, number, begin, type, callButton, deleteButton);
    }

    public Button getCallButton() {
        return callButton;
    }

    public Button getDeleteButton() {
        return deleteButton;
    }
}
