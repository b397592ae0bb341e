/*
 * Builds the settings tab on a GridPane loaded from FXML and wires its controls: login fields, two
 * delete delays with their "no delete" boxes, display toggles, call forwarding, and buttons for
 * web pages and a directory import. The login and delay fields share one validate handler. It
 * first pushes delays and toggles to Parametres.INSTANCE through updateParametres, then asks the
 * UIBuilder to update the login. Each checkbox also writes its own flag to Parametres.INSTANCE as
 * soon as it is toggled, while the typed delays are applied only on validation. The forwarding
 * state lives in isRenvoye; it is seeded from the builder and flipped by the local forwarding
 * handlers.
 */
package com.garbezo.builders;

import com.garbezo.connection.Action;
import com.garbezo.cti.Cti;
import com.garbezo.tools.CsvParser;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class ParametresBuilder {

    private final Tab parametresTab;
    TextField userField, aliasField, timeToDeleteConnus, timeToDeleteJournal;
    PasswordField passwordField;
    CheckBox noDeleteConnus, noDeleteJournal, displaySelfOnly, displayAllCalls, displaySurname;
    Button validateButton;
    Text confirmText, versionNumberText;
    CsvParser parser;
    /**
     * True only when user, password and alias all arrive empty; cleared after the first successful
     * validation, so checkForUpdate and initTabs run once per instance.
     */
    boolean firstLogin = false;
    private final Text authErrorText;
    private final Button extranetButton;
    private final CheckBox hideNumber;
    private final Button aideButton;
    private final Button importButton;

    /**
     * Mirrors the answering-machine label: true while the label offers to remove forwarding. Both
     * forwarding handlers change it.
     */
    public boolean isRenvoye = false;

    public Tab getTab() {
        return parametresTab;
    }

    public int tagada() {
        return 1;
    }

    public ParametresBuilder(final UIBuilder builder, String user, String password, String alias) {

        // All three arguments must be non-null, because isEmpty is called on each.
        if (user.isEmpty() && password.isEmpty() && alias.isEmpty()) {
            firstLogin = true;
        }

        parser = new CsvParser(UIBuilder.getAnnuaire());

        parametresTab = UIBuilder.loadTabFromFXML("Parametres");
        GridPane content = (GridPane) parametresTab.getContent();
        content.setGridLinesVisible(UIBuilder.gridLine);

        confirmText = new Text(TextData.getInstance().getText("PARAM_VALIDATE_OK"));
        confirmText.setFont(new Font(16));
        confirmText.getStyleClass().add("label-text");
        confirmText.setVisible(false);
        // Shares cell (2,10) with authErrorText; the validate handler hides both before showing at
        // most one, so they never appear together.
        GridPane.setConstraints(confirmText, 2, 10);

        authErrorText = new Text(TextData.getInstance().getText("AUTH_ERROR"));
        authErrorText.setFill(Color.RED);
        authErrorText.setFont(new Font("System Bold", 16));
        authErrorText.setVisible(false);
        GridPane.setConstraints(authErrorText, 2, 10);

        // updateParametres runs before the login check, so delays and toggles are saved even when
        // updateLoginInfo returns false.
        EventHandler<ActionEvent> onValidateListener = event -> {
            confirmText.setVisible(false);
            authErrorText.setVisible(false);
            updateParametres();
            if (builder.updateLoginInfo(userField.getText(), passwordField.getText(), aliasField.getText())) {
                confirmText.setVisible(true);
                if (firstLogin) {
                    // si première saisie, initialisation des tabs
                    firstLogin = false;
                    builder.checkForUpdate();
                    builder.initTabs();
                }
            } else {
                authErrorText.setVisible(true);
            }
        };

        versionNumberText = new Text("Version " + Cti.versionNumber);
        versionNumberText.getStyleClass().add("label-text");
        GridPane.setConstraints(versionNumberText, 2, 0);
        content.getChildren().add(versionNumberText);

        userField = new TextField(user);
        userField.setOnAction(onValidateListener);
        GridPane.setConstraints(userField, 0, 1);
        content.getChildren().add(userField);

        passwordField = new PasswordField();
        passwordField.setText(password);
        passwordField.setOnAction(onValidateListener);
        GridPane.setConstraints(passwordField, 0, 3);
        content.getChildren().add(passwordField);

        aliasField = new TextField(alias);
        aliasField.setOnAction(onValidateListener);
        GridPane.setConstraints(aliasField, 0, 5);
        content.getChildren().add(aliasField);

        timeToDeleteConnus = new TextField(String.valueOf(Parametres.INSTANCE.getTimeToDeleteConnus()));
        // Editable state follows the no-delete flag; the checkbox handler below keeps the two in
        // step.
        timeToDeleteConnus.setEditable(!Parametres.INSTANCE.isNoDeleteConnus());
        timeToDeleteConnus.setOnAction(onValidateListener);

        noDeleteConnus = new CheckBox(TextData.getInstance().getText("PARAM_ENTREE_NODELETE"));
        noDeleteConnus.setSelected(Parametres.INSTANCE.isNoDeleteConnus());
        // Writes the flag at once, but the delay typed beside it only reaches Parametres on
        // validation.
        noDeleteConnus.setOnAction(event -> {
            Parametres.INSTANCE.setNoDeleteConnus(noDeleteConnus.isSelected());
            timeToDeleteConnus.setEditable(!noDeleteConnus.isSelected());
        });

        timeToDeleteJournal = new TextField(String.valueOf(Parametres.INSTANCE.getTimeToDeleteJournal()));
        timeToDeleteJournal.setEditable(!Parametres.INSTANCE.isNoDeleteJournal());
        timeToDeleteJournal.setOnAction(onValidateListener);

        noDeleteJournal = new CheckBox(TextData.getInstance().getText("PARAM_ENTREE_NODELETE"));
        noDeleteJournal.setSelected(Parametres.INSTANCE.isNoDeleteJournal());
        noDeleteJournal.setOnAction(event -> {
            Parametres.INSTANCE.setNoDeleteJournal(noDeleteJournal.isSelected());
            timeToDeleteJournal.setEditable(!noDeleteJournal.isSelected());
        });

        HBox deleteConnusBox = new HBox(10, timeToDeleteConnus, noDeleteConnus);
        HBox deleteJournalBox = new HBox(10, timeToDeleteJournal, noDeleteJournal);

        deleteConnusBox.setAlignment(Pos.CENTER_LEFT);
        deleteJournalBox.setAlignment(Pos.CENTER_LEFT);

        GridPane.setConstraints(deleteConnusBox, 0, 7);
        GridPane.setConstraints(deleteJournalBox, 0, 9);
        content.getChildren().addAll(deleteConnusBox, deleteJournalBox);

        displaySelfOnly = new CheckBox(TextData.getInstance().getText("PARAM_DISPLAY_SELF_ONLY"));
        displaySelfOnly.setSelected(Parametres.INSTANCE.isDisplaySelfOnly());
        displaySelfOnly.setOnAction(event -> Parametres.INSTANCE.setDisplaySelfOnly(displaySelfOnly.isSelected()));
        GridPane.setConstraints(displaySelfOnly, 2, 1);
        content.getChildren().add(displaySelfOnly);

        displayAllCalls = new CheckBox(TextData.getInstance().getText("PARAM_DISPLAY_ALL_CALLS"));
        displayAllCalls.setSelected(Parametres.INSTANCE.isDisplayAllCalls());
        displayAllCalls.setOnAction(event -> Parametres.INSTANCE.setDisplayAllCalls(displayAllCalls.isSelected()));
        GridPane.setConstraints(displayAllCalls, 2, 2);
        content.getChildren().add(displayAllCalls);

        displaySurname = new CheckBox(TextData.getInstance().getText("PARAM_DISPLAY_SURNAME"));
        displaySurname.setSelected(Parametres.INSTANCE.isDisplaySurname());
        displaySurname.setOnAction(event -> Parametres.INSTANCE.setDisplaySurname(displaySurname.isSelected()));
        GridPane.setConstraints(displaySurname, 2, 3);
        content.getChildren().add(displaySurname);

        final Text renvoiNumLabel = new Text("Renvoi vers un numéro");
        final Text renvoiRepLabel = new Text("Renvoi Répondeur");
        renvoiNumLabel.getStyleClass().add("label-text");
        final TextField renvoiNumField = new TextField();
        final Button renvoiNumButton = new Button();
        final Button renvoiRepButton = new Button();
        renvoiNumButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_validate"));

        // Empty input is ignored. After sending, the field is cleared, the view switches to the
        // home tab, and the answering-machine row switches to its removal text, so that button
        // then serves to cancel this number forwarding too.
        EventHandler<ActionEvent> renvoiNumHandler = event -> {
            if (!renvoiNumField.getText().isEmpty()) {
                UIBuilder.getConnectionManager().sendAction(new Action(Action.TypeAction.RENVOINUM, renvoiNumField.getText()));
                renvoiNumField.clear();
                builder.setSelected(AccueilBuilder.INSTANCE.getTab());
                isRenvoye = true;
                renvoiRepLabel.setText("Suppression du renvoi");
            }
        };

        renvoiNumButton.setOnAction(renvoiNumHandler);
        renvoiNumField.setOnAction(renvoiNumHandler);

        HBox renvoiNumBox = new HBox(10, renvoiNumLabel, renvoiNumField, renvoiNumButton);
        renvoiNumBox.setAlignment(Pos.CENTER_LEFT);
        GridPane.setConstraints(renvoiNumBox, 2, 7);
        content.getChildren().add(renvoiNumBox);

        renvoiRepLabel.getStyleClass().add("label-text");
        renvoiRepButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_renvoi_rep", 0.75, 0.75));

        // Initial forwarding label and flag come from the builder's own isRenvoye, not from the
        // server.
        if (builder.isRenvoye) {
            renvoiRepLabel.setText("Suppression du renvoi");
            isRenvoye = true;
        } else {
            renvoiRepLabel.setText("Renvoi vers le répondeur");
            isRenvoye = false;
        }

        // The same RENVOIREP action is sent in both states; only the label and flag alternate.
        // From false: send, label becomes "Suppression du renvoi", flag true; the next press sends
        // again and restores "Renvoi vers le répondeur".
        renvoiRepButton.setOnAction(event -> {
            UIBuilder.getConnectionManager().sendAction(new Action(Action.TypeAction.RENVOIREP));
            if (isRenvoye) {
                renvoiRepLabel.setText("Renvoi vers le répondeur");
                isRenvoye = false;
            } else {
                renvoiRepLabel.setText("Suppression du renvoi");
                isRenvoye = true;
            }
        });
        HBox renvoiRepBox = new HBox(10, renvoiRepLabel, renvoiRepButton);
        renvoiRepBox.setAlignment(Pos.CENTER_LEFT);
        GridPane.setConstraints(renvoiRepBox, 2, 8);
        content.getChildren().add(renvoiRepBox);

        validateButton = new Button();
        validateButton.setGraphic(SvgIconLoader.getInstance().getIcon("action_icon_validate"));
        validateButton.setOnAction(onValidateListener);

        // This fires on both selection and deselection, so a stale confirmation or error never
        // shows when the tab is reopened.
        parametresTab.setOnSelectionChanged(e -> {
            confirmText.setVisible(false);
            authErrorText.setVisible(false);
        });

        GridPane.setConstraints(validateButton, 2, 11);

        HBox webButtons = new HBox(3);

        webButtons.setAlignment(Pos.CENTER_LEFT);

        GridPane.setConstraints(webButtons, 0, 11);
        content.getChildren().add(webButtons);

        extranetButton = new Button(TextData.getInstance().getText("EXTRANET_BUTTON"));
        extranetButton.setOnAction(event -> builder.loadPage(UIBuilder.getConnectionManager().getExtranetURL()));
        // The no-argument getIcon yields an Image, hence the ImageView wrapper; the named
        // overloads are passed straight to setGraphic.
        extranetButton.setGraphic(new ImageView(SvgIconLoader.getInstance().getIcon()));
        webButtons.getChildren().add(extranetButton);

        aideButton = new Button(TextData.getInstance().getText("HELP_BUTTON"));
        aideButton.setOnAction(event -> builder.loadPage(UIBuilder.getConnectionManager().getHelpURL()));
        aideButton.setGraphic(SvgIconLoader.getInstance().getIcon("icon_info"));
        webButtons.getChildren().add(aideButton);

        importButton = new Button(TextData.getInstance().getText("IMPORT_BUTTON"));
        // The chooser is owned by the primary window; the parser was built on the directory from
        // UIBuilder.getAnnuaire at construction.
        importButton.setOnAction(event -> parser.selectInputFile(UIBuilder.getPrimaryScene().getWindow()));

        webButtons.getChildren().add(importButton);

        content.getChildren().addAll(validateButton, confirmText, authErrorText);

        hideNumber = new CheckBox(TextData.getInstance().getText("HIDE_NUMBER"));
        hideNumber.setSelected(Parametres.INSTANCE.isHideNumber());
        hideNumber.setOnAction(event -> Parametres.INSTANCE.setHideNumber(hideNumber.isSelected()));

        // The image must be on the classpath, since toExternalForm is called on the lookup result
        // directly.
        Image img = new Image(getClass().getResource("/com/garbezo/res/masque.png").toExternalForm());
        hideNumber.setGraphic(new ImageView(img));

        GridPane.setConstraints(hideNumber, 0, 10);
        content.getChildren().add(hideNumber);
    }

    /**
     * Turns the two delay fields into ints for Parametres. A checked no-delete box gives 0 without
     * reading the field. Text that does not parse, such as "abc" or "", is replaced by "0" in the
     * field, logged as SEVERE and stored as 0. Valid input like "12" gives 12; negative numbers
     * parse and pass through unchanged.
     */
    private void updateParametres() {
        int deleteConnus;
        if (noDeleteConnus.isSelected()) {
            deleteConnus = 0;
        } else {
            try {
                deleteConnus = Integer.parseInt(timeToDeleteConnus.getText());
            } catch (NumberFormatException ex) {
                timeToDeleteConnus.setText("0");
                deleteConnus = 0;
                Logger.getLogger(ParametresBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        int deleteJournal;
        if (noDeleteJournal.isSelected()) {
            deleteJournal = 0;
        } else {
            try {
                deleteJournal = Integer.parseInt(timeToDeleteJournal.getText());
            } catch (NumberFormatException ex) {
                timeToDeleteJournal.setText("0");
                deleteJournal = 0;
                Logger.getLogger(ParametresBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // displaySurname is passed before displayAllCalls here, unlike their order in the grid, so
        // match updateData's parameter order when editing.
        Parametres.INSTANCE.updateData(deleteConnus, deleteJournal, displaySelfOnly.isSelected(), displaySurname.isSelected(),
                displayAllCalls.isSelected(), hideNumber.isSelected());
    }
}
