/*
 * Shows one communication on hold: a header, its duration, an entry node holding the hang-up and
 * resume buttons, and a transfer button. The pane starts hidden and unmanaged. update() shows it
 * when a communication with a new id arrives, while hide() or update(null) removes it. The entry
 * node and its two buttons are created on the first shown communication and reused after that,
 * with only the entry swapped. The button handlers read currentAttente and the connection
 * manager's current communication at click time, then send RACCROCHE, BASCULE, REPREND or JONCTION
 * actions.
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

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.text.Text;

/**
 * Panneau appel en attente.
 */
public class AppelAttentePane extends GridPane {

    private Text header;
    private Text entreeName;
    private Text entreeNumber;
    private Text duration;
    private Button raccrocheButton;
    private Button reprendButton;
    private Button transfertButton;
    private EntreeNode entree;
    /**
     * Held communication on display. It is null until the first non-null update and becomes null
     * again after update(null). The hang-up and resume buttons only join the pane once update has
     * set it.
     */
    private Communication currentAttente = null;
    private boolean end = true;
    private final ConnectionManager connectionManager;

    public AppelAttentePane(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
        setGridLinesVisible(UIBuilder.gridLine);
        setAlignment(Pos.TOP_LEFT);
        setVgap(10);
        setHgap(5);

        // column constraints
        ColumnConstraints column1 = new ColumnConstraints(100, 100, Double.MAX_VALUE);
        column1.setHgrow(Priority.ALWAYS);

        ColumnConstraints column2 = new ColumnConstraints(50);

        getColumnConstraints().addAll(column1, column2);

        header = new Text(TextData.getInstance().getText("APPEL_ATTENTE"));
        header.getStyleClass().add("label-text");
        header.setTranslateX(10);
        duration = new Text(); // "Durée : 00:00"
        duration.getStyleClass().add("label-text");
        GridPane.setConstraints(header, 0, 0);
        GridPane.setConstraints(duration, 1, 0);

        // bouton end call
        raccrocheButton = new Button();
        raccrocheButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_end_call", 0.75d, 0.75d));
        raccrocheButton.setMinSize(0, 0);
        raccrocheButton.setPrefSize(24, 24);
        raccrocheButton.setMaxSize(24, 24);
        // Hangs up the held communication by its id and hides the pane at once, without waiting
        // for the next update.
        raccrocheButton.setOnAction((event) -> {
            UIBuilder.getConnectionManager().sendAction(new Action(Action.TypeAction.RACCROCHE, currentAttente.getId()));

            // cache le panel
            setManaged(false);
            setVisible(false);
        });
        Tooltip raccrocheTooltip = new Tooltip(TextData.getInstance().getText("RACCROCHE_ATTENTE_INFO"));
        Tooltip.install(raccrocheButton, raccrocheTooltip);

        // bouton reprise
        reprendButton = new Button();
        reprendButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_call", 0.75d, 0.75d));
        reprendButton.setMinSize(0, 0);
        reprendButton.setPrefSize(24, 24);
        reprendButton.setMaxSize(24, 24);
        reprendButton.setOnAction((event) -> {
            // A held communication in SIGNAL state is resumed with a BASCULE action that carries
            // no id. Any other state is resumed through REPREND with the held id.
            if (currentAttente.getEtat() == Communication.EtatCommunication.SIGNAL) {
                // on est en mos, on bascule
                UIBuilder.getConnectionManager().sendAction(new Action(Action.TypeAction.BASCULE));
            } else {
                UIBuilder.getConnectionManager().sendAction(new Action(Action.TypeAction.REPREND, currentAttente.getId()));
            }
        });
        Tooltip reprendToolTip = new Tooltip(TextData.getInstance().getText("REPREND_INFO"));
        Tooltip.install(reprendButton, reprendToolTip);

        // bouton transfert
        transfertButton = new Button();
        transfertButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_forward"));
        transfertButton.setOnAction((event) -> {

            // The transfer defaults to a RACCROCHE without id. It becomes JONCTION only when the
            // current communication's entry is a Poste in OCCUPE state.
            Action transfertAction = new Action(Action.TypeAction.RACCROCHE);
            Entree comEntree = connectionManager.getEtat().getSituation().getCurrent().getEntree();
            System.out.println("entree Tocheck : " + comEntree);
            if (comEntree instanceof Poste) {
                if (((Poste) comEntree).getEtat() == Poste.EtatPoste.OCCUPE) {
                    transfertAction = new Action(Action.TypeAction.JONCTION);
                }
            }
            //FIXME: A vérif avec gestion de postes occupés...

            UIBuilder.getConnectionManager().sendAction(transfertAction);

            // cache le panel
            setManaged(false);
            setVisible(false);
        });
        setFillWidth(transfertButton, true);
        // Placed in row 2 but kept hidden until update finds a current communication in TRANSFERT
        // state.
        transfertButton.setVisible(false);
        GridPane.setConstraints(transfertButton, 0, 2, 1, 1);
        Tooltip transfertTooltip = new Tooltip(TextData.getInstance().getText("TRANSFERT_INFO"));
        Tooltip.install(transfertButton, transfertTooltip);

        getChildren().add(transfertButton);

        // on ne gère pas trop le display, c'est fait à l'update des données...
        setVisible(false);
        setManaged(false);

        getChildren().addAll(header, duration);
    }

    public void update(Communication com) {
        if (com != null) {
            // comprend le update de tout les elements de la GUI
            if (currentAttente == null ||
                    !com.getId().equals(currentAttente.getId())) {
                // changement de com
                makeEntree(com);
                setVisible(true);
                setManaged(true);
            }
            // Stored after the id comparison, so that comparison still sees the previous
            // communication.
            currentAttente = com;

            entree.update();
            duration.setText(com.getDuree());

            // tout ca pour voir le bouton de transfert
            reprendButton.setVisible(false);
            reprendButton.setManaged(false);
            transfertButton.setVisible(false);

            Communication currentCom = connectionManager.getEtat().getSituation().getCurrent();

            if (currentCom != null) {
                if (currentCom.getEtat() == Communication.EtatCommunication.TRANSFERT &&
                        connectionManager.getEtat().getSituation().getConferenceComs().size() <= 1) {
                    transfertButton.setVisible(true);
                }
                if (!currentAttente.isPrincipale()) {
                    reprendButton.setVisible(true);
                    reprendButton.setManaged(true);
                }
            }
        } else {
            // Clearing currentAttente makes the next non-null update count as a new call and show
            // the pane again. The entry node keeps the last entry.
            currentAttente = null;

            hide();

            // on laisse le dernier affiché pour que le transfert se passe bien..
        }
    }

    private void makeEntree(Communication com) {
        // The first call builds the node and spans it over two columns of row 1. It then adds the
        // hang-up and resume buttons inside the entry node rather than into this grid.
        if (entree == null) {
            entree = new EntreeNode(com.getEntree());
            entree.setStyle("-fx-background-color: " + UIBuilder.baseColorLighter + ";"); // meme couleur que l'état entrant, ca marche bien
            entree.setTooltip();
            entree.setTranslateX(10);
            GridPane.setConstraints(entree, 0, 1, 2, 1);
            GridPane.setFillWidth(entree, true);
            entree.setAlignment(Pos.CENTER);
            getChildren().add(entree);

            // FIXME: placement absolu là... aled...
            GridPane.setConstraints(raccrocheButton, 2, 0, 1, 2);
            entree.getChildren().add(raccrocheButton);

            GridPane.setConstraints(reprendButton, 3, 0, 1, 2);
            entree.getChildren().add(reprendButton);
        } else {
            // This is a reference comparison, so the entry and tooltip are replaced only when the
            // communication points to a different Entree object.
            if (entree.getEntree() != com.getEntree()) {
                // changement d'entrée
                entree.setEntree(com.getEntree());
                entree.setTooltip();
            }
        }
    }

    /**
     * Hides without clearing currentAttente, so a later update with the same id does not show the
     * pane again.
     */
    public void hide() {
        setVisible(false);
        setManaged(false);
    }
}
