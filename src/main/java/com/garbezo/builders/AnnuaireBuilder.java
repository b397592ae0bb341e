/*
 * Builds the single directory tab. With a valid connection state, it fills the FXML grid with the
 * entry grid of one group, a group box in a second scroll pane, a search bar and a shared edit
 * window; otherwise it shows an error tab. The entry grid and the group box receive the same edit
 * stage, and they are refreshed together by update() and whenever the tab's selection state
 * changes.
 */
package com.garbezo.builders;

import com.garbezo.builders.components.FilterPane;
import com.garbezo.builders.components.annuaire.EntreeAnnuaireGrid;
import com.garbezo.builders.components.annuaire.GroupeAnnuaireBox;
import com.garbezo.cti.Cti;
import com.garbezo.metier.Annuaire;
import com.garbezo.metier.Groupe;
import com.garbezo.tools.SvgIconLoader;

import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public enum AnnuaireBuilder {
    INSTANCE;
    private Tab annuaireTab;
    private EntreeAnnuaireGrid entreeGrid;
    private GroupeAnnuaireBox groupePane;
    private FilterPane filterPane;
    private Stage editStage;

    public Tab getTab() {
        return annuaireTab;
    }

    public void update() {
        entreeGrid.update();
        groupePane.update();
    }

    public void initTab() {
        annuaireTab = UIBuilder.loadTabFromFXML("Annuaire");
        GridPane content = (GridPane)annuaireTab.getContent();
        Annuaire annuaire = UIBuilder.getAnnuaire();
        // Unlike the home tab, the selected group here is local and only seeds the entry grid.
        Groupe selected;
        //permet de tester la presence de groupe avant d'instancier 
        try {
            // An empty group list throws here, which triggers creation of the same three default
            // groups that the home tab uses.
            selected = annuaire.getGroupeList().get(0);
        }catch (IndexOutOfBoundsException e) {
            if(Cti.debug) System.out.println("AnnuaireBuilder : Pas de groupes présent dans l'annuaire, création des groupes par défault...");
            annuaire.addGroupe(new Groupe("Interne"));
            annuaire.addGroupe(new Groupe("Non Classés"));
            annuaire.addGroupe(new Groupe("Connus"));
            selected = annuaire.getGroupeList().get(0);
        }
        //créér la fenètre de création d'ntités
        editStage = new Stage (StageStyle.DECORATED);
        // Owned by the main window and kept to at least 550 by 450; the same stage is handed to
        // the entry grid and the group box.
        editStage.initOwner(Cti.getPrimaryStage());
        editStage.getIcons().add(SvgIconLoader.getInstance().getIcon());  
        editStage.setMinWidth(550);
        editStage.setMinHeight(450);
        entreeGrid = new EntreeAnnuaireGrid(annuaire.getEntreesByGroup(selected),editStage);
        //le scollpane se trouve en position 0,0 de la grille de base (UIBuilder.loadTabFromFXML("Annuaire"))
        ScrollPane scrollPane = (ScrollPane)UIBuilder.getNodeByColumnRowIndex(0, 0, content);
        scrollPane.setContent(entreeGrid);
        scrollPane.getStyleClass().add("transparent-pane");
        groupePane = new GroupeAnnuaireBox(annuaire.getGroupeList(), annuaire, entreeGrid,editStage);
        // The group box goes in the second scroll pane, at column 1, row 0 of the FXML grid.
        ScrollPane scrollPaneGroupes = (ScrollPane)UIBuilder.getNodeByColumnRowIndex(1, 0, content);
        scrollPaneGroupes.setContent(groupePane);
        scrollPaneGroupes.getStyleClass().add("transparent-pane");
        content.getChildren().add(groupePane);
        entreeGrid.update();
        // The handler runs on every change of the tab's selected state, so it fires both when the
        // tab is opened and when it is left.
        annuaireTab.setOnSelectionChanged(event ->{
            entreeGrid.update();
            groupePane.update();
        });
        //insère le barre de recherche
		filterPane = new FilterPane(entreeGrid);
		GridPane.setConstraints(filterPane, 0, 1);
		content.getChildren().add(filterPane);
    }

    AnnuaireBuilder() {
        // Same three-way choice as the home tab. On an error tab the grid, group box, filter and
        // edit stage stay null, so update and setFilter need the successful branch.
        if(UIBuilder.getConnectionManager().getEtat().getRetour().getCode()) {
            initTab();
        } else if(UIBuilder.getConnectionManager().getEtat().getRetour().getNoLoginInfo()) {
            annuaireTab = UIBuilder.loadTabFromFXML("AuthError");
        } else {
            annuaireTab = UIBuilder.loadTabFromFXML("NoConnection");
        }
    }

    void setFilter(String filter) {
		filterPane.setFilter(filter);		
	}

}
