/*
 * Holds the user settings in one enum instance and saves them as a twelve-line UTF-8 text file
 * under the user's home folder. readData fills the fields by fixed line position, and writeData
 * writes them back in the same order, so the two lists must stay aligned. The setters,
 * setLoginInfo and updateData change only memory, and nothing reaches disk until writeData runs. A
 * missing file leaves the field initialisers in place. A short or malformed file keeps every field
 * read before the failing line and the defaults after it.
 */
package com.garbezo.builders;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * User settings, kept in ~/Documents/GarbeZo/Data/Parametres.data, one value a line, the
 * dateVersion first (CtiUpdater reads it there).
 */
public enum Parametres {
    /**
     * The one shared instance; its fields hold the defaults below until readData runs.
     */
    INSTANCE;

    /**
     * Stays 0 until a file is read, so any positive version the service offers compares as newer
     * in UIBuilder.checkForUpdate.
     */
    private int dateVersion = 0;
    private String user = "";
    private String password = "";
    private String alias = "";
    /**
     * Both retention values default to 30 when there is no file.
     */
    private int timeToDeleteConnus = 30;
    private int timeToDeleteJournal = 30;
    private boolean noDeleteConnus = false;
    private boolean noDeleteJournal = false;
    private boolean displaySelfOnly = false;
    private boolean displayAllCalls = false;
    private boolean displaySurname = false;
    private boolean hideNumber = false;

    private File getFile() {
        // Built from user.home at each call, so changing that property before a read or write
        // redirects the file.
        return new File(System.getProperty("user.home") + "/Documents/GarbeZo/Data/Parametres.data");
    }

    /**
     * A missing file keeps the defaults.
     */
    public void readData() {
        File file = getFile();
        if (!file.exists()) {
            return;
        }
        try {
            // Each get(index) throws IndexOutOfBoundsException on a file with fewer than twelve
            // lines, and the RuntimeException branch catches it. For example, a five-line file
            // sets dateVersion, user, password, alias and timeToDeleteConnus, then stops at
            // get(5).
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            // A non-numeric line throws NumberFormatException, which is caught below like a short
            // file.
            dateVersion = Integer.parseInt(lines.get(0));
            user = lines.get(1);
            password = lines.get(2);
            alias = lines.get(3);
            timeToDeleteConnus = Integer.parseInt(lines.get(4));
            timeToDeleteJournal = Integer.parseInt(lines.get(5));
            // parseBoolean gives true only for "true" in any case, so any other text, empty
            // included, becomes false without an exception.
            noDeleteConnus = Boolean.parseBoolean(lines.get(6));
            noDeleteJournal = Boolean.parseBoolean(lines.get(7));
            displaySelfOnly = Boolean.parseBoolean(lines.get(8));
            displayAllCalls = Boolean.parseBoolean(lines.get(9));
            displaySurname = Boolean.parseBoolean(lines.get(10));
            hideNumber = Boolean.parseBoolean(lines.get(11));
        } catch (IOException | RuntimeException ex) {
            // Logged and not rethrown, so the caller goes on with whatever mix of read and default
            // values the loop reached.
            Logger.getLogger(Parametres.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void writeData() {
        File file = getFile();
        // Creates Documents/GarbeZo/Data before the first write; its result is ignored, and a
        // folder that can't be made shows up as the PrintWriter's IOException.
        file.getParentFile().mkdirs();
        // This PrintWriter constructor creates the file or truncates it. println ends lines with
        // the platform separator, and readAllLines accepts any of the usual separators.
        try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
            // The order must match readData's indices 0 to 11.
            writer.println(dateVersion);
            writer.println(user);
            writer.println(password);
            writer.println(alias);
            writer.println(timeToDeleteConnus);
            writer.println(timeToDeleteJournal);
            writer.println(noDeleteConnus);
            writer.println(noDeleteJournal);
            writer.println(displaySelfOnly);
            writer.println(displayAllCalls);
            writer.println(displaySurname);
            writer.println(hideNumber);
        } catch (IOException ex) {
            Logger.getLogger(Parametres.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Leaves the noDelete flags, the login and dateVersion untouched and writes nothing. The
     * parameters come in a different order from the fields (displaySurname before
     * displayAllCalls), so callers must follow this signature.
     */
    public void updateData(int timeToDeleteConnus, int timeToDeleteJournal, boolean displaySelfOnly,
            boolean displaySurname, boolean displayAllCalls, boolean hideNumber) {
        this.timeToDeleteConnus = timeToDeleteConnus;
        this.timeToDeleteJournal = timeToDeleteJournal;
        this.displaySelfOnly = displaySelfOnly;
        this.displaySurname = displaySurname;
        this.displayAllCalls = displayAllCalls;
        this.hideNumber = hideNumber;
    }

    /**
     * Memory only; UIBuilder.updateLoginInfo calls writeData right after it.
     */
    public void setLoginInfo(String user, String password, String alias) {
        this.user = user;
        this.password = password;
        this.alias = alias;
    }

    public int getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(int dateVersion) {
        this.dateVersion = dateVersion;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getAlias() {
        return alias;
    }

    public int getTimeToDeleteConnus() {
        return timeToDeleteConnus;
    }

    public int getTimeToDeleteJournal() {
        return timeToDeleteJournal;
    }

    public boolean isNoDeleteConnus() {
        return noDeleteConnus;
    }

    /**
     * The two noDelete flags change only through their own setters, never through updateData.
     */
    public void setNoDeleteConnus(boolean noDeleteConnus) {
        this.noDeleteConnus = noDeleteConnus;
    }

    public boolean isNoDeleteJournal() {
        return noDeleteJournal;
    }

    public void setNoDeleteJournal(boolean noDeleteJournal) {
        this.noDeleteJournal = noDeleteJournal;
    }

    public boolean isDisplaySelfOnly() {
        return displaySelfOnly;
    }

    public void setDisplaySelfOnly(boolean displaySelfOnly) {
        this.displaySelfOnly = displaySelfOnly;
    }

    public boolean isDisplayAllCalls() {
        return displayAllCalls;
    }

    public void setDisplayAllCalls(boolean displayAllCalls) {
        this.displayAllCalls = displayAllCalls;
    }

    public boolean isDisplaySurname() {
        return displaySurname;
    }

    public void setDisplaySurname(boolean displaySurname) {
        this.displaySurname = displaySurname;
    }

    public boolean isHideNumber() {
        return hideNumber;
    }

    public void setHideNumber(boolean hideNumber) {
        this.hideNumber = hideNumber;
    }
}
