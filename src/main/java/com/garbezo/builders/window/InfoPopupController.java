/*
 * Message popup with one button that closes the window; setWarningMsg fills the text area and
 * shows null as empty text.
 */
package com.garbezo.builders.window;

import com.garbezo.tools.SvgIconLoader;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

public class InfoPopupController implements Initializable {
    @FXML TextArea warningMsg;
    @FXML Button validateButton;
    
    
    @FXML
    public void onValidate(){
        Stage stage = (Stage) warningMsg.getScene().getWindow();
        stage.close();
    }
    public void setWarningMsg(String msg){
        if(msg != null){
            warningMsg.setText(msg);
        }
        else{
            warningMsg.setText("");
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        validateButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_validate"));
    }    
}
