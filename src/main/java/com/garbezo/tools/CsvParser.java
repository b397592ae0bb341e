/*
 * Moves directory data between the Annuaire model and text files: an import of an external CSV
 * picked by the user, and a save/load pair for the application's own Entrees.data and Groupes.data
 * under the user's Documents/GarbeZo/Data folder. Import goes from selectInputFile to
 * loadExternalCSV, which cleans each row and hands it to the three-argument makeEntree; missing
 * groups are created through addToGroupes. save writes every entry and then every group as
 * comma-separated quoted fields, and load reads them back, groups first, through the array form of
 * makeEntree. writeEntree's field order is the order makeEntree(String[]) reads, so the two must
 * change together.
 */
package com.garbezo.tools;

import com.garbezo.cti.Cti;
import com.garbezo.metier.Annuaire;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Groupe;
import com.garbezo.metier.Poste;
import com.garbezo.metier.Serializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Window;

public class CsvParser {
    private final FileChooser fileChooser;
    private Window owner;
    private ArrayList<Entree> entrees;
    private final Annuaire annuaire;
    private HashMap<String, String> parseLater;

    public CsvParser(Annuaire annuaire) {
        this.annuaire = annuaire;
        fileChooser = new FileChooser();
        entrees = null;

    }

    public ArrayList<Entree> getEntrees() {
        return entrees;
    }

    /**
     * Opens a file chooser and, once a file is picked, asks for confirmation in a window-modal
     * dialog; only the OK button starts the import, so cancelling the chooser (null file) or
     * pressing any other button changes nothing.
     */
    public void selectInputFile(Window owner) {
        File inputFile = fileChooser.showOpenDialog(owner);
        if (inputFile != null) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle(TextData.getInstance().getText("WARNING_POPUP"));
            alert.initModality(Modality.WINDOW_MODAL);
            alert.initOwner(owner);
            alert.setHeaderText(TextData.getInstance().getText("IMPORT_CONFIRM") + inputFile.getName() + "?");
            Optional<ButtonType> result = alert.showAndWait();
            if (result.get() == ButtonType.OK) {
                loadExternalCSV(inputFile);
            }
        }
    }

    /**
     * Joins the '%'-separated pieces of a name in a new order with no separator, so spacing must
     * come from the pieces: "B%A " gives "A B", and with three or more pieces and a dot in the
     * second the order is second, third, first, so "C%A.%B " gives "A.B C". Unused pieces are
     * dropped; a name without '%' is only stripped of commas and trimmed.
     */
    private String formatName(String name) {
        // on remet dans l'ordre les morceaux du nom separes par '%'
        name = name.replace(",", "");// on enleve les virgules   
        String[] nameArray = name.split("%");
        String result;
        if (nameArray.length > 2 && nameArray[1].contains(".")) {
            result = nameArray[1] + nameArray[2] + nameArray[0];
        } else if (nameArray.length > 1) {
            result = nameArray[1] + nameArray[0];
        } else {
            result = nameArray[0];
        }
        result = result.trim();
        return result;
    }

    /**
     * Looks each name up in the annuaire and creates and registers a Groupe when none exists; an
     * empty name never creates a group, and a repeated name finds the group made by its first
     * occurrence.
     */
    private void addToGroupes(String[] groupes, Entree entree) {
        for (String groupeName : groupes) {
            Groupe tmp = annuaire.getGroupeByName(groupeName);
            if (tmp == null && !groupeName.isEmpty()) {
                tmp = new Groupe(groupeName);
                annuaire.addGroupe(tmp);
            }
            if (tmp != null) {
                entree.addToGroupe(tmp);
            }
        }
    }

    /**
     * Since "".split(";") yields one empty element, a row with no groups takes the else branch and
     * lands in "Non classés"; a list such as "A;;B" starts non-empty, so its empty middle name is
     * just skipped by addToGroupes.
     */
    private void makeEntree(String name, String[] groupes, String number) {
        // on  initialise l'entree avec ses infos
        Entree newEntree = new Entree(name, number, "", null);
        if (groupes.length > 0 && !groupes[0].isEmpty()) {
            System.out.println("addToGRoupes : " + Arrays.toString(groupes));
            /*
             Si le groupe existe dans le modèle, on l'ajoute directement.
             Si le groupe n'existe pas dans le modèle, on le crée et on l'ajoute ensuite
             */
            System.out.println("groupes[0]: " + groupes[0]);
            addToGroupes(groupes, newEntree);
        } else {
            newEntree.addToGroupe(annuaire.getGroupeByName("Non classés"));
        }
        // on ajoute l'entrée au modèle
        annuaire.addEntree(newEntree);
    }

    /**
     * Needs at least seven fields in writeEntree's order: name, groups, number, surname, insertion
     * date, icon path, color. A group named exactly "Interne" makes the entry a Poste in the
     * ABSENT state instead of a plain Entree.
     */
    private void makeEntree(String[] data) {
        Entree newEntree = null;

        String[] groupes = data[1].split(";");
        // on cherche si c'est un poste
        for (String groupe : groupes) {
            if ("Interne".equals(groupe)) {
                newEntree = new Poste("", "", "", null, Poste.EtatPoste.ABSENT);
            }
        }
        if (newEntree == null) {
            newEntree = new Entree("", "", "", null);
        }
        newEntree.setName(data[0]);

        addToGroupes(groupes, newEntree);

        // gestion des numeros internes
        if (newEntree instanceof Poste && data[2].matches("0\\+?\\d+")) {
            newEntree.setNumber("0", data[2].substring(1));
        } else {
            newEntree.setNumber(data[2]);
        }

        newEntree.setSurname(data[3]);
        newEntree.setInsertionDate(data[4]);
        File icon = new File(data[5]);
        newEntree.setIcon(icon);
        newEntree.setColor(data[6]);

        annuaire.addEntree(newEntree);

    }

    /**
     * Reads the file as ISO-8859-1 and takes name, groups and number from the first three columns.
     * A row is kept only when its cleaned number is non-empty and not already in the annuaire;
     * each kept row is added at once, so later rows repeating that number in the same file are
     * skipped too. An IOException is only logged and no result dialog appears.
     */
    public void loadExternalCSV(File inputFile) {
        int added = 0;
        Alert importResult = new Alert(Alert.AlertType.INFORMATION);
        importResult.initModality(Modality.WINDOW_MODAL);
        importResult.setTitle(TextData.getInstance().getText("IMPORT_RESULT"));

        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), "ISO-8859-1"))) {
            String line;
            // on saute la premiere ligne car elle contient le nom des colonnes
            br.readLine();
            //on lit les lignes une par une
            line = br.readLine();
            while (line != null) {
                String name = "";
                String groups = "";
                String number = "";
                // on decoupe sur les virgules situees hors des guillemets
                String[] fields = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                if (fields.length > 0) {
                    name = fields[0].replaceAll("\"", "").trim(); // on enleve les guillemets sur les valeurs
                }
                if (fields.length > 1) {
                    groups = fields[1].replaceAll("\"", "").trim();
                }
                if (fields.length > 2) {
                    System.out.println("number raw csv : " + fields[2]);
                    number = fields[2].replaceAll("\"", "").trim();
                    System.out.println("number 1st replace: " + number);
                    number = number.replaceAll("\\(.*\\)", ""); // on enleve tout ce qui est entre parenthèses
                    System.out.println("number 2nd replace: " + number);
                }
                if (!number.isEmpty()) {
                    // The greedy pattern above removed everything from the first '(' to the last
                    // ')', and this step strips spaces and stray parentheses, so "01 23 (bureau)
                    // 45" ends as "012345", which is both the duplicate key and the stored number.
                    number = number.replaceAll("[() ]+", "");
                    if (annuaire.getEntreeByNumber(number) == null) {
                        makeEntree(formatName(name), groups.split(";"), number);
                        added++;
                    }
                }
                line = br.readLine();
            }
            if (added > 1) {
                importResult.setHeaderText(added + " " + TextData.getInstance().getText("IMPORT_COUNT_PLUR"));
            } else if (added > 0) {
                importResult.setHeaderText(TextData.getInstance().getText("IMPORT_COUNT_SING"));
            } else {
                importResult.setHeaderText(TextData.getInstance().getText("IMPORT_COUNT_NONE"));
            }
            importResult.show();
        } catch (IOException ex) {
            Logger.getLogger(CsvParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Quoting keeps commas inside a value from splitting it on reload; an empty value writes
     * nothing, which reads back as an empty string.
     */
    private String writeField(String field) {
        if (!field.isEmpty()) {
            return "\"" + field + "\"";
        } else {
            return "";
        }
    }

    /**
     * Groups A and B give "A;B" in quotes once the final ';' is dropped; no groups give an empty
     * field.
     */
    private String formatGroups(ArrayList<Groupe> groupes) {
        String field = "";
        for (Groupe groupe : groupes) {
            field += groupe.getName() + ";";
        }
        return writeField(field.isEmpty() ? field : field.substring(0, field.length() - 1));
    }

    /**
     * A missing icon leaves its field empty so there are still seven fields. If building the group
     * field throws StringIndexOutOfBoundsException, the entry is printed and left out of the file.
     */
    private void writeEntree(Entree toWrite, PrintWriter writer) {
        String data = "";
        data += writeField(toWrite.getName()) + ",";
        try {
            data += formatGroups(toWrite.getGroupes()) + ",";
        } catch (StringIndexOutOfBoundsException ex) {
            System.err.println("Failed to write Entree : ");
            System.out.println(toWrite);
            return;
        }
        data += writeField(toWrite.getNumber().getFullNumber()) + ",";
        data += writeField(toWrite.getSurname()) + ",";
        data += writeField(toWrite.getFormatedInsertionDate()) + ",";
        if (toWrite.getIcon() != null) {
            data += writeField(toWrite.getIcon().getPath()) + ",";
        } else {
            data += ",";
        }
        data += writeField(toWrite.getColor());
        writer.println(data);
    }

    private void writeGroupe(Groupe groupe, PrintWriter writer) {
        String data = "";
        data += writeField(groupe.getName()) + ",";
        data += writeField(groupe.getColor());
        writer.println(data);
    }

    /**
     * Overwrites Entrees.data and then Groupes.data in UTF-8; if a file cannot be opened the
     * IOException is logged and writing stops there.
     */
    public void save() {
        try {
            PrintWriter writer = new PrintWriter(System.getProperty("user.home") + "/Documents/GarbeZo/Data/Entrees.data", "UTF-8");
            for (Entree entree : annuaire.getEntrees()) {
                writeEntree(entree, writer);
            }
            writer.close();

            writer = new PrintWriter(System.getProperty("user.home") + "/Documents/GarbeZo/Data/Groupes.data", "UTF-8");
            for (Groupe groupe : annuaire.getGroupeList()) {
                writeGroupe(groupe, writer);
            }
            writer.close();
        } catch (IOException ex) {
            Logger.getLogger(CsvParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each line is name,color and must have both fields; a known group only gets its color
     * updated, an unknown one is created and added first.
     */
    private void loadGroupes() {
        File groupeFile = new File(System.getProperty("user.home") + "/Documents/GarbeZo/Data/Groupes.data");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(groupeFile), "UTF-8"))) {
            String line;
            line = br.readLine();
            while (line != null) {
                String[] fields = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                fields[0] = fields[0].replace("\"", "");
                fields[1] = fields[1].replace("\"", "");
                Groupe tmp = annuaire.getGroupeByName(fields[0]);
                if (tmp == null) {
                    tmp = new Groupe(fields[0]);
                    annuaire.addGroupe(tmp);
                }
                tmp.setColor(fields[1]);
                line = br.readLine();
            }

        } catch (IOException ex) {
            Logger.getLogger(CsvParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Every quote is stripped from each field before makeEntree(String[]) rebuilds and adds the
     * entry.
     */
    private void loadEntrees() {
        File entreeFile = new File(System.getProperty("user.home") + "/Documents/GarbeZo/Data/Entrees.data");
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(entreeFile), "UTF-8"))) {
            String line;
            line = br.readLine();
            while (line != null) {
                // on decoupe sur les virgules situees hors des guillemets
                String[] fields = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                //on enleve les guillemets
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].replaceAll("\"", "");
                }
                makeEntree(fields);
                line = br.readLine();
            }
        } catch (IOException ex) {
            Logger.getLogger(CsvParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Groups come first so entries joining a group by name find it already present with its saved
     * color.
     */
    public void load() {
        if (Cti.debug) {
            System.out.println("Loading Annuaire...");
        }
        loadGroupes();
        loadEntrees();
    }

    /**
     * Fills an Annuaire obtained from Serializer.load with the data files and prints every entry.
     */
    public static void main(String[] args) {
        Annuaire test = (Annuaire) Serializer.load("Annuaire.data");
        CsvParser csvParser = new CsvParser(test);
        csvParser.load();
        test.getEntrees().stream().forEach((entree) -> {
            System.out.println(entree);
        });
    }
}
