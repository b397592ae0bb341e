/*
 * Builds the call-log tab around a Journal. The constructor lays out the call grid, the call-type
 * box and a search bar, then adds the calls passed in to the journal and refreshes both views.
 * Later batches of calls go through the same update path.
 */
package com.garbezo.builders;

import com.garbezo.builders.components.AppelGrid;
import com.garbezo.builders.components.AppelTypeBox;
import com.garbezo.builders.components.FilterPane;
import com.garbezo.metier.Appel;
import com.garbezo.metier.Journal;

import java.util.ArrayList;

import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.layout.GridPane;

public class JournalBuilder {
    private Tab journalTab;
    private AppelGrid entreeGrid;
    private AppelTypeBox typePane;
    private FilterPane filterPane;
    private Journal journal;

    public Tab getTab() {
        return journalTab;
    }

    /**
     * Each call is added to the journal before a single refresh; an empty list only refreshes, and
     * a null list throws. Both update methods are final, so the constructor's call cannot reach a
     * subclass override.
     */
    public final void update (ArrayList<Appel>appelsWebService) {
        for(Appel tmp : appelsWebService) {
            journal.addAppel(tmp);
        }
        update();
    }

    public final void update () {
        entreeGrid.update();
        typePane.update();
    }

    //contructeur
    public JournalBuilder(Journal journal,ArrayList<Appel> appelsWebService){
        journalTab = UIBuilder.loadTabFromFXML("Journal");
        GridPane content = (GridPane) journalTab.getContent();
        this.journal = journal;
        ScrollPane scrollPane = (ScrollPane)UIBuilder.getNodeByColumnRowIndex(0, 0, content);
        entreeGrid = new AppelGrid(journal,this);
        scrollPane.setContent(entreeGrid);
        scrollPane.getStyleClass().add("transparent-pane");
        typePane = new AppelTypeBox(journal,entreeGrid);
        content.getChildren().add(typePane);
        filterPane =  new FilterPane(entreeGrid);
        GridPane.setConstraints(filterPane, 0, 1);
        content.getChildren().add(filterPane);
        // Runs last because it refreshes the grid and type box created above.
        update(appelsWebService);
    }

    void purge() {
        System.err.println("purge Journal");
        // Only the journal is cleared; the grid and type box are not refreshed here.
        journal.purge();
    }

    public void setFilter(String filter) {
        filterPane.setFilter(filter);
    }
}
