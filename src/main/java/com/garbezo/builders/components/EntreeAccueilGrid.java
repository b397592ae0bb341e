/*
 * The home view's entry grid, whose nodes are EntreeAccueilNode instances sharing the given
 * CurrentCommunicationPane. Each node update passes the communication last given to setCurrent,
 * and applyFilter stores the filter and reruns the grid update.
 */
package com.garbezo.builders.components;

import com.garbezo.builders.interfaces.EntreeGrid;
import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.builders.interfaces.Filterable;
import com.garbezo.metier.Communication;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Filtre;

import java.util.ArrayList;

public class EntreeAccueilGrid extends EntreeGrid implements Filterable {

    Communication current = null;
    CurrentCommunicationPane comPane;

    public EntreeAccueilGrid(ArrayList<Entree> entrees, CurrentCommunicationPane comPane) {
        super(entrees);
        this.comPane = comPane;
    }

    /**
     * Takes effect only on the next node update; no refresh is triggered here.
     */
    public void setCurrent(Communication current) {
        this.current = current;
    }

    /**
     * The cast expects nodes built by createNewNode below.
     */
    @Override
    protected void updateNode(EntreeNode node){
        ((EntreeAccueilNode)node).update(current);
    }

    @Override
    protected void setHandlers(EntreeNode node) {

    }

    @Override
    protected EntreeNode createNewNode(Entree entree) {
        EntreeAccueilNode node = new EntreeAccueilNode(entree, comPane);
        node.setTooltip();
        return node;
    }

    @Override
    public void applyFilter(Filtre filtre) {
        // Stores the filter in the inherited field before update() runs, so the rerun uses the new
        // filter.
        this.filtre = filtre;
        update();
    }
}
