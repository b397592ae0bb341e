/*
 * Builds the main window once and refreshes it from the connection state after each request. The
 * constructor loads the directory and journal from serialized files, creates the
 * ConnectionManager, assembles the five tabs, the scene and the incoming-call window, and starts
 * the Updater last. run reads the manager's Etat and pushes it to the AccueilBuilder singleton, to
 * the Annuaire's "Interne" group, to the signal window and, while its tab is selected, to the
 * journal. Several members are static and are set by the constructor, so the static getters return
 * null until a UIBuilder exists.
 */
package com.garbezo.builders;

import com.garbezo.builders.components.LabeledProgressBar;
import com.garbezo.builders.window.AddressBarWindowController;
import com.garbezo.builders.window.WarningPopupController;
import com.garbezo.connection.ConnectionManager;
import com.garbezo.connection.Etat;
import com.garbezo.connection.Retour;
import com.garbezo.connection.Situation;
import com.garbezo.connection.Updater;
import com.garbezo.cti.Cti;
import com.garbezo.exception.EdException;
import com.garbezo.metier.Annuaire;
import com.garbezo.metier.Communication;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Groupe;
import com.garbezo.metier.Journal;
import com.garbezo.metier.Poste;
import com.garbezo.metier.Serializer;
import com.garbezo.tools.CsvParser;
import com.garbezo.tools.CtiUpdater;
import com.garbezo.tools.SvgIconLoader;
import com.garbezo.tools.TextData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedList;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

/**
 * The main window: a TabPane holding, in this order, Accueil, Annuaire, Journal, Web and
 * Paramètres. The Updater and the ActionManager post it on the FX thread after each request.
 */
public class UIBuilder implements Runnable {

    /**
     * CSS colour strings shared with other builders; the tests look for renvoiColor in the group
     * tiles' style while forwarding is on.
     */
    public static final String baseColor = "#8fb8de";
    public static final String baseColorLighter = "#d3e4f3";
    public static final String renvoiColor = "#f5b041";
    /**
     * Global flags; the constructor overwrites printRequest from Cti.debug.
     */
    public static boolean gridLine = false;
    public static boolean printRequest = false;

    /**
     * Parallel arrays indexed by tab position: decorateTabs pairs entry i with tab i, so a change
     * to the tab order in the constructor needs the same change here, and makeWebTab reads index
     * 3.
     */
    private static final String[] tabTitles = {"Accueil", "Annuaire", "Journal", "Web", "Paramètres"};
    private static final String[] tabIcons = {"tab_icon_accueil", "tab_icon_annuaire", "tab_icon_journal",
        "tab_icon_web", "tab_icon_parametres"};

    /**
     * These statics let other classes reach the scene, manager, directory, journal builder and tab
     * pane without a reference; each is assigned in the constructor.
     */
    private static Scene primaryScene;
    private static ConnectionManager connectionManager;
    private static Annuaire annuaire;
    private static JournalBuilder journalBuilder;
    private static TabPane rootPane;

    /**
     * Set by run to whether the last OK situation had a non-empty forwarding target.
     */
    public boolean isRenvoye = false;
    private final Journal journal;
    private final SignalWindow signalWindow;
    private final Updater updater;
    private final WebView webView = new WebView();
    private final Tab webTab;
    /**
     * False when the first state's return code was not OK; initTabs then replaces tabs 0 and 1
     * once and sets it to true.
     */
    private boolean tabsReady;

    public static Scene getPrimaryScene() {
        return primaryScene;
    }

    public static ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public static Annuaire getAnnuaire() {
        return annuaire;
    }

    public static JournalBuilder getJournalBuilder() {
        return journalBuilder;
    }

    public static TabPane getRootPane() {
        return rootPane;
    }

    public Updater getUpdater() {
        return updater;
    }

    public static Tab loadTabFromFXML(String name) {
        try {
            // Wraps the checked IOException so that callers need not declare it.
            return FXMLLoader.load(UIBuilder.class.getResource("/com/garbezo/builders/fxml/" + name + ".fxml"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * A child whose column or row index is unset counts as being in column or row 0.
     */
    public static Node getNodeByColumnRowIndex(int column, int row, GridPane pane) {
        // Linear scan that returns the first match in child order, or null when no child matches.
        for (Node node : pane.getChildren()) {
            Integer nodeColumn = GridPane.getColumnIndex(node);
            Integer nodeRow = GridPane.getRowIndex(node);
            // A missing index counts as 0, GridPane's own default, so a child with no index set
            // matches (0, 0).
            if ((nodeColumn == null ? 0 : nodeColumn) == column && (nodeRow == null ? 0 : nodeRow) == row) {
                return node;
            }
        }
        return null;
    }

    public UIBuilder() {
        printRequest = Cti.debug;
        // The CSV copy is the fallback of a directory file that is missing or can't be read.
        try {
            // Any EdException from the serialized directory falls back to a fresh Annuaire filled
            // from the CSV copy that save also writes.
            annuaire = (Annuaire) Serializer.load("Annuaire.data");
        } catch (EdException ex) {
            annuaire = new Annuaire();
            new CsvParser(annuaire).load();
        }
        Journal loadedJournal;
        try {
            // A journal that can't be loaded starts empty; it has no CSV fallback.
            loadedJournal = (Journal) Serializer.load("Journal.data");
        } catch (EdException ex) {
            loadedJournal = new Journal();
        }
        // Assigned through a local because the field is final and may be assigned only once.
        journal = loadedJournal;

        connectionManager = new ConnectionManager(this);
        connectionManager.setAnnuaire(annuaire);
        Etat etat = connectionManager.getEtat();
        // The first answer's code decides whether the tabs added below are final (true) or await
        // initTabs (false).
        tabsReady = etat.getRetour().getCode();

        rootPane = new TabPane();
        rootPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
        // The journal tab starts from the calls held in the current state.
        journalBuilder = new JournalBuilder(journal, etat.getAppels());
        webTab = makeWebTab();
        ParametresBuilder parametresBuilder = new ParametresBuilder(this, Parametres.INSTANCE.getUser(),
                Parametres.INSTANCE.getPassword(), Parametres.INSTANCE.getAlias());
        // This order has to match tabTitles and tabIcons.
        rootPane.getTabs().addAll(AccueilBuilder.INSTANCE.getTab(), AnnuaireBuilder.INSTANCE.getTab(),
                journalBuilder.getTab(), webTab, parametresBuilder.getTab());
        // Runs after the tabs are added because it reads them by index, and it replaces any text
        // and graphic they had.
        decorateTabs();

        primaryScene = new Scene(rootPane, 900, 650);
        primaryScene.getStylesheets().add(UIBuilder.class.getResource("/com/garbezo/res/jCTI.css").toExternalForm());
        // Both are created before the Updater starts, so every field that run reads is set by
        // then.
        signalWindow = new SignalWindow(Cti.getPrimaryStage(), connectionManager);
        updater = new Updater(this);
        updater.start();
    }

    private void decorateTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            // Throws IndexOutOfBoundsException if the pane holds fewer than five tabs.
            Tab tab = rootPane.getTabs().get(i);
            tab.setText(tabTitles[i]);
            tab.setGraphic(SvgIconLoader.getInstance().getIcon(tabIcons[i]));
        }
    }

    /**
     * A window of the main one, showing what the loader loads.
     */
    private static Stage windowOf(FXMLLoader loader) {
        Stage stage = new Stage();
        // Owned by the main stage. Callers block in showAndWait until it closes.
        stage.initOwner(Cti.getPrimaryStage());
        try {
            // The controller exists only after load, so callers call getController after windowOf
            // returns.
            stage.setScene(new Scene(loader.load()));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return stage;
    }

    private Tab makeWebTab() {
        Button addressButton = new Button();
        addressButton.setGraphic(SvgIconLoader.getInstance().getIcon("tab_icon_web"));
        // Opens the address dialog prefilled with the manager's extranet URL, waits for it to
        // close, and loads the URL only when the dialog was validated.
        addressButton.setOnAction(event -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/garbezo/builders/window/AddressBarWindow.fxml"));
            Stage stage = windowOf(loader);
            stage.getIcons().add(SvgIconLoader.getInstance().getIcon());
            AddressBarWindowController controller = loader.getController();
            controller.initData(connectionManager.getExtranetURL());
            stage.showAndWait();
            if (controller.getValidate()) {
                loadPage(controller.getURL());
            }
        });
        // Lets the web view take the height left under the address button and the progress bar.
        VBox.setVgrow(webView, Priority.ALWAYS);
        return new Tab(tabTitles[3], new VBox(5, addressButton, new LabeledProgressBar(webView.getEngine()), webView));
    }

    /**
     * Posted after each request. Nothing but the signal changes while the last answer is not OK.
     */
    @Override
    public void run() {
        // The signal strength is updated before the return check, so latency still shows while
        // answers fail.
        Etat etat = connectionManager.getEtat();
        AccueilBuilder.INSTANCE.updateSignal(etat.getLatence());
        if (!etat.getRetour().getCode()) {
            return;
        }
        // Only the first OK answer after a failed start does anything here.
        initTabs();
        Situation situation = etat.getSituation();
        updatePostes(etat.getPostes());

        // Any non-empty forwarding target counts as forwarded.
        isRenvoye = !situation.getRenvoi().isEmpty();
        AccueilBuilder.INSTANCE.updateRenvoiRep(situation.getRenvoi());
        Communication current = situation.getCurrent();
        AccueilBuilder.INSTANCE.updateCom(current, situation.isFrequenceVocale(), situation.isEnregistre());
        // A copy, so putting the principal call in front leaves the situation's hold list
        // unchanged.
        LinkedList<Communication> held = new LinkedList<>(situation.getGarde());
        Communication principal = situation.getPrincipal();
        if (principal != null && principal.getEtat() == Communication.EtatCommunication.EN_ATTENTE) {
            held.addFirst(principal);
        }
        // remove drops the first equal element, and peekFirst gives null on an empty list. For
        // example, a principal call p on hold with garde [a, c] and current c gives [p, a, c],
        // then [p, a], so p is shown.
        held.remove(current);
        AccueilBuilder.INSTANCE.updateAttente(held.peekFirst());
        AccueilBuilder.INSTANCE.updateConference(situation.getConferenceComs());
        AccueilBuilder.INSTANCE.update();

        Communication signal = situation.getSonnerie();
        // With "display all calls", a signalling call from the hold list stands in when nothing is
        // ringing.
        if (signal == null && Parametres.INSTANCE.isDisplayAllCalls()) {
            signal = situation.getGarde().stream()
                    .filter(com -> com.getEtat() == Communication.EtatCommunication.SIGNAL).findFirst().orElse(null);
        }
        if (signal != null) {
            // The flag compares references, so it is true only when the signalling call is the
            // very object reported as current.
            signalWindow.show(signal, signal == current);
        } else {
            signalWindow.hide();
        }

        // Index 2 is the Journal tab. It is refreshed only while selected, so when selected again
        // it waits for the next run.
        if (rootPane.getSelectionModel().getSelectedIndex() == 2) {
            journalBuilder.update(etat.getAppels());
        }
    }

    /**
     * The account's extensions go into "Interne": a known one takes the new state and name. With
     * "display self only" the others are taken out until the box is cleared.
     */
    private void updatePostes(ArrayList<Poste> postes) {
        Groupe interne = annuaire.getGroupeByName("Interne");
        for (Poste poste : postes) {
            Entree known = annuaire.getEntreeByNumber(poste.getNumber());
            // With "display self only", every extension except the user's alias is dropped if it
            // is a known Poste in Interne. With alias 204 and extensions 204, 205 and 206, for
            // example, 205 and 206 are removed and only 204 is updated or added.
            if (Parametres.INSTANCE.isDisplaySelfOnly() && !poste.getNumber().equals(Parametres.INSTANCE.getAlias())) {
                if (known instanceof Poste && known.isInGroup(interne)) {
                    annuaire.removeEntree(known);
                }
            } else if (known instanceof Poste) {
                ((Poste) known).setEtat(poste.getEtat());
                known.setName(poste.getName());
            } else if (known == null) {
                poste.addToGroupe(interne);
                annuaire.addEntree(poste);
            }
        }
    }

    public boolean updateLoginInfo(String user, String password, String alias) {
        // Saved to disk before the manager is told, so the new login stays saved whatever the
        // manager returns.
        Parametres.INSTANCE.setLoginInfo(user, password, alias);
        Parametres.INSTANCE.writeData();
        return connectionManager.updateLoginInfo(user, password, alias);
    }

    /**
     * Replaces the error tabs of a start without login or connection by the real ones, once.
     */
    public void initTabs() {
        // The flag is set first, so later calls skip the rebuild.
        if (!tabsReady) {
            tabsReady = true;
            AccueilBuilder.INSTANCE.initTab();
            AnnuaireBuilder.INSTANCE.initTab();
            // New Tab objects replace the old ones in place, which is why decorateTabs has to set
            // their titles and icons again.
            rootPane.getTabs().set(0, AccueilBuilder.INSTANCE.getTab());
            rootPane.getTabs().set(1, AnnuaireBuilder.INSTANCE.getTab());
            decorateTabs();
        }
    }

    public void setSelected(Tab tab) {
        rootPane.getSelectionModel().select(tab);
    }

    public void loadPage(String url) {
        // A null URL does nothing and leaves the selected tab unchanged.
        if (url != null) {
            webView.getEngine().load(url);
            setSelected(webTab);
        }
    }

    public void checkForUpdate() {
        Retour retour = connectionManager.getEtat().getRetour();
        // Without a dateVersion in the answer, no new version is offered.
        if (retour.getDateVersion() == null) {
            return;
        }
        // Trimmed before parsing. A non-numeric value throws NumberFormatException, which this
        // method does not catch.
        int dateVersion = Integer.parseInt(retour.getDateVersion().trim());
        // The prompt shows only for a version newer than the saved one; with the default 0, any
        // positive version prompts.
        if (dateVersion > Parametres.INSTANCE.getDateVersion()) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/garbezo/builders/window/WarningPopup.fxml"));
            Stage stage = windowOf(loader);
            stage.setTitle(TextData.getInstance().getText("WARNING_POPUP"));
            stage.setResizable(false);
            WarningPopupController controller = loader.getController();
            controller.setWarningMsg(TextData.getInstance().getText("UPDATE_CONFIRM") + " ("
                    + retour.getTaille() / 1024 + " Ko)");
            stage.showAndWait();
            if (controller.getConfirm()) {
                new CtiUpdater(retour.getChemin(), dateVersion).update();
            }
        }
    }

    public void save() {
        // The directory is written twice: serialized, and as the CSV the constructor falls back
        // to.
        Serializer.save(annuaire, "Annuaire.data");
        new CsvParser(annuaire).save();
        Serializer.save(journal, "Journal.data");
    }
}
