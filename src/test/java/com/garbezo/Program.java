package com.garbezo;

import com.garbezo.builders.Parametres;
import com.garbezo.builders.UIBuilder;
import com.garbezo.cti.Cti;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.stage.Stage;
import javafx.stage.Window;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the program the way Cti does, once per test JVM (AccueilBuilder and AnnuaireBuilder are
 * enum singletons), with its data in a folder of its own, and runs code on the FX thread.
 */
public final class Program {

    public static Cti cti;

    /** A fresh data folder for this test class, under the user.home that surefire sets. */
    public static File home(Class<?> test) throws IOException {
        File home = new File(System.getProperty("user.home"), test.getSimpleName());
        if (home.exists()) {
            try (var files = Files.walk(home.toPath())) {
                files.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
            }
        }
        System.setProperty("user.home", home.getPath());
        File data = new File(home, "Documents/GarbeZo/Data");
        data.mkdirs();
        return data;
    }

    public static void saveLogin() {
        Parametres.INSTANCE.setLoginInfo("u", "p", "204");
        Parametres.INSTANCE.writeData();
    }

    /** Points the program's requests at this machine's port through the JVM's proxy setting. */
    public static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static void startPlatform() {
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    public static void start() {
        startPlatform();
        fx(() -> {
            cti = new Cti();
            cti.start(new Stage());
            return null;
        });
    }

    /** Starts without waiting, for a start that stops on a prompt. */
    public static void startLater() {
        startPlatform();
        later(() -> {
            cti = new Cti();
            cti.start(new Stage());
        });
    }

    public static <T> T fx(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    public static void later(Runnable task) {
        Platform.runLater(task);
    }

    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 25000;
        while (System.currentTimeMillis() < end) {
            if (fx(condition)) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        fail("timed out waiting: " + what);
    }

    public static Tab tab(int index) {
        return UIBuilder.getRootPane().getTabs().get(index);
    }

    /** Every node of that type under root, scroll pane contents included. */
    public static <T> List<T> nodes(Node root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ScrollPane && ((ScrollPane) root).getContent() != null) {
            found.addAll(nodes(((ScrollPane) root).getContent(), type));
        } else if (root instanceof Parent) {
            for (Node child : ((Parent) root).getChildrenUnmodifiable()) {
                found.addAll(nodes(child, type));
            }
        }
        return found;
    }

    public static <T> T node(Node root, Class<T> type) {
        List<T> found = nodes(root, type);
        if (found.isEmpty()) {
            fail("no " + type.getSimpleName());
        }
        return found.get(0);
    }

    /** The showing window whose scene holds a node with that fx:id, or null. */
    public static Window windowWith(String id) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window.getScene() != null && window.getScene().lookup(id) != null) {
                return window;
            }
        }
        return null;
    }

    /** Presses that button of the confirmation or information dialog on screen. */
    public static void answerDialog(ButtonType button) {
        waitUntil("a dialog", () -> dialog() != null);
        fx(() -> {
            ((Button) dialog().lookupButton(button)).fire();
            return null;
        });
    }

    public static DialogPane dialog() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
                return (DialogPane) window.getScene().getRoot();
            }
        }
        return null;
    }

    private Program() {
    }
}
