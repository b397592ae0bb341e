/*
 * Address dialog: initData fills the field and clears the validated flag, and onValidate reads the
 * field and hides the window. The caller then checks getValidate before reading getURL.
 */
package com.garbezo.builders.window;

import com.garbezo.cti.Cti;
import com.garbezo.tools.SvgIconLoader;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class AddressBarWindowController implements Initializable {

    @FXML Button validateButton;
    @FXML TextField urlField;
    boolean validate = false;
    String urlString;
    public String getURL(){
        // prefix with a scheme when none was given
        if(!urlString.startsWith("http://") && !urlString.startsWith("https://")){
            urlString = "http://" + urlString;
        }
        return urlString;
    }
    @FXML 
    public void onValidate() {
        urlString = urlField.getText();
        if(Cti.debug)System.out.println("AddressBarController Validate : " + urlString);
        // An empty field leaves validate false, but the window still hides below, so the caller
        // treats that as a cancel.
        if(!urlString.isEmpty()) {
            validate = true;
        }
        urlField.getScene().getWindow().hide();
    }
    public boolean getValidate(){
        return validate;
    }
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        validateButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_validate"));
    }    
    public void initData(String extranetURL){
        urlString = extranetURL;
        urlField.setText(urlString);
        validate = false;
    }
}
