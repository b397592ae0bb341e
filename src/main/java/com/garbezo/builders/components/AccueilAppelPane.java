/*
 * Builds a horizontal row with a label, a number field and a call button, and both the Enter key
 * in the field and the button run the same handler. The handler cleans the typed text, looks the
 * number up in the directory and adds an unknown number as a new entry in the "Connus" group. It
 * then sends a SAISIE action with the number. Only if that send returned true and no communication
 * is current does it show the entry as being prepared in the given communication pane.
 */
package com.garbezo.builders.components;

import com.garbezo.builders.UIBuilder;
import com.garbezo.connection.Action;
import com.garbezo.connection.ConnectionManager;
import com.garbezo.metier.Entree;
import com.garbezo.tools.SvgIconLoader;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

/**
 * Panneau de saisie d'un numéro à appeler.
 */
public class AccueilAppelPane extends HBox {

    Text callLabel;

    TextField numberField;

    Button callButton;

    /**
     * Removes every character except digits and '+', so " 06 12-34 " becomes "061234". Text made
     * only of other characters gives an empty string, which the handler treats as nothing to call.
     */
    private String filterNumber() {
        // virer tout caractère non num
        String tofilter = numberField.getText();

        tofilter = tofilter.replaceAll("[^0-9+]", "");
        return tofilter;
    }

    public AccueilAppelPane(ConnectionManager connectionManager, CurrentCommunicationPane comPane) {

        setAlignment(Pos.CENTER_LEFT);

        setSpacing(3);

        callLabel = new Text("Numéro");

        callLabel.getStyleClass().add("label-text");

        getChildren().add(callLabel);

        EventHandler<ActionEvent> onAction = ((event) -> {

            String toCall = filterNumber();

            if (!toCall.isEmpty()) {
                // on prepare la communication
                Entree prepEntree = UIBuilder.getAnnuaire().getEntreeByNumber(toCall);

                // A number not found in the directory gets a new entry built from the number. That
                // entry is put in the "Connus" group and added to the directory, so the
                // preparation pane has an entry to show.
                if (prepEntree == null) {
                    // c'est un numero non répertorié
                    prepEntree = new Entree("", toCall, "", null);
                    prepEntree.addToGroupe(connectionManager.getAnnuaire().getGroupeByName("Connus"));
                    connectionManager.getAnnuaire().addEntree(prepEntree);
                }

                // The send result gates the display: if the action was not sent, or a
                // communication is already current, the pane is left as it was.
                boolean ret = UIBuilder.getConnectionManager().sendAction(new Action(Action.TypeAction.SAISIE, toCall));
                // update si il n'y avait pas de com en cours
                if (ret && connectionManager.getEtat().getSituation().getCurrent() == null) {
                    comPane.setPreparation(prepEntree);
                }
            }
        });

        numberField = new TextField();
        numberField.setMinWidth(80);
        numberField.setMaxWidth(140);
        // Enter in the field and a click on the button share one handler, so both paths filter and
        // send the same way.
        numberField.setOnAction(onAction);
        getChildren().add(numberField);

        callButton = new Button();
        callButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_call"));
        callButton.setOnAction(onAction);
        getChildren().add(callButton);
    }


}
