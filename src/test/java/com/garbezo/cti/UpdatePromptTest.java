/*
 * Starts the program with a saved login and a service whose answer also carries a dateversion, a
 * taille of 2048 and a chemin. It then waits for a window holding #warningMsg and checks that its
 * text mentions the new version and its size. It refuses with #cancelButton, then checks that the
 * saved dateVersion stays 0 and that no temp_jCTI.jar exists in the working directory.
 */
package com.garbezo.cti;

import com.garbezo.FakeService;
import com.garbezo.Program;
import com.garbezo.builders.Parametres;

import java.io.File;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.garbezo.Program.fx;
import static com.garbezo.Program.waitUntil;
import static com.garbezo.Program.windowWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A newer version offered by the service is proposed once the window shows. */
class UpdatePromptTest {

    @BeforeAll
    static void start() throws Exception {
        Program.home(UpdatePromptTest.class);
        Program.saveLogin();
        FakeService service = new FakeService(0);
        // A taille of 2048 is expected to appear as "2 Ko" in the prompt: 2048 / 1024 = 2.
        service.retourExtra = "<dateversion>20270101</dateversion><taille>2048</taille>"
                + "<chemin>http://www.cti-service.example/telechargement/jCTI.jar</chemin>";
        Program.proxy(service.port());
        Program.startLater();
    }

    @Test
    void newerVersionIsProposedWithItsSizeAndRefusingKeepsThisOne() {
        // The prompt can appear after startup returns, so the test waits for it instead of
        // checking once.
        waitUntil("the update prompt", () -> windowWith("#warningMsg") != null);
        Scene prompt = fx(() -> windowWith("#warningMsg").getScene());
        String message = fx(() -> ((Text) prompt.lookup("#warningMsg")).getText());
        assertTrue(message.contains("nouvelle version") && message.contains("2 Ko"), message);
        // The main stage must still be showing while the prompt is open.
        assertTrue(fx(() -> Cti.getPrimaryStage().isShowing()));

        fx(() -> {
            ((Button) prompt.lookup("#cancelButton")).fire();
            return null;
        });
        waitUntil("the prompt closed", () -> windowWith("#warningMsg") == null);
        assertEquals(0, Parametres.INSTANCE.getDateVersion());
        // The path is relative, so it is resolved against the working directory of the test run.
        assertFalse(new File("temp_jCTI.jar").exists());
    }
}
