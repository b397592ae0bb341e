/*
 * Runs Cti.main with "-debug" on a daemon thread and checks on System.out that the first request
 * is printed with its password shown as ****. Output is teed byte by byte to the old console and
 * to a buffer. The buffer is locked on itself because the program thread writes while the test
 * thread reads. The test polls every 100 ms, for up to 25 seconds, until "Sending request (1)"
 * appears.
 */
package com.garbezo.cti;

import com.garbezo.FakeService;
import com.garbezo.Program;
import com.garbezo.builders.UIBuilder;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** `-debug` as first argument prints the diagnostics and the requests. */
class DebugTest {

    @Test
    void debugArgumentPrintsTheRequestsWithTheirPasswordMasked() throws Exception {
        Program.home(DebugTest.class);
        Program.saveLogin();
        Program.proxy(new FakeService(0).port());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The PrintStream is built with autoflush set to true.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
        Thread program = new Thread(() -> Cti.main(new String[] {"-debug"}));
        // Daemon, so that the program thread, which the test never stops, does not keep the JVM
        // alive.
        program.setDaemon(true);
        program.start();

        // The loop ends either when the text appears or at the deadline; the assertion below then
        // prints the whole captured output as its message.
        long end = System.currentTimeMillis() + 25000;
        String out = "";
        while (!out.contains("Sending request (1)") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            synchronized (printed) {
                out = printed.toString();
            }
        }
        assertTrue(out.contains("Sending request (1) : http://www.cti-service.example/client/xml/ctitel.php?utilisateur=u&passe=****&alias=204"), out);
        // The raw password "p" must not appear anywhere in the captured output.
        assertFalse(out.contains("passe=p&"));
        assertTrue(out.contains("Loading Annuaire..."));
        assertTrue(Cti.debug && UIBuilder.printRequest);
    }
}
