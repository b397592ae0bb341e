package com.garbezo.builders.components;

import com.garbezo.builders.UIBuilder;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.stage.Modality;

/**
 * The Class InfoButton extends Button; used to display an information popup
 */
public class InfoButton extends Button {

	private Alert alert;

	/**
	 * InfoButton constructor.
	 *
	 * @param msgKey key of the text shown in the popup
	 */
	public InfoButton(String msgKey) {
		super();
		this.setGraphic(SvgIconLoader.getInstance().getIcon("icon_info"));
		this.setOnAction(event -> {
			// The alert is built on the first click and reused afterwards. The primary scene must
			// exist by then.
			if (this.alert == null) {
				this.alert = new Alert(Alert.AlertType.INFORMATION);
				this.alert.setTitle(TextData.getInstance().getText("INFO_POPUP"));
				this.alert.initModality(Modality.NONE);
				this.alert.initOwner(UIBuilder.getPrimaryScene().getWindow());
				this.alert.setHeaderText(TextData.getInstance().getText(msgKey));
				this.alert.getDialogPane().setMaxWidth(600);
			}
			// showAndWait blocks this handler until the popup closes, even though the popup is not
			// modal. A click while it is open leaves it as it is.
			if (!this.alert.isShowing()) {
				this.alert.showAndWait();
			}
		});
	}
}
