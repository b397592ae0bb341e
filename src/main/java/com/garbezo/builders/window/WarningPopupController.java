/*
 * Yes/no popup: each button records the choice in confirm and hides the window, and the caller
 * reads getConfirm afterwards.
 */
package com.garbezo.builders.window;

import com.garbezo.tools.SvgIconLoader;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

public class WarningPopupController implements Initializable {
    @FXML Text warningMsg;
    @FXML Button validateButton;
    @FXML Button cancelButton;
    /**
     * Stays false until a button is pressed, so on a fresh controller, closing the window any
     * other way reads as a refusal.
     */
    boolean confirm;
    public void onValidate(){
        confirm = true;
        warningMsg.getScene().getWindow().hide();
    }
    public void onCancel(){
        confirm = false;
        warningMsg.getScene().getWindow().hide();
    }
    public boolean getConfirm(){
        return confirm;
    }
    public void setWarningMsg(String msg){
        warningMsg.setText(msg);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        validateButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_validate"));
        cancelButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_cancel"));
    }    
}
