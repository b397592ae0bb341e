/*
 * Call window: updateData shows the caller's entry node and the duration, and picks which buttons
 * apply. Each button sends one Action through the ConnectionManager given to initData, sets closed
 * and hides the window. initData must run before any button is used, and updateData must run
 * before hang-up or hold, which send the current communication's id.
 */
package com.garbezo.builders.window;

import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.connection.Action;
import com.garbezo.connection.ConnectionManager;
import com.garbezo.metier.Communication;
import com.garbezo.tools.SvgIconLoader;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class SonnerieWindowController implements Initializable {
    @FXML Text durationLabel;
    @FXML HBox buttonContainer;
    @FXML Button acceptButton;
    @FXML Button rejectButton;
    @FXML Button raccrocheButton;
    @FXML Button holdButton;
    @FXML GridPane root;
    ConnectionManager connectionManager;
    Communication communication;
    EntreeNode entree;
    boolean closed;
    private Action action;
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    

    /**
     * Accept and reject send an Action with no id, unlike hang-up and hold below.
     */
    public void onAccept(){
        connectionManager.sendAction(new Action(Action.TypeAction.BASCULE));
        closed = true;
        acceptButton.getScene().getWindow().hide();
    }
    public void onReject(){
        connectionManager.sendAction(new Action(Action.TypeAction.REJET));
        closed = true;
        rejectButton.getScene().getWindow().hide();
    }
    public void onRaccroche(){
        connectionManager.sendAction(new Action(Action.TypeAction.RACCROCHE, communication.getId()));
        closed = true;
        raccrocheButton.getScene().getWindow().hide();
    }
    public void onHold(){
        connectionManager.sendAction(new Action(Action.TypeAction.GARDE, communication.getId()));
        closed = true;
        holdButton.getScene().getWindow().hide();
    }
    /**
     * The EntreeNode is created once and reused. If the communication has no entry, the previous
     * caller's node is taken away.
     */
    public void updateData(Communication communication, boolean current){
        this.communication = communication;
        if(communication.getEntree() != null){
            if(entree != null){
                entree.setEntree(communication.getEntree());
                entree.update();
                entree.setImage();
            }
            else{
                entree = new EntreeNode(communication.getEntree());
                // Placed at column 1, row 0 of the root grid, spanning one cell.
                GridPane.setConstraints(entree,1,0,1,1);
                root.getChildren().add(entree);
            }
        }
        else if(entree != null){
            root.getChildren().remove(entree);
            entree = null;
        }
        // current=true shows accept and hold, false shows reject instead, and hang-up shows in
        // both cases.
        durationLabel.setText(communication.getDuree());
        // setManaged(false) also removes hidden buttons from layout, so the visible ones close up
        // without gaps.
        rejectButton.setManaged(!current);
        acceptButton.setManaged(current);
        holdButton.setManaged(current);
        rejectButton.setVisible(!current);
        acceptButton.setVisible(current);
        holdButton.setVisible(current);
    }
    /**
     * Stores the manager that every button handler sends through, clears action and sets the
     * button icons.
     */
    public void initData(ConnectionManager connectionManager){
        this.connectionManager = connectionManager;
        action = null;
        acceptButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_call"));
        rejectButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_renvoi"));
        raccrocheButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_end_call"));
        holdButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_hold"));
    }

    public Action getAction() {
        return action;
    }
}
