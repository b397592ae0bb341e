/*
 * Exercises Etat against a fresh FakeService for each test. The Etat is built from a service URL
 * with user u, password p and alias 204 plus an empty Annuaire, and is updated once before each
 * test. One test covers a Communication placed by hand as the Situation's preparation. The other
 * checks that an unparsable or cut answer turns getRetour().getCode() false.
 */
package com.garbezo.connection;

import com.garbezo.FakeService;
import com.garbezo.Program;
import com.garbezo.metier.Annuaire;
import com.garbezo.metier.Communication;
import com.garbezo.metier.Entree;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The state the refreshes rest on: the local preparation of a dialled call, and a bad or cut answer. */
class EtatTest {

    FakeService service;
    Etat etat;

    /**
     * Per-test setup, so that changes a test makes to the service's password, retourExtra or cut
     * never reach the next test.
     */
    @BeforeEach
    void connect() throws Exception {
        service = new FakeService(0);
        Program.proxy(service.port());
        etat = new Etat("http://www.cti-service.example/client/xml/ctitel.php?utilisateur=u&passe=p&alias=204&prog=t",
                new Annuaire());
        etat.update(false);
    }

    @Test
    void localPreparationLastsEightSecondsOrUntilTheServiceReportsTheCall() {
        Communication preparation = new Communication(new Entree("", "0612345678", "", null));
        preparation.setId("prep_local");
        preparation.setDuree(0);
        etat.getSituation().setPreparation(preparation);
        // Four updates, at seconds = 2, 4, 6 and 8: each update adds 2 to the duration, and the
        // preparation stays current. The duration therefore follows the number of updates, not
        // clock time.
        for (int seconds = 2; seconds <= 8; seconds += 2) {
            etat.update(false);
            assertSame(preparation, etat.getSituation().getCurrent());
            assertEquals(seconds, preparation.getIntDuree());
        }
        // A fifth update, which would take the duration past 8, clears the preparation.
        etat.update(false);
        assertNull(etat.getSituation().getPreparation());

        // The duration is reset and the preparation set again; this time the service reports call
        // c1 to the same number, and one update replaces the preparation with c1.
        preparation.setDuree(0);
        etat.getSituation().setPreparation(preparation);
        service.situation = FakeService.call("principal", "c1", "0612345678", "");
        etat.update(false);
        assertNull(etat.getSituation().getPreparation());
        assertEquals("c1", etat.getSituation().getCurrent().getId());
    }

    @Test
    void answerThatCannotBeParsedOrIsCutCountsAsNoConnection() {
        // True after the update made in setup.
        assertTrue(etat.getRetour().getCode());
        // Appending "<broken" makes the answer unparsable, which must give a false code and a
        // latency of -1.
        service.retourExtra = "<broken";
        etat.update(false);
        assertFalse(etat.getRetour().getCode());
        assertEquals(-1, etat.getLatence());

        // Emptying retourExtra restores a good answer, which checks recovery before the cut case.
        service.retourExtra = "";
        etat.update(false);
        assertTrue(etat.getRetour().getCode());
        service.cut = true;
        etat.update(false);
        assertFalse(etat.getRetour().getCode());
    }
}
