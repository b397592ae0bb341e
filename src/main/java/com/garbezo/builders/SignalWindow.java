/*
 * Manages one reusable incoming-call window owned by the main stage: non-resizable, placed near
 * the bottom-right of the primary screen, and filled from SonnerieWindow.fxml through its
 * controller. show retitles and reopens the stage only when the communication id differs from the
 * last one shown. For the same id it only refreshes the controller, so a window the user closed
 * stays closed during later updates of that call.
 */
package com.garbezo.builders;

import com.garbezo.builders.components.annuaire.EntreeAnnuaireNode;
import com.garbezo.builders.window.SonnerieWindowController;
import com.garbezo.connection.ConnectionManager;
import com.garbezo.metier.Communication;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SignalWindow {

    Scene scene;
    Stage stage;
    boolean closed = false;
    SonnerieWindowController controller;
    ConnectionManager connectionManager;
    /**
     * Starts empty so the first call whose id is non-empty opens the window.
     */
    String currentId = "";

    public SignalWindow(Stage owner, ConnectionManager connectionManager) {

        this.connectionManager = connectionManager;

        stage = new Stage(StageStyle.DECORATED);
        stage.setResizable(false);
        stage.getIcons().add(SvgIconLoader.getInstance().getIcon());
        stage.setMinWidth(300);
        stage.setMinHeight(200);

        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        // Puts the window's top-left corner 400 px from the right and 300 px from the bottom of
        // the usable screen area.
        stage.setX(primaryScreenBounds.getMinX() + primaryScreenBounds.getWidth() - 400);
        stage.setY(primaryScreenBounds.getMinY() + primaryScreenBounds.getHeight() - 300);

        stage.initOwner(owner);

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/garbezo/builders/window/SonnerieWindow.fxml"));

        try {
            scene = new Scene(loader.load());
            controller = loader.getController();
            controller.initData(connectionManager);
        } catch (IOException ex) {
            Logger.getLogger(EntreeAnnuaireNode.class.getName()).log(Level.SEVERE, null, ex);
        }

        stage.setScene(scene);

        // Records a user close; show resets it when a new call id arrives.
        stage.setOnCloseRequest(event -> closed = true);
    }

    public boolean isShowing() {
        return stage.isShowing();
    }

    public void show(Communication com, boolean current) {
        // A repeated id skips stage.show, so the window is not forced open again for the same
        // call.
        if (!currentId.equals(com.getId())) {
            closed = false;
            currentId = com.getId();
            stage.setTitle(TextData.getInstance().getText("INCOMING_CALL"));
            stage.show();
        }
        controller.updateData(com, current);
    }

    public void hide() {
        stage.hide();
    }
}
