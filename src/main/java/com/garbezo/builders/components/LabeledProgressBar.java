/*
 * Shows a WebEngine's loading progress as a bar with a status text over it, driven by the engine's
 * load worker.
 */
package com.garbezo.builders.components;

import javafx.concurrent.Worker;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;

public class LabeledProgressBar extends StackPane {

	private ProgressBar progress = new ProgressBar();
	private Text label;

	public LabeledProgressBar(WebEngine engine) {
		progress.setMaxHeight(18);
		progress.setMinHeight(18);
		progress.setMaxWidth(Double.MAX_VALUE);
		label = new Text();

		// The bound bar follows the worker's progress; a set call on the bar would now throw.
		progress.progressProperty().bind(engine.getLoadWorker().progressProperty());
		// FAILED shows the worker message and the exception message in red; states other than
		// FAILED, SUCCEEDED and RUNNING leave the text as it is.
		engine.getLoadWorker().stateProperty().addListener((ov, oldState, newState) -> {
			if (newState == Worker.State.FAILED) {
				label.setText("Erreur : " + engine.getLoadWorker().getMessage() + " ("
						+ engine.getLoadWorker().getException().getMessage() + ")");
				label.setFill(Paint.valueOf("red"));
			} else if (newState == Worker.State.SUCCEEDED) {
				label.setFill(Paint.valueOf("black"));
				label.setText("Terminé");
			} else if (newState == Worker.State.RUNNING) {
				label.setFill(Paint.valueOf("black"));
				label.setText("Chargement...");
			}
		});

		getChildren().addAll(progress, label);
	}
}
