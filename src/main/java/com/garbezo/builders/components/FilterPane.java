/*
 * Builds a filter bar from a label, a text field and an info button, all sharing a single Filtre.
 * Typing copies the text into the Filtre and asks the Filterable grid to apply it, and a red field
 * shows that a filter is active. setFilter does the same from code.
 */
package com.garbezo.builders.components;

import com.garbezo.builders.interfaces.Filterable;
import com.garbezo.metier.Filtre;

import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class FilterPane extends HBox {

	private TextField filterTextInput;
	private Text filterLabel;
	private Filtre filtre;
	private Filterable entreeGrid;


	public FilterPane(Filterable entreeGrid) {
		super();
		setAlignment(Pos.CENTER_LEFT);
		filterTextInput = new TextField();
		filtre = new Filtre();
		this.entreeGrid = entreeGrid;
		filterLabel = new Text("Filtrer");

		filterLabel.getStyleClass().add("label-text");
		getChildren().add(filterLabel);
		// This runs on key release, so getText() already includes the key just typed.
		filterTextInput.setOnKeyReleased(event -> {
			filtre.setFiltreText(filterTextInput.getText());
			// An empty field gets back the default text-field background layers.
			if (filterTextInput.getText().isEmpty()) {
				filterTextInput.setStyle(
						"-fx-background-color: -fx-shadow-highlight-color, -fx-text-box-border, -fx-control-inner-background");
			} else {
				filterTextInput.setStyle("-fx-background-color: red;-fx-opacity:0.8;");
			}
			entreeGrid.applyFilter(filtre);
		});
		filterTextInput.setMinWidth(80);
		filterTextInput.setMaxWidth(100);
		setMinWidth(400);
		setMaxWidth(400);
		setSpacing(5);
		getChildren().add(filterTextInput);
		InfoButton filterInfoButton = new InfoButton("INFO_FILTER");
		getChildren().add(filterInfoButton);
	}

	/**
	 * setText does not fire the key handler, so this repeats its steps; filter must not be null,
	 * because isEmpty is called on it.
	 */
	public void setFilter(String filter) {
		filtre.setFiltreText(filter);
		filterTextInput.setText(filter);
		if (filter.isEmpty()) {
			filterTextInput.setStyle(
					"-fx-background-color: -fx-shadow-highlight-color, -fx-text-box-border, -fx-control-inner-background");
		} else {
			filterTextInput.setStyle("-fx-background-color: red;-fx-opacity:0.8;");
		}
		entreeGrid.applyFilter(filtre);
	}

}
