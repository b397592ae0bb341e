/*
 * Shows a menu of the directory's groups followed by a final "Tout Afficher" item. Choosing an
 * item selects its group in the EntreeGrid, puts the group name on the button and refreshes the
 * grid. update() brings the items in line with UIBuilder's directory by adding or removing groups,
 * using the groups list as the record of what is shown.
 */
package com.garbezo.builders.components;

import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.interfaces.EntreeGrid;
import com.garbezo.metier.Groupe;

import java.util.ArrayList;
import java.util.Iterator;

import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

public class GroupeAccueilMenu extends MenuButton {

	EntreeGrid entreeGrid;
	ArrayList<Groupe> groupes;
	GroupeMenuItem toutAfficher;

	/**
	 * groups must not be empty; its first group is both the button text and the initial selection.
	 */
	public GroupeAccueilMenu(ArrayList<Groupe> groupes, EntreeGrid entreeGrid) {
		super(groupes.get(0).getName());
		this.groupes = new ArrayList<>(groupes);
		this.entreeGrid = entreeGrid;
		entreeGrid.setSelected(groupes.get(0));
		for (Groupe groupe : groupes) {
			GroupeMenuItem tmp = new GroupeMenuItem(groupe);
			setHandlers(tmp, entreeGrid);
			getItems().add(tmp);
		}
		toutAfficher = new GroupeMenuItem(new Groupe("Tout Afficher"));
		setHandlers(toutAfficher, entreeGrid);
		this.getItems().add(toutAfficher);
	}

	/**
	 * Items are matched by identity, and every item is assumed to be a GroupeMenuItem.
	 */
	public void removeGroupe(Groupe groupe) {
		Iterator<MenuItem> it = this.getItems().iterator();
		while (it.hasNext()) {
			GroupeMenuItem item = (GroupeMenuItem) it.next();
			if (item.getGroupe() == groupe) {
				it.remove();
			}
		}
	}

	public void addGroupe(Groupe groupe) {
		GroupeMenuItem tmp = new GroupeMenuItem(groupe);
		setHandlers(tmp, this.entreeGrid);
		this.getItems().add(tmp);
	}


	public void update() {
		// Subtracting 1 leaves out "Tout Afficher"; with 4 items and 2 directory groups, the 1
		// group missing from the directory is removed; with equal counts no item changes.
		if (this.getItems().size() - 1 > UIBuilder.getAnnuaire().getGroupeList().size()) {
			ArrayList<Groupe> diff = new ArrayList<>(this.groupes);
			diff.removeAll(UIBuilder.getAnnuaire().getGroupeList());
			for (Groupe groupe : diff) {
				this.removeGroupe(groupe);
			}
		} else if (this.getItems().size() - 1 < UIBuilder.getAnnuaire().getGroupeList().size()) {
			ArrayList<Groupe> diff = new ArrayList<>(UIBuilder.getAnnuaire().getGroupeList());
			diff.removeAll(this.groupes);
			for (Groupe groupe : diff) {
				this.addGroupe(groupe);
			}
			// Removing and re-adding "Tout Afficher" keeps it after the newly added groups.
			this.getItems().remove(toutAfficher);
			this.getItems().add(toutAfficher);
		}
		// The groups shown, for the next comparison.
		this.groupes = new ArrayList<>(UIBuilder.getAnnuaire().getGroupeList());
	}
	private void setHandlers(GroupeMenuItem node, EntreeGrid entreeGrid) {
		node.setOnAction(event -> {
			entreeGrid.setSelected(node.getGroupe());
			setText(node.getGroupe().getName());
			entreeGrid.update();
		});
	}

}
