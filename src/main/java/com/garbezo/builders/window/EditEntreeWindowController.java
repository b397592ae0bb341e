/*
 * Edits one directory entry in a dialog. initData must run first: it loads the entry's fields,
 * group checkboxes and colour, and builds a preview node around a copy of the entry, which the key
 * handlers update as the user types. OnValidateButtonPressed writes back to the real entry only
 * when the number is non-empty and not held by another entry. It then syncs groups from the
 * checkboxes, copies any chosen image into the user's Documents/GarbeZo/Images folder, applies the
 * colour, refreshes the directory view and hides the window. isValidate tells the caller whether
 * that commit happened.
 */
package com.garbezo.builders.window;

import com.garbezo.builders.AnnuaireBuilder;
import com.garbezo.builders.UIBuilder;
import com.garbezo.builders.components.InfoButton;
import com.garbezo.builders.components.annuaire.GroupeEditNode;
import com.garbezo.builders.interfaces.EntreeNode;
import com.garbezo.metier.Annuaire;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Groupe;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class EditEntreeWindowController implements Initializable {
    @FXML GridPane mainPane;
    @FXML TextField nameField;
    @FXML TextField numberField;
    @FXML TextField surnameField;
    @FXML Text insertionDate;
    @FXML Button validateButton;
    @FXML Button deleteButton;
    @FXML Button historyButton;
    @FXML VBox groupeBox;
    @FXML Text imageNameLabel;
    @FXML Button imageChooseButton;
    @FXML Button imageDeleteButton;
    @FXML TextField colorField;
    @FXML HBox colorBox;
    InfoButton colorButton;
    /**
     * Wraps a copy of the entry, so typing changes only the preview until validation.
     */
    EntreeNode previewNode;
    /**
     * Image picked in the chooser; it is copied and given to the real entry only on validation.
     */
    File imageFile = null;
    boolean validate;
    private final FileChooser fileChooser = new FileChooser();
    private EntreeNode entree;
    private Window owner;
    private Annuaire annuaire;
    /**
     * Set by OnColorFieldModified; unless it is true, validation does not apply the colour field.
     */
    private boolean colorChanged;

    public boolean isValidate() {
        return validate;
    }
    /**
     * setOnKeyTyped replaces any earlier handler, so calling this on each initData does not stack
     * handlers.
     */
    private void setPreviewHandlers(){
        numberField.setOnKeyTyped((KeyEvent e) -> {
            previewNode.getEntree().setNumber(numberField.getText());
            previewNode.update();
        });
        nameField.setOnKeyTyped((KeyEvent e) -> {
            previewNode.getEntree().setName(nameField.getText());
            previewNode.update();
        });
        surnameField.setOnKeyTyped((KeyEvent e) -> {
            previewNode.getEntree().setSurname(surnameField.getText());
            previewNode.update();
        });
    }
    public void initData(EntreeNode entree, Window owner) {
        this.entree = entree;
        // The copy keeps preview edits off the real entry when the dialog is left without
        // validating.
        previewNode = new EntreeNode(new Entree(entree.getEntree()));
        GridPane.setConstraints(previewNode, 0, 1);
        mainPane.getChildren().add(previewNode);
        validate = false;
        colorChanged = false;
        annuaire = UIBuilder.getAnnuaire();
        this.owner = owner;
        nameField.setText(entree.getEntree().getName());
        numberField.setText(entree.getEntree().getNumber().getFullNumber());
        surnameField.setText(entree.getEntree().getSurname());
        insertionDate.setText(entree.getEntree().getFormatedInsertionDate());
        validateButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_validate"));
        deleteButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_delete"));
        // With no colour of its own, the field takes each group's colour in turn and stops at the
        // first of the three named groups. It ends up showing that group's colour, or else the
        // last group's.
        if(entree.getEntree().getColor().isEmpty()){
            for(Groupe groupe : entree.getEntree().getGroupes()){
                colorField.setText(groupe.getColor());
                if(groupe.getName().equals("Non classés") || groupe.getName().equals("Connus") || groupe.getName().equals("Interne")){
                    break;
                }
            }
        }
        else{
            colorField.setText(entree.getEntree().getColor());
        }
        // Entries in the "Interne" group cannot be deleted and cannot have their name or number
        // changed.
        if(entree.getEntree().isInGroup("Interne")){
            deleteButton.setVisible(false);
            nameField.setEditable(false);
            numberField.setEditable(false);
        }
        imageNameLabel.setText(entree.getEntree().getImageName());
        imageFile = null;
        // One GroupeEditNode per directory group, checked when the entry already belongs to it;
        // validation reads these nodes back.
        groupeBox.getChildren().clear();
        for(Groupe groupe : annuaire.getGroupeList()){
            boolean select = entree.getEntree().isInGroup(groupe);
            groupeBox.getChildren().add(new GroupeEditNode(groupe, select));
        }
        // Created once, so loading the same controller again does not add a second info button.
        if(colorButton == null){
            colorButton = new InfoButton("INFO_COLOR");
            colorBox.getChildren().add(colorButton);
        }
        setPreviewHandlers();
    }
    public void onImageChooserPressed(){
        // Null when the chooser is cancelled, which also drops any image picked earlier.
        imageFile = fileChooser.showOpenDialog(imageChooseButton.getScene().getWindow());
        if(imageFile != null){
            previewNode.getEntree().setIcon(imageFile);
            previewNode.setImage();
            imageNameLabel.setText(imageFile.getName());
        }
    }
    /**
     * Unlike a chosen image, removal applies to the real entry and its node at once, before
     * validation.
     */
    public void onImageDeletePressed(){
        imageFile = null;
        imageNameLabel.setText("");
        entree.getEntree().setIcon(null);
        previewNode.getEntree().setIcon(null);
        previewNode.setImage();
        entree.setImage();
        
    }
    public void OnValidateButtonPressed(){
        // Accepts the number when no entry holds it or when the holder is this same entry, so an
        // unchanged number passes.
        if(!numberField.getText().isEmpty() && (annuaire.getEntreeByNumber(numberField.getText()) == null || 
                            annuaire.getEntreeByNumber(numberField.getText()) == entree.getEntree())){
            entree.getEntree().setName(nameField.getText());
            entree.getEntree().setNumber(numberField.getText());
            entree.getEntree().setSurname(surnameField.getText());
            ArrayList<Groupe> entreeGroupe = entree.getEntree().getGroupes();
            Iterator<Node> it = groupeBox.getChildren().iterator();
            // Compares each checkbox with current membership. Checked but absent adds the group,
            // unchecked but present removes it, and matching ones are left alone.
            while(it.hasNext()){
                GroupeEditNode node = (GroupeEditNode)it.next();
                if(entreeGroupe.contains(node.getGroupe())){
                    if(!node.isSelected()){
                        entree.getEntree().removeFromGroupe(node.getGroupe());
                    }
                }
                else{
                    if(node.isSelected()){
                        entree.getEntree().addToGroupe(node.getGroupe());
                    }
                }
            }
            // Keeps "Non classés" as a fallback: an entry left with no groups is put in it, and an
            // entry in it plus another group is taken out of it.
            Groupe nonclasses = annuaire.getGroupeByName("Non classés");
            if(entree.getEntree().getGroupes().isEmpty()){
                entree.getEntree().addToGroupe(nonclasses);
            }
            else if(entree.getEntree().getGroupes().size() > 1 && entree.getEntree().isInGroup(nonclasses)){
                entree.getEntree().removeFromGroupe(nonclasses);
            }
            if(imageFile != null){
                File savefolder = new File(System.getProperty("user.home") + "/Documents/GarbeZo/Images/");
                if(!savefolder.isDirectory()){
                    savefolder.mkdirs();
                }
                String path = System.getProperty("user.home") + "/Documents/GarbeZo/Images/" + imageFile.getName();
                File destFile = new File(path);
                int i = 2;
                // Finds a free name by numbering from the original path: an existing "photo.png"
                // gives "photo2.png", then "photo3.png". When the whole path does not split into
                // exactly two parts on dots, the number is appended to the whole path instead.
                while(destFile.exists()){
                    System.out.println("path = " + path);
                    String[] pathsplit = path.split("\\.");
                    if(pathsplit.length == 2){
                        destFile = new File(pathsplit[0] + i + "." + pathsplit[1]);
                    }
                    else {
                        destFile = new File(path + i);
                    }
                    i++;
                }
                try {
                    Files.copy(imageFile.toPath(),destFile.toPath());
                    entree.getEntree().setIcon(destFile);
                } catch (IOException ex) {
                    entree.getEntree().setIcon(imageFile);
                    Logger.getLogger(EditEntreeWindowController.class.getName()).log(Level.SEVERE, null, ex);
                }
                entree.setImage();
            }
            String color = colorField.getText();
            // The colour is applied only when the field was edited and is non-empty; every other
            // case sets the entry's own colour to empty.
            if(!color.isEmpty() && colorChanged){
                try{
                    // A leading digit is read as bare hex, so "336699" becomes "#336699".
                    // Color.web throws IllegalArgumentException on text it cannot parse, which is
                    // only logged and leaves the entry's colour as it was.
                    if(Character.isDigit(color.charAt(0))){
                        color = "#" + color;
                    }
                    Color.web(color);
                    entree.getEntree().setColor(color);
                }
                catch(IllegalArgumentException e){
                    System.err.println("Invalid color : " + color);
                }
            }
            else{
                entree.getEntree().setColor("");
            }
            // Set before the window hides, so a caller reading isValidate afterwards sees the
            // commit.
            validate = true;
            annuaire.addEntree(entree.getEntree());
            AnnuaireBuilder.INSTANCE.update();
            entree.update();
            Stage stage = (Stage) groupeBox.getScene().getWindow();
            if(stage.isShowing()){
                stage.hide();
            }
        }
        else{
            // On refusal the dialog stays open, and the header tells an empty number apart from
            // one already held by another entry.
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(TextData.getInstance().getText("WARNING_POPUP"));
            alert.initModality(Modality.WINDOW_MODAL);
            alert.initOwner(owner);
            if(numberField.getText().isEmpty()){
                alert.setHeaderText(TextData.getInstance().getText("WARNING_ENTREE_NO_NUMBER"));
            }
            else{
                alert.setHeaderText(TextData.getInstance().getText("WARNING_ENTREE_INVALID_NUMBER"));
            }
            alert.showAndWait();
        }
    }
    public void OnColorFieldModified(){
        colorChanged= true;
    }
    public void OnDeleteButtonPressed(){
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle(TextData.getInstance().getText("WARNING_POPUP"));
        alert.initModality(Modality.WINDOW_MODAL);
        alert.initOwner(owner);
        alert.setHeaderText(TextData.getInstance().getText("WARNING_DELETE_ENTREE_MSG"));
        Optional<ButtonType> result = alert.showAndWait();
        // Only OK removes the entry; any other answer leaves both the entry and the window open.
        if (result.get() == ButtonType.OK){
            annuaire.removeEntree(entree.getEntree());
            AnnuaireBuilder.INSTANCE.update();
            Stage stage = (Stage) nameField.getScene().getWindow();
            stage.close();
        }
    }
    public void OnHistoryButtonPressed(){
        // Switches the root pane's selection to index 2 and filters the journal on this entry's
        // full number, then hides the dialog.
        UIBuilder.getRootPane().getSelectionModel().select(2);
        UIBuilder.getJournalBuilder().setFilter(entree.getEntree().getNumber().getFullNumber());
        Stage stage = (Stage) groupeBox.getScene().getWindow();
        if(stage.isShowing()){
            stage.hide();
        }
    }
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    
    public void resize() {
        groupeBox.autosize();
    }
    public void setValidate(boolean validate) {
        this.validate = validate;
    }
}
