/*
 * Draws a five-bar signal meter from a latency: a latency of -1 turns every bar off, and lower
 * latencies light more bars.
 */
package com.garbezo.builders.components;

import javafx.geometry.Pos;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class SignalPane extends HBox {

	ImageView[] bars;
	ImageView bar1, bar2, bar3, bar4, bar5;
	Image bar_on, bar_off;

	public void update(long latence) {

		for (int i = 0; i < 5; i++) {

			if (latence == -1) {
				bars[i].setImage(bar_off);
			} else if (i == 0 || latence < (5 - i) * 300) {
				bars[i].setImage(bar_on);
			} else {
				bars[i].setImage(bar_off);

			}

		}
	}

	public SignalPane(long latence) {
		super();

		this.setAlignment(Pos.CENTER_LEFT);
		this.bars = new ImageView[5];

		bar_on = new Image(getClass().getResourceAsStream("/com/garbezo/res/signal_on.png"));
		bar_off = new Image(getClass().getResourceAsStream("/com/garbezo/res/signal_off.png"));

		setSpacing(2);

		for (int i = 0; i < 5; i++) {
			if (latence == -1) {
				this.bars[i] = new ImageView(bar_off);
			} else if (i == 0 || latence < (5 - i) * 300) {
				this.bars[i] = new ImageView(bar_on);
			} else {
				this.bars[i] = new ImageView(bar_off);
			}

			// The bars grow from 0.2 to 1.0 of their height, and shifting the short ones down by
			// 9.4 to -5 lines up their bottoms.
			bars[i].setScaleY(0.2 * (i + 1));
			bars[i].setTranslateY(3.6 * (4 - i) - 5.0);
			this.getChildren().add(this.bars[i]);
		}
	}

}
