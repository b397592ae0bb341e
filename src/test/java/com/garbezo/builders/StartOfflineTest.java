/*
 * Starts the program with stored settings and its proxy on a free port where nothing answers, then
 * brings a fake service up on that same port. The tests run in @Order because they follow one
 * timeline: the offline checks, then the switch to the real tabs, then the live home board. The
 * service is created in the second test and stopped after all of them.
 */
package com.garbezo.builders;

import com.garbezo.FakeService;
import com.garbezo.Program;
import com.garbezo.tools.SvgIconLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.shape.SVGPath;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.garbezo.Program.fx;
import static com.garbezo.Program.nodes;
import static com.garbezo.Program.tab;
import static com.garbezo.Program.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A start with saved credentials and settings while the service can't be reached,
 * then the service answers and the home board follows it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartOfflineTest {

    static FakeService service;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        File data = Program.home(StartOfflineTest.class);
        // Stored settings lines; the checks below find u in the grid field at (0, 1), 12 in a
        // field of tab 4, and the Masquer mon numéro box ticked.
        Files.write(new File(data, "Parametres.data").toPath(),
                List.of("0", "u", "p", "204", "12", "30", "false", "false", "false", "false", "false", "true"));
        // The port is kept so that the second test's service can bind the same one the program
        // already uses.
        port = Program.freePort();
        Program.proxy(port);
        Program.start();
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    @Test
    @Order(1)
    void unreachableServiceShowsNoConnectionAndStoredSettingsComeBack() {
        // With no answer from the proxy port, the home and directory tabs show a ne répond pas
        // message in place of their content.
        assertTrue(fx(() -> nodes(tab(0).getContent(), Text.class).get(0).getText().contains("ne répond pas")));
        assertTrue(fx(() -> nodes(tab(1).getContent(), Text.class).get(0).getText().contains("ne répond pas")));
        assertEquals("u", fx(() -> ((TextField) UIBuilder.getNodeByColumnRowIndex(0, 1, (GridPane) tab(4).getContent())).getText()));
        assertTrue(fx(() -> nodes(tab(4).getContent(), TextField.class).stream().anyMatch(f -> f.getText().equals("12"))));
        assertTrue(fx(() -> nodes(tab(4).getContent(), CheckBox.class).stream()
                .anyMatch(box -> box.getText().equals("Masquer mon numéro") && box.isSelected())));
    }

    @Test
    @Order(2)
    void realTabsComeOnceTheServiceAnswers() throws Exception {
        // Once the service listens on the kept port, the home tab's grid gets its scroll pane at
        // (0, 0) and the directory tab gets its own at (1, 0).
        service = new FakeService(port);
        waitUntil("the real home tab", () -> tab(0).getContent() instanceof GridPane
                && UIBuilder.getNodeByColumnRowIndex(0, 0, (GridPane) tab(0).getContent()) instanceof ScrollPane);
        assertTrue(fx(() -> UIBuilder.getNodeByColumnRowIndex(1, 0, (GridPane) tab(1).getContent()) instanceof ScrollPane));
    }

    /**
     * Buttons inside the home tab's first EntreeAccueilGrid, one per extension of Interne.
     */
    static List<Button> posteButtons() {
        return nodes(nodes(tab(0).getContent(), com.garbezo.builders.components.EntreeAccueilGrid.class).get(0), Button.class);
    }

    static long barsOn() {
        List<ImageView> bars = nodes(tab(0).getContent(), com.garbezo.builders.components.SignalPane.class).get(0)
                .getChildren().stream().map(ImageView.class::cast).toList();
        // Counts the signal bars whose image is the same object as the first bar's, so with five
        // bars, 5 means all match and 3 means two differ.
        return bars.stream().filter(bar -> bar.getImage() == bars.get(0).getImage()).count();
    }

    @Test
    @Order(3)
    void homeBoardShowsTheExtensionsLiveWithTheOwnOneMarked() {
        waitUntil("three extensions in Interne", () -> posteButtons().size() == 3);
        List<String> styles = fx(() -> nodes(tab(0).getContent(), com.garbezo.builders.components.EntreeAccueilGrid.class)
                .get(0).getChildren().stream().map(n -> n.getStyle()).toList());
        // Before any change, the second extension's style holds red and the third's holds the base
        // color, while the first, the own one, shows the icon_poste_self SVG.
        assertTrue(styles.get(1).contains("red"), "Bruno is busy: " + styles);
        assertTrue(styles.get(2).contains(UIBuilder.baseColor), "Chloé is free: " + styles);
        String self = SvgIconLoader.getInstance().getIcon("icon_poste_self").getContent();
        assertEquals(self, fx(() -> ((SVGPath) posteButtons().get(0).getGraphic()).getContent()));

        // A new account reply moves the second extension to sonnerie, shown in orange, and the
        // third to absent, shown through opacity.
        service.compte = FakeService.poste("204", "Alice", "libre") + FakeService.poste("205", "Bruno", "sonnerie")
                + FakeService.poste("206", "Chloé", "absent");
        waitUntil("Bruno ringing and Chloé absent", () -> {
            List<String> now = nodes(tab(0).getContent(), com.garbezo.builders.components.EntreeAccueilGrid.class)
                    .get(0).getChildren().stream().map(n -> n.getStyle()).toList();
            return now.get(1).contains("orange") && now.get(2).contains("opacity");
        });
        waitUntil("all bars on while the answers are fast", () -> barsOn() == 5);
        // Delaying each reply by 700 ms lowers the count of matching bars from 5 to 3.
        service.delayMs = 700;
        waitUntil("fewer bars once the latency grows", () -> barsOn() == 3);
    }
}
