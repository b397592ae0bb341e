/*
 * Shows one directory entry as a home-screen tile with a single action button. update() first
 * resets the button to a visible call button and colours the tile, by the station's state for a
 * Poste and by setColor() otherwise. It then hides the button or switches it to a forward icon
 * according to the ongoing communication, and the user's own alias overrides all of that. A click
 * sends a SAISIE action and, when no communication is in progress, passes the entry to the shared
 * CurrentCommunicationPane for preparation.
 */
package com.garbezo.builders.components;

import com.garbezo.builders.Parametres;
import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.connection.Action;
import com.garbezo.metier.Communication;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Poste;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

class EntreeAccueilNode extends EntreeNode {
	CurrentCommunicationPane comPane;
	Button button;

	/**
	 * Every state except SONNERIE clears the tooltip; SONNERIE swaps the call icon that update()
	 * just set for the intercept icon and adds its tooltip only once.
	 */
	private void setColorPoste(Communication current) {
		switch (((Poste) entree).getEtat()) {
		case INDISPONIBLE:
			button.setTooltip(null);
			setStyle("-fx-background-color: linear-gradient(to bottom, grey , grey);");
			break;
		case ABSENT:
			button.setTooltip(null);
			setStyle("-fx-background-color: linear-gradient(to bottom, lightgrey , lightgrey); -fx-opacity:0.2;");
			break;
		case LIBRE:
			button.setTooltip(null);
			String color=entree.getColor();
			// The colour falls back from the entry, to the "Interne" group, to
			// UIBuilder.baseColor; an empty entry colour with an "Interne" colour of blue gives a
			// gradient from blue to lightgrey.
			if (color.isEmpty()) {
				color=UIBuilder.getAnnuaire().getGroupeByName("Interne").getColor();
				if (color.isEmpty()) {
					setStyle("-fx-background-color: linear-gradient(to bottom, " + UIBuilder.baseColor + " , lightgrey)");
				} else {
					setStyle("-fx-background-color: linear-gradient(to bottom, " + color + " , lightgrey)");
				}
			} else {
				setStyle("-fx-background-color: linear-gradient(to bottom, " + color + " , lightgrey)");
			}
			break;
		case OCCUPE:
			button.setTooltip(null);
			setStyle("-fx-background-color: linear-gradient(to bottom, red , white);");
			break;
		case SONNERIE:
			button.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_intercept"));
			if (button.getTooltip() == null) {
				button.setTooltip(new Tooltip(TextData.getInstance().getText("INTERCEPT_INFO")));
			}
			setStyle("-fx-background-color: linear-gradient(to bottom, orange , white);");
			break;
		default:
			break;
		}
	}

	public void update(Communication current) {
		// The button is created on the first update only, in column 2 and row 0, spanning two
		// rows.
		if (this.button == null) {
			button = new Button();
			GridPane.setConstraints(button, 2, 0, 1, 2, HPos.CENTER, VPos.CENTER, Priority.NEVER, Priority.NEVER);
			getChildren().add(button);
		}
		// Each update starts from a shown button, because an earlier update may have hidden it.
		button.setVisible(true);
		button.setManaged(true);
		button.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_call"));

		if (entree instanceof Poste) {
			setColorPoste(current);
		} else {
			setColor();
		}
		if (current != null) {
			// The button is hidden when the communication concerns this entry, matched by object
			// or by number, or is in TRANSFERT or PREPARATION.
			if (current.getEntree() == entree || current.getEtat() == Communication.EtatCommunication.TRANSFERT || current.getEtat() == Communication.EtatCommunication.PREPARATION || (current.getEntree().getNumber().equals(entree.getNumber()))) {
				button.setVisible(false);
				button.setManaged(false);
			} else {
				// A busy Poste or a non-Poste party gets the forward icon; a Poste in any other
				// state hides the button.
				if(current.getEntree() instanceof Poste) {
					if( ((Poste) current.getEntree()).getEtat()==Poste.EtatPoste.OCCUPE) {
						button.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_forward_call"));
					}
					else {
						button.setVisible(false);
						button.setManaged(false);
					}
				}
				else {
					button.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_forward_call"));
				}
			}
		}
		// The user's own number shows the self icon even when the steps above hid the button, and
		// clicking does nothing.
		if (entree.getNumber().equals(Parametres.INSTANCE.getAlias())) {
			button.setGraphic(SvgIconLoader.getInstance().getIcon("icon_poste_self"));
			setTooltip("C'est vous");
			button.setVisible(true);
			button.setManaged(true);
			button.setOnAction(null);
		} else {
			// The handler is replaced on each update and reads entree when clicked.
			button.setOnAction(event -> {
				boolean ret = UIBuilder.getConnectionManager()
						.sendAction(new Action(Action.TypeAction.SAISIE, entree.getNumber().getNumber()));
				if (ret && UIBuilder.getConnectionManager().getEtat().getSituation().getCurrent() == null) {
					this.comPane.setPreparation(entree);
				}
			});
		}
		// Parametres decides whether the tile's label shows the surname or the name.
		if (Parametres.INSTANCE.isDisplaySurname()) {
			update(entree.getSurname(), entree.getNumber());
		} else {
			update(entree.getName(), entree.getNumber());
		}
		setImage();
	}

	public EntreeAccueilNode(Entree entree, CurrentCommunicationPane comPane) {
		super(entree);
		this.comPane = comPane;
	}

}
