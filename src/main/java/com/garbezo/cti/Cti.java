/*
 * JavaFX entry point that also completes a self-update before any window appears. start checks the
 * file name of the jar it runs from. As temp_jCTI.jar it copies itself over jCTI.jar in the same
 * folder, leaves a flag file, launches that copy in a new JVM and exits. As jCTI.jar with the flag
 * present it deletes the temporary jar and the flag. In other cases, or after a failed update
 * step, it shows the main window and asks UIBuilder to check for updates.
 */
package com.garbezo.cti;

import com.garbezo.builders.Parametres;
import com.garbezo.builders.UIBuilder;
import com.garbezo.tools.SvgIconLoader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.stage.Stage;

public class Cti extends Application {

    /**
     * Set in start only when the UI is shown. It stays null until then, and in an instance that
     * relaunches.
     */
    private static Stage primaryStage;
    private UIBuilder builder;

    public static Stage getPrimaryStage() {
        return primaryStage;
    }
    public static final String versionNumber = "1.21";
    /**
     * Set from the -debug argument in main before launch.
     */
    public static boolean debug = false;

    public void start(Stage primaryStage) {
        boolean relaunch = false;
        String fileName = "";
        File newFile = null;
        try {
            // Creates the data folder, parents included, on every start. mkdirs just returns false
            // when the folder already exists.
            File savefolder = new File(System.getProperty("user.home") + "/Documents/GarbeZo/Data/");
            savefolder.mkdirs();

            // Resolves the jar or folder the class was loaded from. Its file name chooses the
            // update branch below.
            File self = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
            // The flag persists between runs and tells the next jCTI.jar start that cleanup is
            // due.
            Path flagPath = FileSystems.getDefault().getPath(System.getProperty("user.home") + "/Documents/GarbeZo/flag_jCTI");

            //If jCTI was started after an auto-update, we copy the temp_jCTI.jar, then relaunch the new jCTI.jar and die.
            fileName = self.getName();
            File logFile = new File(System.getProperty("user.home") + "/Documents/GarbeZo/update.log");
            BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true));
            bw.write(new Date().toString() + " : Starting jCTI, filename = " + fileName + "\n");

            System.out.println(fileName);
            // Launched as temp_jCTI.jar: wait one second, flag, copy, relaunch. Launched as
            // jCTI.jar with the flag: clean up. Any other name, or jCTI.jar without the flag:
            // neither.
            if ("temp_jCTI.jar".equals(fileName)) {
                bw.write("jar name = temp_jCTI.jar, copying to jCTI.jar and relaunching\n");
                Thread.sleep(1000);
                bw.write("sleep done\n");
                System.out.println("old = " + self.getPath());
                System.out.println("new = " + self.getParent() + "/jCTI.jar");
                Path oldPath = FileSystems.getDefault().getPath(self.getPath());
                Path newPath = FileSystems.getDefault().getPath(self.getParent() + "/jCTI.jar");

                newFile = new File(self.getParent() + "/jCTI.jar");

                bw.write("Copying to jCTI.jar...\n");

                // The flag is created before the copy, so it exists even if the copy fails, and
                // the next jCTI.jar start will still clean up.
                if (!Files.exists(flagPath)) {
                    Files.createFile(flagPath);
                }
                // Overwrites any existing jCTI.jar.
                Files.copy(oldPath, newPath, StandardCopyOption.REPLACE_EXISTING);

                bw.write("Done\n");
                relaunch = true;
                bw.write("set relaunch to true\n");

            } else if ("jCTI.jar".equals(fileName) && Files.exists(flagPath)) {
                //If jCTI was started after successful jCTI.jar auto-update, we just clean up
                bw.write("jar name = jCTI.jar, detected flag_jCTI file, cleaning up\n");
                Path oldPath = FileSystems.getDefault().getPath(self.getParent() + "/temp_jCTI.jar");
                if (Files.exists(oldPath)) {
                    Files.delete(oldPath);
                }
                Files.delete(flagPath);
            }
            bw.close();

        } catch (URISyntaxException | IOException ex) {
            BufferedWriter bw = null;
            try {
                File errorLog = new File(System.getProperty("user.home") + "/Documents/GarbeZo/error.log");
                bw = new BufferedWriter(new FileWriter(errorLog, true));
                bw.write(new Date().toString() + " : " + "file : " + fileName + " : " + ex.toString());
                bw.close();
                Logger.getLogger(Cti.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex1) {
                Logger.getLogger(Cti.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(Cti.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        if (relaunch) {
            try {
                // The jCTI.jar just written, beside this jar, whatever the working directory.
                Runtime.getRuntime().exec(new String[] {"java", "-jar", newFile.getPath()});
                // Ends this JVM right after starting the new one. If exec fails, the method
                // returns without showing any window.
                System.exit(0);
            } catch (IOException ex) {
                Logger.getLogger(Cti.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Stored before the UI is built, so getPrimaryStage returns it from then on.
            Cti.primaryStage = primaryStage;
            builder = new UIBuilder();
            primaryStage.getIcons().add(SvgIconLoader.getInstance().getIcon());
            primaryStage.setScene(UIBuilder.getPrimaryScene());
            primaryStage.setMinHeight(600);
            primaryStage.setMinWidth(660);
            primaryStage.show();
            builder.checkForUpdate();
        }
    }

    @Override
    public void stop() {
        // Saves UI state and parameters before JavaFX shuts down. builder is set only on the
        // branch that shows the window.
        builder.save();
        Parametres.INSTANCE.writeData();
        try {
            super.stop();
        } catch (Exception ex) {
            Logger.getLogger(Cti.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String[] args) {
        // Only the first argument is checked, and only for the exact text -debug. All arguments
        // are still passed on to JavaFX.
        if (args.length > 0) {
            if ("-debug".equals(args[0])) {
                debug = true;
            }
        }
        launch(args);
    }

}
