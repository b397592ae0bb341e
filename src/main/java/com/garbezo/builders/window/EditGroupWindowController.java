/*
 * Edits a directory group in a dialog. initData loads the group's name and colour, and lets the
 * group's permissions decide whether the name is editable and the delete button shows. It also
 * builds a grid of entries and prepares one confirmation alert shared by delete and purge.
 * Validation renames and recolours the group, then closes the window. For a new group,
 * setNewGroup(true) must be called after initData, which resets the flag, so that the name is
 * checked against existing groups.
 */
package com.garbezo.builders.window;

import com.garbezo.builders.AnnuaireBuilder;
import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.components.InfoButton;
import com.garbezo.builders.components.annuaire.EntreeEditGrid;
import com.garbezo.builders.components.annuaire.GroupeAnnuaireBox;
import com.garbezo.builders.components.annuaire.GroupeAnnuaireNode;
import com.garbezo.exception.EdException;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Groupe;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import java.net.URL;
import java.util.ArrayList;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class EditGroupWindowController implements Initializable {
    private GroupeAnnuaireNode groupe;
    @FXML Button deleteButton;
    @FXML Button validateButton;
    @FXML TextField groupeNameField;
    @FXML TextField colorField;
    @FXML ScrollPane scrollPane;
    @FXML HBox colorBox;
    InfoButton colorButton;
    boolean validate = false;
    private EntreeEditGrid entreeGrid;
    /**
     * Reused by doDelete and doPurge, which only change its header before showing it.
     */
    private Alert alert;
    private boolean isNewGroup;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    
    public boolean getValidate(){
        return validate;
    }
    
    /**
     * The window closes in finally, so it closes even when removal throws EdException, which is
     * only logged.
     */
    private void doDelete(){
        alert.setHeaderText(TextData.getInstance().getText("WARNING_DELETE_GROUPE_MSG"));
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK){
            try{
                GroupeAnnuaireBox parent = (GroupeAnnuaireBox) groupe.getParent();
                // Clears the grid's selection first when it points at the group being removed.
                if(entreeGrid.getSelected() == groupe.getGroupe()){
                    entreeGrid.setSelected(null);
                }
                parent.removeGroup(groupe);
                AnnuaireBuilder.INSTANCE.update();
            }catch(EdException e){
                System.err.println(e + " groupe  = " + groupe.getGroupe() + " id = " + groupe.getGroupe().getId());
            }
            finally{
                Stage stage = (Stage) scrollPane.getScene().getWindow();
                stage.close();
            }
        }
    }
    
    /**
     * Empties the group through the directory and sets its count to zero, but keeps the group
     * itself.
     */
    private void doPurge(){
        alert.setHeaderText(TextData.getInstance().getText("WARNING_PURGE_GROUPE_MSG"));
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK){
            UIBuilder.getAnnuaire().purgeGroupe(groupe.getGroupe());
            groupe.getGroupe().setSize(0);
            AnnuaireBuilder.INSTANCE.update();
            Stage stage = (Stage) scrollPane.getScene().getWindow();
            stage.close();
        }
    }
    
    /**
     * Delete takes precedence when both are allowed; with neither permission nothing happens, and
     * initData hides the button in that case.
     */
    public void OnDeleteButtonPressed(){
        if(groupe.getGroupe().hasPermission(Groupe.Permission.CAN_DELETE)){
            doDelete();
        }
        else if(groupe.getGroupe().hasPermission(Groupe.Permission.CAN_PURGE)){
            doPurge();
        }
    }
    public void OnValidateButtonPressed(){
        String name = groupeNameField.getText();
        // An existing group is renamed without a uniqueness check; only a new group needs a name
        // not already in the directory.
        if(!name.isEmpty() && (!isNewGroup || UIBuilder.getAnnuaire().getGroupeByName(name)==null)){
            groupe.getGroupe().setName(groupeNameField.getText());
            String color = colorField.getText();
            // An empty field falls back to UIBuilder.baseColor. A leading digit gets "#", so
            // "336699" becomes "#336699". Text that Color.web rejects is only logged and keeps the
            // old colour, and the dialog still closes.
            if(!color.isEmpty()){
                try{
                    if(Character.isDigit(color.charAt(0))){
                        color = "#" + color;
                    }
                    Color.web(color);
                    groupe.getGroupe().setColor(color);
                }
                catch(IllegalArgumentException e){
                    System.err.println("Invalid color : " + color);
                }
            }
            else{
                groupe.getGroupe().setColor(UIBuilder.baseColor);
            }
            Stage stage = (Stage) scrollPane.getScene().getWindow();
            validate = true;
            groupe.update();
            stage.close();
        }
        else{
            // The dialog stays open, and the header says whether the name is empty or already
            // taken.
            Alert nameAlert = new Alert(Alert.AlertType.ERROR);
            nameAlert.setTitle(TextData.getInstance().getText("ERROR_POPUP"));
            nameAlert.initModality(Modality.NONE);
            nameAlert.initOwner(validateButton.getScene().getWindow());
            if(name.isEmpty()){
                nameAlert.setHeaderText(TextData.getInstance().getText("GROUPE_NO_NAME_MSG"));
            }
            else{
                nameAlert.setHeaderText(TextData.getInstance().getText("GROUPE_ALREADY_EXISTS_MSG"));
            }
            nameAlert.showAndWait();
        }
    }
    public void initData(GroupeAnnuaireNode groupe, ArrayList<Entree> entrees, Window owner){
        this.groupe = groupe;
        validate = false;
        // A new alert on each load, since modality and owner can be set only before a dialog is
        // first shown.
        alert = new Alert(Alert.AlertType.CONFIRMATION);
        groupeNameField.setText(groupe.getGroupe().getName());
        groupeNameField.setEditable(groupe.getGroupe().hasPermission(Groupe.Permission.CAN_EDIT));
        colorField.setText(groupe.getGroupe().getColor());
        alert.setTitle(TextData.getInstance().getText("WARNING_POPUP"));
        alert.initModality(Modality.WINDOW_MODAL);
        alert.initOwner(owner);
        entreeGrid = new EntreeEditGrid(entrees, groupe);
        scrollPane.setContent(entreeGrid);
        deleteButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_delete"));
        if(!groupe.getGroupe().hasPermission(Groupe.Permission.CAN_DELETE) && !groupe.getGroupe().hasPermission(Groupe.Permission.CAN_PURGE)){
            deleteButton.setVisible(false);
        }
        else{
            deleteButton.setVisible(true);
        }
        // Reset on each load so a flag from an earlier use never carries over.
        isNewGroup = false;
        if(colorButton == null){
            colorButton = new InfoButton("INFO_COLOR");
            colorBox.getChildren().add(colorButton);
        }
    }

    public void resize() {
        scrollPane.autosize();
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public void setNewGroup(boolean newGroup) {
        isNewGroup = newGroup;
    }
}
