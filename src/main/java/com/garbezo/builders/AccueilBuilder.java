/*
 * Builds and holds the single home tab. When the connection state reports success, it fills the
 * FXML-loaded grid with a contact grid, a group menu, call panes, a forwarding warning, a filter
 * bar and a signal indicator; otherwise it shows an authentication-error or no-connection tab.
 * Other code then pushes state into the built panes through the update methods, and each one
 * delegates to the component that owns that area. The selected group is shared state: it is set at
 * build time and reset when that group is removed.
 */
package com.garbezo.builders;

import com.garbezo.builders.components.AccueilAppelPane;
import com.garbezo.builders.components.AppelAttentePane;
import com.garbezo.builders.components.CommunicationConferenceBox;
import com.garbezo.builders.components.CurrentCommunicationPane;
import com.garbezo.builders.components.EntreeAccueilGrid;
import com.garbezo.builders.components.FilterPane;
import com.garbezo.builders.components.GroupeAccueilMenu;
import com.garbezo.builders.components.SignalPane;
import com.garbezo.cti.Cti;
import com.garbezo.metier.Communication;
import com.garbezo.metier.Groupe;
import com.garbezo.tools.TextData;

import java.util.LinkedList;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Enum singleton, so the constructor runs once, on first use of INSTANCE, and the connection
 * manager and its state must already be available at that moment.
 */
public enum AccueilBuilder {
    INSTANCE;

    private Tab accueilTab;
    private EntreeAccueilGrid entreeGrid;
    private GroupeAccueilMenu groupeMenu;
    private CurrentCommunicationPane comPane;
    /**
     * Starts as the first group of the directory, and initTab creates default groups first if
     * there are none.
     */
    Groupe selected;
    private Button renvoiRepButton; 
    private AccueilAppelPane appelPane;
    private AppelAttentePane attentePane;
    private CommunicationConferenceBox conferenceBox;
    private Text renvoiRepText;  
    private FilterPane filterPane;
    private ScrollPane scrollPane;
    private SignalPane signalPane;

    public Groupe getSelected() {
        return selected;
    }

    public void setSelected(Groupe selected) {
        this.selected = selected;
    }

    public Tab getTab () {
        return accueilTab;
    }

    public void removeGroupe(Groupe groupe) {
        groupeMenu.removeGroupe(groupe);
        // The comparison is by identity, so only the very same Groupe object triggers the
        // fallback. The fallback takes whatever is first in the directory list, which must still
        // hold at least one group or get(0) throws.
        if(groupe == selected) selected = UIBuilder.getAnnuaire().getGroupeList().get(0);
    }

    public void addGroupe(Groupe groupe) {
        groupeMenu.addGroupe(groupe);
    }

    public void update() {
        // Like every update method here except updateSignal, this needs initTab to have run, since
        // only initTab creates the panes. The grid is given the current situation before it is
        // redrawn.
        entreeGrid.setCurrent(UIBuilder.getConnectionManager().getEtat().getSituation().getCurrent());
        entreeGrid.update();
        groupeMenu.update();
    }

    public void updateSignal(long latence) {
        // signalPane stays null when the constructor loaded an error tab, so latency updates are
        // then ignored rather than failing.
        if(signalPane != null) signalPane.update(latence);
    }

    public void updateRenvoiRep (String value) {
        // An empty value hides the warning, and any other value is shown after the localized
        // prefix. value must not be null, since isEmpty is called on it.
        if(!value.isEmpty()) {
            renvoiRepText.setText(TextData.getInstance().getText("RENVOI_REP_TEXT") + value);
            renvoiRepText.setVisible(true);
        } else {
            renvoiRepText.setVisible(false);
        }
    }

    public void updateCom(Communication com, boolean fv, boolean record) {
        comPane.update(com, fv, record);
    }

    public void updateAttente(Communication com) {
        attentePane.update(com);
    }

    public void updateConference(LinkedList<Communication> comList) {
        conferenceBox.updateComs(comList);
    };

    public void initTab() {
        accueilTab = UIBuilder.loadTabFromFXML("Accueil");
        // Assumes the FXML root is a GridPane with a ScrollPane at column 0, row 0; the casts
        // throw otherwise.
        GridPane content = (GridPane)accueilTab.getContent();
        content.setGridLinesVisible(UIBuilder.gridLine);
        //permet de tester la presence de groupe avant d'instancier 
        try {
            // An empty group list makes get(0) throw, which is the signal to create three default
            // groups and select the first group in the list.
            selected = UIBuilder.getAnnuaire().getGroupeList().get(0);
        } catch (IndexOutOfBoundsException e) {
            if(Cti.debug) System.out.println("AccueilBuilder : Pas de  groupes présent dans l'annuaire, création des groupes par défault...");
            UIBuilder.getAnnuaire().addGroupe(new Groupe("Interne"));
            UIBuilder.getAnnuaire().addGroupe(new Groupe("Non Classés"));
            UIBuilder.getAnnuaire().addGroupe(new Groupe("Connus"));
            selected = UIBuilder.getAnnuaire().getGroupeList().get(0);
        }
        VBox communicationBox = new VBox(5);
        communicationBox.setAlignment(Pos.TOP_CENTER);
        // Column 1, row 1, spanning two rows; it stacks the current call, waiting call and
        // conference panes in that order.
        GridPane.setConstraints(communicationBox, 1, 1, 1, 2);
        content.getChildren().add(communicationBox);
        // Created before the grid and the call pane because both take it as a constructor
        // argument.
        comPane = new CurrentCommunicationPane(UIBuilder.getConnectionManager());
        communicationBox.getChildren().add(comPane);
        // Seeded with the entries of the first group, which at this point is the same group as
        // selected.
        entreeGrid = new EntreeAccueilGrid(UIBuilder.getAnnuaire().getEntreesByGroup(UIBuilder.getAnnuaire().getGroupeList().get(0)),comPane);
        scrollPane = (ScrollPane)UIBuilder.getNodeByColumnRowIndex(0, 0, content);
        scrollPane.setContent(entreeGrid);
        scrollPane.getStyleClass().add("transparent-pane");
        // The selection is set before update so that the first redraw already runs with it.
        entreeGrid.setSelected(selected);
        entreeGrid.update();
        content.getChildren().add(entreeGrid);
        // Built after the grid, which it receives together with the full group list; the filter
        // pane below also depends on the grid existing.
        groupeMenu = new GroupeAccueilMenu(UIBuilder.getAnnuaire().getGroupeList(),entreeGrid);
        GridPane.setConstraints(groupeMenu, 1, 0, 1, 1, HPos.CENTER, VPos.TOP, Priority.NEVER, Priority.ALWAYS);
        content.getChildren().add(groupeMenu);
        appelPane = new AccueilAppelPane(UIBuilder.getConnectionManager(),comPane);
        GridPane.setConstraints(appelPane, 1, 4, 2, 1);
        content.getChildren().add(appelPane);
        attentePane = new AppelAttentePane(UIBuilder.getConnectionManager());
        communicationBox.getChildren().add(attentePane);
        conferenceBox = new CommunicationConferenceBox();
        communicationBox.getChildren().add(conferenceBox);
        renvoiRepText = new Text();
        renvoiRepText.getStyleClass().add("warning-repondeur");
        // Stays hidden until updateRenvoiRep receives a non-empty value.
        renvoiRepText.setVisible(false);
        GridPane.setConstraints(renvoiRepText, 0, 3, 1, 1, HPos.CENTER, VPos.CENTER);
        content.getChildren().add(renvoiRepText);
        filterPane = new FilterPane(entreeGrid);
        GridPane.setConstraints(filterPane, 0, 4);
        content.getChildren().add(filterPane);
        // Starts from the latency already held in the connection state, placed at column 2, row 0.
        signalPane = new SignalPane(UIBuilder.getConnectionManager().getEtat().getLatence());
        GridPane.setConstraints(signalPane, 2, 0);
        content.getChildren().add(signalPane);
    }

    AccueilBuilder() {
        // When the return code is true, the full tab is built. Otherwise only an error tab is
        // loaded, chosen by getNoLoginInfo(), and every pane field stays null.
        if(UIBuilder.getConnectionManager().getEtat().getRetour().getCode()) {
            initTab();
        } else if(UIBuilder.getConnectionManager().getEtat().getRetour().getNoLoginInfo()) {
            accueilTab = UIBuilder.loadTabFromFXML("AuthError");
        } else {
            accueilTab = UIBuilder.loadTabFromFXML("NoConnection");
        }
    }

    void hideAttente() {
        // hideAttente and setFilter are package-private delegates, and both need initTab to have
        // run.
        attentePane.hide();
    }

    void setFilter(String filter) {
        filterPane.setFilter(filter);
    }

}
