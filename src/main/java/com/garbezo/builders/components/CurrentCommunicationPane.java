/*
 * The panel for the ongoing communication: a header, a duration, an EntreeNode for the other
 * party, and hang-up, call-back, FV, conference and record buttons whose visibility follows the
 * communication's state. update is fed the current Communication or null and keeps the last one in
 * lastCom. It rebuilds only when the id or state changes, and after the call it switches to a
 * "last communication" view with call-back. setPreparation shows a locally made preparation
 * communication. Button handlers read the connection manager's situation and send Actions.
 */
package com.garbezo.builders.components;

import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.connection.Action;
import com.garbezo.connection.ConnectionManager;
import com.garbezo.metier.Communication;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Poste;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import java.util.Date;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Text;

public class CurrentCommunicationPane extends GridPane {

    private Text header;
    private Text duration;
    private Button raccrocheButton;
    private Button rappelButton;
    private Button fvButton;
    private boolean fvState;
    private Button recordButton;

    private EntreeNode entree;

    /**
     * Set by update on each rebuild; read by the hang-up and call-back handlers and by the
     * ended-call view.
     */
    private Communication lastCom = null;

    private boolean end = true;

    private Date prepBegin;
    private Tooltip fvToolTip;
    private boolean recordState;
    private Tooltip recordToolTip;
    private ConnectionManager connectionManager;
    private Button conferenceButton;

    public CurrentCommunicationPane(ConnectionManager connectionManager) {
        // Stays hidden until update or setPreparation has something to show.
        this.setVisible(false);

        this.connectionManager = connectionManager;

        this.setGridLinesVisible(UIBuilder.gridLine);
        this.setVgap(10);
        this.setHgap(5);

        // Column 0 has a minimum and preferred width of 100 and takes all extra width; column 1 is
        // fixed at 50 for the duration.
        ColumnConstraints column1 = new ColumnConstraints(100, 100, Double.MAX_VALUE);
        column1.setHgrow(Priority.ALWAYS);
        ColumnConstraints column2 = new ColumnConstraints(50);
        this.getColumnConstraints().addAll(column1, column2);

        header = new Text();
        header.getStyleClass().add("label-text");
        header.setTranslateX(10);

        duration = new Text();
        duration.getStyleClass().add("label-text");


        GridPane.setConstraints(header, 0, 0);
        GridPane.setFillWidth(header, true);

        GridPane.setConstraints(duration, 1, 0);
        GridPane.setFillWidth(duration, true);

        raccrocheButton = new Button();
        raccrocheButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_end_call"));
        raccrocheButton.setOnAction(event -> {
               // Three outcomes: a current leg that is not principal is dropped with JETTE; a
               // principal with no held calls, or one still in preparation, is hung up with a bare
               // RACCROCHE; otherwise RACCROCHE carries lastCom's id, so it relies on update
               // having set lastCom.
               if(!connectionManager.getEtat().getSituation().getCurrent().isPrincipale()) //si aménage
                   connectionManager.sendAction(new Action(Action.TypeAction.JETTE));
               else if (connectionManager.getEtat().getSituation().getGarde().isEmpty() || connectionManager.getEtat().getSituation().getCurrent().getEtat() == Communication.EtatCommunication.PREPARATION) //si raccroche seul
                   connectionManager.sendAction(new Action(Action.TypeAction.RACCROCHE));
               else //si conf
                   connectionManager.sendAction(new Action(Action.TypeAction.RACCROCHE, lastCom.getId()));

            // Hides the whole panel at once; the next update that brings a new communication or
            // state shows it again.
            this.setVisible(false);
        });
        // The hang-up and call-back buttons are not put into this grid here; makeEntree places
        // them inside the entree node, in its column 2.
        raccrocheButton.setVisible(false);

        Tooltip raccrocheTooltip = new Tooltip(TextData.getInstance().getText("RACCROCHE_CURRENT_INFO"));
        Tooltip.install(raccrocheButton, raccrocheTooltip);


        rappelButton = new Button();
        rappelButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_call"));
        rappelButton.setOnAction(event -> {
            // Dials the number of the entree shown. This button is only made visible by update's
            // ended-call branch, which has already created the entree node.
            connectionManager.sendAction(new Action(Action.TypeAction.SAISIE, entree.getEntree().getNumber().getNumber()));
            // With no current communication, a local preparation view for lastCom's entree is
            // shown right away.
            if(connectionManager.getEtat().getSituation().getCurrent() == null)
                setPreparation(lastCom.getEntree());
        });
        rappelButton.setVisible(false);

        Tooltip rappelTooltip = new Tooltip(TextData.getInstance().getText("RAPPEL_INFO"));
        Tooltip.install(rappelButton, rappelTooltip);


        fvButton = new Button("FV");

        // The initial tooltip reflects the FV state at construction time: on gives FV_INFO_OFF,
        // off gives FV_INFO_ON.
        fvState = connectionManager.getEtat().getSituation().isFrequenceVocale();

        if (fvState)
            fvToolTip = new Tooltip(TextData.getInstance().getText("FV_INFO_OFF"));
        else
            fvToolTip = new Tooltip(TextData.getInstance().getText("FV_INFO_ON"));

        fvButton.setOnAction(event -> {
            // The tooltip is set from the state read before the FV action is sent, to the text the
            // constructor would pick for the opposite state; for example, state on gives
            // FV_INFO_ON.
            fvState = connectionManager.getEtat().getSituation().isFrequenceVocale();
            if (fvState)
                fvToolTip.setText(TextData.getInstance().getText("FV_INFO_ON"));
            else
                fvToolTip.setText(TextData.getInstance().getText("FV_INFO_OFF"));
            connectionManager.sendAction(new Action(Action.TypeAction.FV));
        });
        fvButton.setVisible(false);
        Tooltip.install(fvButton, fvToolTip);

        conferenceButton = new Button();
        conferenceButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_conference"));
        conferenceButton.setOnAction(event -> {
            UIBuilder.getConnectionManager().sendAction(new Action(Action.TypeAction.RAMENE));
        });
        conferenceButton.setVisible(false);

        Tooltip conferenceTooltip = new Tooltip(TextData.getInstance().getText("CONFERENCE_INFO"));
        Tooltip.install(conferenceButton, conferenceTooltip);


        recordButton = new Button();
        recordButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_record"));

        recordState = connectionManager.getEtat().getSituation().isEnregistre();

        if (recordState)
            recordToolTip = new Tooltip(TextData.getInstance().getText("RECORD_INFO_OFF"));
        else
            recordToolTip = new Tooltip(TextData.getInstance().getText("RECORD_INFO_ON"));

        recordButton.setOnAction(event -> {
            // Same scheme as FV: the state is read before ENREGISTRE is sent, and the tooltip gets
            // the opposite state's text.
            recordState = connectionManager.getEtat().getSituation().isEnregistre();
            if (recordState)
                recordToolTip.setText(TextData.getInstance().getText("RECORD_INFO_ON"));
            else
                recordToolTip.setText(TextData.getInstance().getText("RECORD_INFO_OFF"));
            connectionManager.sendAction(new Action(Action.TypeAction.ENREGISTRE));
        });
        recordButton.setVisible(false);
        Tooltip.install(recordButton, recordToolTip);

        // Row 3, spanning both columns; row 0 holds the header and duration, and row 1 the entree
        // node.
        HBox buttonBox = new HBox(5, fvButton, conferenceButton, recordButton);
        GridPane.setConstraints(buttonBox, 0, 3, 2, 1);

        this.getChildren().addAll(header, duration, buttonBox);
    }


    public void update(Communication com, boolean fv, boolean record) {

        // Three cases: a non-null com refreshes the live view; null with a remembered lastCom
        // switches to the ended view; null with no lastCom changes nothing.
        if (com != null) {
            conferenceButton.setVisible(false);
            Communication principal = connectionManager.getEtat().getSituation().getPrincipal();
            // Conference is offered only while the principal is on hold and com's entree is either
            // not a Poste or a busy Poste. The rebuild block below hides it again, so it stays
            // visible only on updates where id and state are unchanged.
            if (principal != null && principal.getEtat() == Communication.EtatCommunication.EN_ATTENTE) {

                if (com.getEntree() instanceof Poste) {
                    if (((Poste) com.getEntree()).getEtat() == Poste.EtatPoste.OCCUPE)
                        conferenceButton.setVisible(true);
                } else
                    conferenceButton.setVisible(true);
            }

            // Header, entree and buttons are rebuilt only when the id or state differs from
            // lastCom; a repeat of the same id and state skips straight to the per-call refresh
            // below.
            if (lastCom == null || !com.getId().equals(lastCom.getId()) || !com.getEtat().equals(lastCom.getEtat())) {
                if (com.getEtat() == Communication.EtatCommunication.PREPARATION)
                    header.setText(TextData.getInstance().getText("COM_PREPARATION"));
                else {
                    // More than one conference communication switches the header to the conference
                    // wording.
                    if (connectionManager.getEtat().getSituation().getConferenceComs().size() > 1)
                        header.setText(TextData.getInstance().getText("COM_PRINCIPALE_CONFERENCE"));
                    else
                        header.setText(TextData.getInstance().getText("COM_CURRENT"));
                }

                makeEntree(com.getEntree());
                this.setVisible(true);

                if (com.getEtat() != Communication.EtatCommunication.PREPARATION) {
                    raccrocheButton.setVisible(true);
                    fvButton.setVisible(true);
                    recordButton.setVisible(true);
                } else {
                    raccrocheButton.setVisible(false);
                    fvButton.setVisible(false);
                    recordButton.setVisible(false);
                }

                rappelButton.setVisible(false);
                conferenceButton.setVisible(false);
                lastCom = com;
            }

            if (entree != null)
                entree.update();

            // The glow uses the looked-up color -ed-poste-glow from the stylesheet to mark the fv
            // and record flags passed in.
            if (fv)
                fvButton.setStyle("-fx-effect: dropshadow(gaussian, -ed-poste-glow, 15, 0, 0, 0);");
            else
                fvButton.setStyle("-fx-effect: none;");

            if (record)
                recordButton.setStyle("-fx-effect: dropshadow(gaussian, -ed-poste-glow, 15, 0, 0, 0);");
            else
                recordButton.setStyle("-fx-effect: none;");

            duration.setText(com.getDuree());

        } else if (lastCom != null) {
            // lastCom is kept rather than cleared, so every further null update redraws this ended
            // view.
            header.setText(TextData.getInstance().getText("COM_LAST"));

            makeEntree(lastCom.getEntree());

            // Marks the remembered object as terminated before the entree node is refreshed.
            lastCom.setEtat(Communication.EtatCommunication.TERMINE);
            entree.update();

            raccrocheButton.setVisible(false);
            conferenceButton.setVisible(false);
            rappelButton.setVisible(true);

            fvButton.setVisible(false);
            recordButton.setVisible(false);

            this.setVisible(true);
        }
    }

    public void setPreparation(Entree entree) {

        // Fixed id "prep_local" and duration "0"; lastCom is left untouched, so the next update
        // with a server communication rebuilds the view whenever its id or state differs from
        // lastCom.
        Communication preparation = new Communication(entree);
        preparation.setEtat(Communication.EtatCommunication.PREPARATION);
        preparation.setId("prep_local");
        preparation.setDuree("0");
        connectionManager.getEtat().getSituation().setPreparation(preparation);

        makeEntree(entree);

        this.entree.update();

        header.setText(TextData.getInstance().getText("COM_PREPARATION"));
        duration.setText("");
        raccrocheButton.setVisible(false);
        rappelButton.setVisible(false);
        fvButton.setVisible(false);
        recordButton.setVisible(false);

        prepBegin = new Date();

        this.setVisible(true);
    }

    /**
     * Creates the entree node once and reuses it. The first call also puts it in row 1 across both
     * columns and moves the hang-up and call-back buttons into it, at column 2 spanning two rows.
     */
    private void makeEntree(Entree comEntree) {
        if (entree == null) {
            entree = new EntreeNode(comEntree);

            entree.setStyle("-fx-background-color: " + UIBuilder.baseColorLighter + ";");
            entree.setTooltip();
            entree.setTranslateX(10);
            GridPane.setConstraints(entree, 0, 1, 2, 1);
            GridPane.setFillWidth(entree, true);
            entree.setAlignment(Pos.CENTER);
            this.getChildren().add(entree);

            GridPane.setConstraints(raccrocheButton, 2, 0, 1, 2);
            entree.getChildren().add(raccrocheButton);

            GridPane.setConstraints(rappelButton, 2, 0, 1, 2);
            entree.getChildren().add(rappelButton);

        } else if (entree.getEntree() != comEntree) {
            entree.setEntree(comEntree);
            entree.setTooltip();
        }
    }



}
