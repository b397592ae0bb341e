/*
 * Lays out directory entries as cards in a grid whose column count follows the available width,
 * optionally preceded by a card for creating an entry. updateDisplay rebuilds every child from the
 * selected group's entries, or from the whole directory when displayAll is set, after filtering
 * and sorting them, then calls updateConstraints to size the columns and place each card.
 * setSelected must run before a rebuild, since it fixes the offset that shifts every card by one
 * cell. Cards of entries outside the "Interne" group can be dragged, and a completed move removes
 * the card and refreshes the grid.
 */
package com.garbezo.builders.components.annuaire;

import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.interfaces.EntreeGrid;
import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.builders.interfaces.Filterable;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Filtre;
import com.garbezo.metier.Groupe;

import java.util.ArrayList;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class EntreeAnnuaireGrid extends EntreeGrid implements Filterable {

    /**
     * Card built once in the constructor and reattached at cell (0, 0) on each rebuild while
     * offset is 1.
     */
    private NewEntreeNode newEntree;
    private boolean displayAll;
    Stage editStage;
    /**
     * Number of leading cells reserved before the first entry card: 1 when the selected group
     * grants CAN_ADD, else 0.
     */
    private int offset = 0;

    public boolean isDisplayAll() {
        return displayAll;
    }

    public void setDisplayAll(boolean displayAll) {
        this.displayAll = displayAll;
    }

    /**
     * Expects a non-null group, since its permissions are read immediately; the new offset only
     * takes effect on the next rebuild.
     */
    @Override
    public void setSelected(Groupe selected) {
        this.selected = selected;
        // The first cell is reserved for the "new entry" node when adding is allowed
        if (this.selected.hasPermission(Groupe.Permission.CAN_ADD)) {
            offset = 1;
        } else {
            offset = 0;
        }
    }

    /**
     * Transparent fill so drag images taken with snapshot show only the card.
     */
    private final SnapshotParameters parameters = new SnapshotParameters();

    public EntreeAnnuaireGrid(ArrayList<Entree> entrees, Stage editStage) {
        super(entrees);
        parameters.setFill(Color.TRANSPARENT);
        this.setGridLinesVisible(UIBuilder.gridLine);
        this.displayAll = false;
        this.editStage = editStage;
        Groupe newEntreeGroupe = new Groupe("");
        newEntree = new NewEntreeNode(new Entree("", "", "", newEntreeGroupe), this, editStage);
    }

    @Override
    protected EntreeNode createNewNode(Entree entree) {
        EntreeAnnuaireNode node;
        // A null group makes the node skip its remove button, as entries shown from the whole
        // directory are not tied to one group.
        if (displayAll) {
            node = new EntreeAnnuaireNode(entree, null, editStage);
        } else {
            node = new EntreeAnnuaireNode(entree, this.selected, editStage);
        }
        node.setHandlers(editStage);
        node.setTooltip();
        return node;
    }

    @Override
    protected void setHandlers(EntreeNode node) {
        if (!node.getEntree().isInGroup("Interne")) {
            node.setCursor(Cursor.CLOSED_HAND);
            node.setOnDragDetected((MouseEvent event) -> {
                Dragboard db = node.startDragAndDrop(TransferMode.ANY);
                ClipboardContent content = new ClipboardContent();
                WritableImage img = node.snapshot(parameters, null);
                db.setDragView(img);
                content.putString("ContactMove");
                db.setContent(content);
                event.consume();
            });
            node.setOnDragDone((DragEvent event) -> {
                // Only a completed MOVE removes the card; copies or cancelled drags leave it in
                // place.
                if (event.getTransferMode() == TransferMode.MOVE) {
                    removeEntreeNode(node);
                    this.update();
                }
            });
        }
    }

    @Override
    protected void updateDisplay(ArrayList<Entree> entrees) {
        this.getChildren().clear();
        // In displayAll mode the argument is ignored and the whole directory is used instead.
        if (displayAll) {
            entrees = filterEntree(UIBuilder.getAnnuaire().getEntrees());
        } else {
            entrees = filterEntree(entrees);
        }
        sortEntrees(entrees);
        size = entrees.size();
        for (int i = 0; i < size; i++) {
            EntreeNode tmp = this.createNewNode(entrees.get(i));
            // Cells are numbered row by row starting at offset: with offset 1 and 4 columns, entry
            // 3 lands at (4 % 4, 4 / 4), column 0, row 1.
            GridPane.setConstraints(tmp, ((i + offset) % columnsize), ((i + offset) / columnsize), 1, 1, HPos.LEFT, VPos.TOP, Priority.ALWAYS, Priority.NEVER);
            this.setHandlers(tmp);
            this.getChildren().add(tmp);
        }
        // The creation card is added after all entry cards so children 0 to size - 1 stay entry
        // nodes, which updateConstraints relies on when it casts them.
        if (offset > 0) {
            GridPane.setConstraints(newEntree, 0, 0, 1, 1, HPos.LEFT, VPos.TOP, Priority.ALWAYS, Priority.NEVER);
            this.getChildren().add(newEntree);
        }
        this.updateConstraints();
    }

    /**
     * Repositions the first size children with the new column count, replacing the LEFT alignment
     * set in updateDisplay with CENTER.
     */
    @Override
    protected void updateConstraints() {
        // One column per 140 px of width, and at least one, so a width of 600 gives 4 columns,
        // each growing between 0 and 300 px.
        columnsize = Math.max(1, (int) (width / 140.));
        // One shared constraint object is added for every column: 150 px preferred, between 0 and
        // 300 px.
        ColumnConstraints colConstraints = new ColumnConstraints(0, 150, 300, Priority.ALWAYS, HPos.CENTER, true);
        this.getColumnConstraints().clear();
        for (int i = 0; i < columnsize; i++) {
            getColumnConstraints().add(colConstraints);
        }
        for (int i = 0; i < size; i++) {
            EntreeNode tmp = (EntreeNode) this.getChildren().get(i);
            GridPane.setConstraints(tmp, ((i + offset) % columnsize), ((i + offset) / columnsize), 1, 1, HPos.CENTER, VPos.TOP, Priority.ALWAYS, Priority.NEVER);
        }
    }

    /**
     * Decrements size only when the node really was a child, keeping size equal to the number of
     * entry cards present.
     */
    public void removeEntreeNode(EntreeNode entree) {
        if (this.getChildren().contains(entree)) {
            this.getChildren().remove(entree);
            size--;
        }
    }

    /**
     * Keeps the filter for later rebuilds and redraws from the selected group's entries.
     */
    @Override
    public void applyFilter(Filtre filtre) {
        this.filtre = filtre;
        this.updateDisplay(UIBuilder.getAnnuaire().getEntreesByGroup(selected));
    }
}
