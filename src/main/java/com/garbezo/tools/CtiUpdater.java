package com.garbezo.tools;

import com.garbezo.builders.Parametres;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Télécharge une nouvelle version du jar et la lance à la place de la version en cours
 */
public class CtiUpdater {

    private final String accessUrl; // str de l'adresse url, la version distante de l'application
    private final int dateversion; // la version désirée du fichier

    public CtiUpdater(String accessUrl, int dateversion) {
        this.accessUrl = accessUrl;
        this.dateversion = dateversion;
    }

    // on télécharge le .jar depuis l'url
    public void update() {
        try {
            URL accessURL = new URL(accessUrl);
            // temp_jCTI.jar goes beside the running jar, where its start copies it over jCTI.jar.
            File tempJar = new File(new File(CtiUpdater.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .getParentFile(), "temp_jCTI.jar");
            try (ReadableByteChannel rbc = Channels.newChannel(accessURL.openStream());
                    FileOutputStream fos = new FileOutputStream(tempJar)) {
                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            }
            // après le download, on peut écrire le nouveau numéro de version
            Parametres.INSTANCE.setDateVersion(dateversion);
            Parametres.INSTANCE.writeData();
            // on lance le nouveau .jar
            Runtime.getRuntime().exec(new String[] {"java", "-jar", tempJar.getPath()});
            System.exit(0);
        } catch (IOException | URISyntaxException ex) {
            Logger.getLogger(CtiUpdater.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    private void updateDateVersion(String newDateVersion) {
        try {
            File parametresFile = new File(System.getProperty("user.home") + "/Documents/GarbeZo/Data/Parametres.data");
            BufferedReader reader = new BufferedReader(new FileReader(parametresFile));
            // remove old date version
            reader.readLine();
            String toWrite = "";
            String line;
            // on lit le reste du fichier
            while ((line = reader.readLine()) != null) {
                System.out.println("read : " + line);
                toWrite += line + "\n";
            }
            // just use a new Buffered writer to write everything back!
            BufferedWriter writer = new BufferedWriter(new FileWriter(parametresFile));
            System.err.println("writing : " + newDateVersion);
            // on reecrit la date version
            writer.write(newDateVersion + "\n");
            // on écrit le reste du fichier
            writer.write(toWrite);
            writer.close();
        } catch (IOException ex) {
            Logger.getLogger(CtiUpdater.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String[] args) {
        CtiUpdater updater = new CtiUpdater("", 200);
        updater.update();
    }

}
