/*
 * A row for one conference leg, built on EntreeNode, with a hang-up button. The button sends
 * RACCROCHE with the communication's id and hides the row. setCom replaces both the communication
 * and the displayed entree, then redraws.
 */
package com.garbezo.builders.components;

import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.connection.Action;
import com.garbezo.metier.Communication;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

public class CommunicationEntreeNode extends EntreeNode {

    private final Button raccrocheButton;
    private Communication com;

    public Communication getCom() {
        return com;
    }

    public void setCom(Communication newCom) {
        this.com = newCom;
        // The inherited entree must follow the communication so that update and setImage draw the
        // matching contact.
        this.entree = newCom.getEntree();
        update();
        setImage();
    }

    public CommunicationEntreeNode(Communication com) {
        super(com.getEntree());
        this.com = com;

        raccrocheButton = new Button();
        raccrocheButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_end_call"));
        raccrocheButton.setOnAction(event -> {
            // Uses the id of the Communication shown, the one given last to setCom.
            UIBuilder.getConnectionManager().sendAction(new Action(Action.TypeAction.RACCROCHE, this.com.getId()));
            this.setVisible(false);
            // Unmanaged, the row also gives up its layout space; it stays in
            // CommunicationConferenceBox's list until a later updateComs no longer lists its id.
            this.setManaged(false);
        });

        Tooltip raccrocheTooltip = new Tooltip(TextData.getInstance().getText("RACCROCHE_CONFERENCE_INFO"));
        Tooltip.install(raccrocheButton, raccrocheTooltip);

        setTooltip();
        // Column 2 spanning two rows, to the right of the entree content.
        GridPane.setConstraints(raccrocheButton, 2, 0, 1, 2);
        this.getChildren().add(raccrocheButton);
    }
}
