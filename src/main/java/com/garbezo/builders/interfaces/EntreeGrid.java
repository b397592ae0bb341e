/*
 * Shows directory entries as a grid of EntreeNode tiles, filled left to right and then top to
 * bottom. update picks either every entry in the directory or only the selected group's entries,
 * and updateDisplay then sorts them by name, filters them by the filtre text and matches them to
 * child nodes by position. Existing nodes are refreshed, surplus ones are removed and missing ones
 * come from the subclass's createNewNode and setHandlers. A width listener recomputes the column
 * count and moves every tile. setSelected must receive a group before update runs, because update
 * reads the selected group's name.
 */
package com.garbezo.builders.interfaces;

import com.garbezo.builders.UIBuilder;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Filtre;
import com.garbezo.metier.Groupe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.beans.value.ObservableValue;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public abstract class EntreeGrid extends GridPane {

    protected int rowsize = 4;
    protected int columnsize = 6;

    /**
     * Number of entries left after the last filter, which is also the child count that
     * updateConstraints walks.
     */
    protected int size;

    /**
     * Last known width, starting at the preferred width so the first layout gets 5 columns.
     */
    protected double width = 800;

    protected Groupe selected = null;

    protected Filtre filtre = new Filtre();

    //Pour etre implantés par l'enfant
    protected abstract void setHandlers(EntreeNode node);

    protected abstract EntreeNode createNewNode(Entree entree);

    public void setSelected(Groupe selected) {
        this.selected = selected;
        update();
    }

    public Groupe getSelected() {
        return selected;
    }

    protected void sortEntrees(ArrayList<Entree> entrees) {

        Collections.sort(entrees, new EntreeComparator());
    }

    public void update() {
        // The group named "Tout Afficher" stands for the whole directory, so no group lookup is
        // made.
        if ("Tout Afficher".equals(selected.getName())) {
            updateDisplay(UIBuilder.getAnnuaire().getEntrees());
        } else {
            updateDisplay(UIBuilder.getAnnuaire().getEntreesByGroup(selected));
        }
    }

    public void update(ArrayList<Entree> entrees) {
        updateDisplay(entrees);
    }

    /**
     * Child i always shows entry i of the sorted, filtered list. With 10 children and 7 entries,
     * children 7 to 9 are dropped and 0 to 6 are refreshed. With 3 children and 7 entries,
     * children 0 to 2 are refreshed and 4 new ones are created.
     */
    protected void updateDisplay(ArrayList<Entree> entrees) {

        int nodeSize = getChildren().size();
        // Collections.sort reorders the given list in place, and filtering keeps that order.
        sortEntrees(entrees);

        entrees = filterEntree(entrees);

        size = entrees.size();
        int i = 0;
        //remove superfolous item
        if (nodeSize > size) {
            getChildren().remove(size, nodeSize);
        }

        // Re-read because the removal may have shortened the list.
        nodeSize = getChildren().size();

        // update existing item
        for (; i < nodeSize; i++) {
            EntreeNode tmp = (EntreeNode) getChildren().get(i);
            Entree entree = entrees.get(i);
            // Identity check: the entry, tooltip and image are reset only when a different object
            // lands at this position. The text is refreshed every time.
            if (tmp.getEntree() != entree) {
                tmp.setEntree(entree);
                tmp.setTooltip();
                tmp.setImage();
            }
            updateNode(tmp);
        }

        // create missing item
        for (; i < size; i++) {
            EntreeNode tmp = createNewNode(entrees.get(i));
            // Provisional cell; the updateConstraints call below places every child again from the
            // current width.
            GridPane.setConstraints(tmp, i % columnsize, i / columnsize, 1, 1, HPos.LEFT, VPos.TOP, Priority.ALWAYS, Priority.NEVER);
            setHandlers(tmp);
            getChildren().add(tmp);
        }

        updateConstraints();
    }

    protected void updateConstraints() {
        // One column per 140 pixels, truncated, and at least one. A width of 800 gives 5 columns,
        // so child 7 lands in column 2, row 1.
        columnsize = Math.max(1, (int) (width / 140));

        ColumnConstraints colConstraints = new ColumnConstraints(0, 130, 300, Priority.ALWAYS, HPos.CENTER, true);
        getColumnConstraints().clear();
        for (int i = 0; i < columnsize; i++) {
            getColumnConstraints().add(colConstraints);
        }

        // Every child is assumed to be an EntreeNode. Before the first updateDisplay, size is 0
        // and nothing moves.
        for (int i = 0; i < size; i++) {
            EntreeNode tmp = (EntreeNode) getChildren().get(i);
            GridPane.setConstraints(tmp, i % columnsize, i / columnsize, 1, 1, HPos.LEFT, VPos.CENTER, Priority.ALWAYS, Priority.NEVER);
        }

    }

    protected void updateNode(EntreeNode node) {
        node.update();
    }

    private void setResizeHandler() {

        this.widthProperty().addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> {
            width = newValue.doubleValue();
            updateConstraints();
        });

    }

    /**
     * Starts with six columns capped at 200 pixels. No tiles are added until update or
     * update(list) is called.
     */
    public EntreeGrid(ArrayList<Entree> entrees) {
        setPrefHeight(360);
        setPrefWidth(800);
        setHgap(5);
        setVgap(5);
        setPadding(new Insets(10));

        ColumnConstraints colConstraints = new ColumnConstraints(0, 130, 200);
        for (int i = 0; i < columnsize; i++) {
            getColumnConstraints().add(colConstraints);
        }

        setResizeHandler();
    }

    /**
     * Name and surname match without regard to case, while the full number must contain the text
     * as typed.
     */
    protected ArrayList<Entree> filterEntree(ArrayList<Entree> entrees) {
        ArrayList<Entree> result = new ArrayList<>();
        String toCheck = filtre.getFiltreText();
        for (Entree entree : entrees) {
            if (entree.getName().toLowerCase().contains(toCheck.toLowerCase())
                    || entree.getNumber().getFullNumber().contains(toCheck)
                    || entree.getSurname().toLowerCase().contains(toCheck.toLowerCase())) {
                result.add(entree);
            }
        }

        return result;
    }

    /**
     * Only names are compared; Collections.sort is stable, so entries with equal names keep their
     * incoming order.
     */
    private class EntreeComparator implements Comparator<Entree> {

        @Override
        public int compare(Entree o1, Entree o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }

    }

}
