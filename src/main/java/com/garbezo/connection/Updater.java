/*
 * Polling thread. Each round, unless told to skip, it refreshes the state through
 * ConnectionManager and queues the UI builder on the JavaFX thread. It then sleeps for a delay
 * that grows while replies fail.
 */
package com.garbezo.connection;

import com.garbezo.builders.UIBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

public class Updater extends Thread {

    private volatile boolean running;
    private long delay = 2000;
    private final UIBuilder builder;
    private final ConnectionManager connectionManager;
    private boolean skipNext;

    public synchronized void setDelay(long delay) {
        this.delay = delay;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }
    
    public synchronized void setSkipNext(boolean skipNext) {
        this.skipNext = skipNext;
    }

    public Updater(UIBuilder builder) {
        this.running = true;
        this.setDaemon(true);
        this.builder = builder;
        this.connectionManager = UIBuilder.getConnectionManager();
    }

    @Override
    public void run() {
        while (running) {
            if (!skipNext) {
                // The journal is requested only while the root pane's selected index is 2.
                boolean journal = UIBuilder.getRootPane().getSelectionModel().getSelectedIndex() == 2;
                connectionManager.updateEtat(journal);
                Platform.runLater(builder);
            }
            // Each failed reply adds 2000 ms, up to 60000, so the delays go 4000, 6000, and so on
            // up to 60000. One good reply resets the delay to 2000. This overrides any value given
            // to setDelay.
            if (!UIBuilder.getConnectionManager().getEtat().getRetour().getCode()) {
                if (delay < 60000) {
                    delay += 2000;
                }
            } else {
                delay = 2000;
            }
            // Cleared after one round, so setSkipNext(true) skips a single poll.
            skipNext = false;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                // An interrupt is only logged, and the loop continues while running is true.
                Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
}
