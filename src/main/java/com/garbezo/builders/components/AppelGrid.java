/*
 * Lists journal calls as AppelNode rows, newest first. update() takes either every non-deleted
 * call or the calls of the selected type, keeps those matching the current Filtre text and sorts
 * them by start time descending. It then rebuilds all children with one shared name column width.
 * Each row's call button sends a SAISIE action with the number, and its delete button marks the
 * call DELETED and asks the parent JournalBuilder to refresh. applyFilter stores a filter and
 * refreshes; setSelected only stores the type, so a caller must call update afterwards.
 */
package com.garbezo.builders.components;

import com.garbezo.builders.JournalBuilder;
import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.interfaces.Filterable;
import com.garbezo.connection.Action;
import com.garbezo.metier.Appel;
import com.garbezo.metier.Filtre;
import com.garbezo.metier.Journal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class AppelGrid extends VBox implements Filterable {

    // management du filtre
    private Filtre filtre;
    private Journal journal;

    // L'état du filtre
    private Appel.TypeAppel selected; // null pour tout
    private final JournalBuilder builder;

    /**
     * Measures each name by placing a Text in a throwaway Scene, so applyCss can resolve its
     * style, and returns the widest layout width. An empty list returns -1.
     */
    private double getMaxNameWidth(ArrayList<Appel> appels) {
        double maxWidth = -1;
        for (Appel appel : appels) {

            Text text = new Text(appel.getName());
            Group root = new Group(text);
            Scene scene = new Scene(root);

            text.applyCss(); // (layout pass)
            double width = text.getLayoutBounds().getWidth();
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    public Appel.TypeAppel getSelected() {
        return selected;
    }

    public void setSelected(Appel.TypeAppel selected) {
        this.selected = selected;
    }

    /**
     * Get les appels, en virant ceux supprimés
     */
    private ArrayList<Appel> getAllButDeleted() {
        ArrayList<Appel> appels = journal.getAppels();
        ArrayList<Appel> result = new ArrayList<Appel>();
        for (Appel appel : appels) {
            if (appel.getType() != Appel.TypeAppel.DELETED) {
                result.add(appel);
            }
        }
        return result;
    }

    public final void update() {
        ArrayList<Appel> appels;
        // With no type selected, DELETED calls are dropped here; with a type selected, the journal
        // returns only calls of that type.
        if (selected == null) {
            appels = filterAppel(getAllButDeleted());
        } else {
            appels = filterAppel(journal.getAppelsByType(selected));
        }

        Collections.sort(appels, new AppelComparator());

        // retire les enfants
        getChildren().clear();
        // calcul de la largeur max du nom
        double maxNameWidth = getMaxNameWidth(appels);
        // ajout des enfants
        for (Appel appel : appels) {
            // Every row gets the same measured width, so name columns line up across rows.
            AppelNode tmp = new AppelNode(appel, maxNameWidth);
            setHandlers(tmp);
            getChildren().add(tmp);
        }
    }

    private void setHandlers(AppelNode node) {
        node.getCallButton().setOnAction((ActionEvent event) -> {
            UIBuilder.getConnectionManager().sendAction(new Action(Action.TypeAction.SAISIE, node.getAppel().getNumber().getNumber()));
        });
        // The call stays in the journal with type DELETED, which getAllButDeleted then skips. The
        // parent builder is refreshed instead of just this grid.
        node.getDeleteButton().setOnAction((ActionEvent event) -> {
            // On ne delete pas, on passe juste en état delete d'appel
            node.getAppel().setType(Appel.TypeAppel.DELETED);
            // a prendre en compte dans le update du builder parent
            builder.update();
        });
    }

    public AppelGrid(Journal journal, JournalBuilder builder) {
        setSpacing(5);
        setPadding(new Insets(5, 15, 5, 15));
        this.journal = journal;
        this.selected = null; // tout afficher
        this.filtre = new Filtre();
        this.builder = builder;
    }

    private ArrayList<Appel> filterAppel(ArrayList<Appel> entrees) {
        ArrayList<Appel> result = new ArrayList<>();
        String toCheck = filtre.getFiltreText();

        for (Appel appel : entrees) {
            // Name and surname are matched case-insensitively, while number and formatted start
            // date are matched as typed. For example, filter "dup" keeps a call named "Dupont",
            // and an empty filter text keeps every call.
            if (appel.getName().toLowerCase().contains(toCheck.toLowerCase()) ||
                    appel.getNumber().getFullNumber().contains(toCheck) ||
                    appel.getSurname().toLowerCase().contains(toCheck.toLowerCase()) ||
                    appel.getCallBeginFormated().contains(toCheck)) {
                result.add(appel);
            }
        }

        return result;
    }

    @Override
    public void applyFilter(Filtre filtre) {
        this.filtre = filtre;
        update();
    }


    /**
     * Le comparateur des journaux
     */
    private class AppelComparator implements Comparator<Appel> {
        @Override
        public int compare(Appel o1, Appel o2) {
            // date décroissante
            return o2.getCallBegin().compareTo(o1.getCallBegin());
        }
    }
}
