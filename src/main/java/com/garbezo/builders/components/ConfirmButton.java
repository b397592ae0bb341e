/*
 * A delete-icon button that, when pressed, shows a window-modal confirmation dialog and records
 * whether OK was chosen, for callers to read through getConfirm.
 */
package com.garbezo.builders.components;

import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;
import javafx.stage.Window;

public class ConfirmButton extends Button {

    private Alert alert;
    boolean confirm;

    public ConfirmButton(String msg, Window owner) {
        setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_delete"));
        setOnAction((ActionEvent event) -> {

            // The dialog is built on the first press and reused afterwards, so its owner and
            // message stay the ones given to the constructor.
            if (alert == null) {
                alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle(TextData.getInstance().getText("WARNING_POPUP"));
                alert.initModality(Modality.WINDOW_MODAL);
                alert.initOwner(owner);
                alert.setHeaderText(msg);
            }

            // Reset before each showing so that any answer other than OK leaves false; showAndWait
            // blocks until the dialog closes.
            confirm = false;
            Optional<ButtonType> result = alert.showAndWait();
            if (result.get() == ButtonType.OK) {
                confirm = true;
            }
        });
    }

    public boolean getConfirm(){
        return confirm;
    }
}
