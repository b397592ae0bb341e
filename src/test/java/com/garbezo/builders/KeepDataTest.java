/*
 * Prepares a home folder with an unreadable Annuaire.data, CSV copies of the groups and entries,
 * and a serialized journal, then starts the program with its proxy on a free port. The test checks
 * what the start built, adds two entries and calls stop on Program.cti. It then reads the saved
 * files back through Serializer, CsvParser and the raw text of Entrees.data.
 */
package com.garbezo.builders;

import com.garbezo.Program;
import com.garbezo.builders.components.AppelNode;
import com.garbezo.metier.Annuaire;
import com.garbezo.metier.Appel;
import com.garbezo.metier.Entree;
import com.garbezo.metier.Journal;
import com.garbezo.metier.Serializer;
import com.garbezo.tools.CsvParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.garbezo.Program.fx;
import static com.garbezo.Program.nodes;
import static com.garbezo.Program.tab;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A start loads the journal and, when the directory file can't be read, the directory's CSV
 * copy; quitting saves the directory, its CSV copy and the journal.
 */
class KeepDataTest {

    static File data;

    @BeforeAll
    static void start() throws Exception {
        data = Program.home(KeepDataTest.class);
        // This content can't be read back as a directory, so the start has to take the directory
        // from the CSV copies below.
        Files.writeString(new File(data, "Annuaire.data").toPath(), "not a directory");
        // Each row pairs a group name with its color, as the #00aa00 check on Famille confirms.
        Files.write(new File(data, "Groupes.data").toPath(), List.of("\"Interne\",\"#8fb8de\"",
                "\"Non classés\",\"#8fb8de\"", "\"Connus\",\"#8fb8de\"", "\"Famille\",\"#00aa00\""), StandardCharsets.UTF_8);
        // Entry rows begin with name, group and number; 204 is a short number that is stored and
        // found as written.
        Files.write(new File(data, "Entrees.data").toPath(),
                List.of("\"Papa\",\"Famille\",\"0611223344\",\"P\",\"01/12/2026\",,\"\"",
                        "\"Accueil\",\"Interne\",\"204\",\"\",\"01/12/2026\",,\"\""), StandardCharsets.UTF_8);
        Journal journal = new Journal();
        // A call with reference J1, saved before the start so that tab 2 lists it.
        Appel appel = new Appel("Papa", "0611223344", "", null, new Date(), 60, Appel.TypeAppel.ENTRANT);
        appel.setReference("J1");
        journal.addAppel(appel);
        Serializer.save(journal, "Journal.data");
        // Nothing is started on this port in this test, so no service answers the program.
        Program.proxy(Program.freePort());
        Program.start();
    }

    @Test
    void startLoadsTheCsvCopyAndTheJournalAndQuittingSavesThem() throws Exception {
        Entree papa = UIBuilder.getAnnuaire().getEntreeByNumber("0611223344");
        assertEquals("Papa", papa.getName());
        assertTrue(papa.isInGroup("Famille"));
        assertEquals("#00aa00", UIBuilder.getAnnuaire().getGroupeByName("Famille").getColor());
        assertEquals("Accueil", UIBuilder.getAnnuaire().getEntreeByNumber("204").getName());
        assertEquals(List.of("J1"), fx(() -> nodes(tab(2).getContent(), AppelNode.class).stream()
                .map(node -> node.getAppel().getReference()).toList()));

        fx(() -> {
            UIBuilder.getAnnuaire().addEntree(new Entree("Tata", "0699999999", "",
                    UIBuilder.getAnnuaire().getGroupeByName("Famille")));
            // An entry with no group, which the CSV copy still holds, as the check on copy shows.
            UIBuilder.getAnnuaire().addEntree(new Entree("Seul", "0688888888", "", null));
            // Stop is called before any file is read, because the checks below read what quitting
            // saved.
            Program.cti.stop();
            return null;
        });
        Annuaire saved = (Annuaire) Serializer.load("Annuaire.data");
        assertEquals("Tata", saved.getEntreeByNumber("0699999999").getName());
        assertTrue(saved.getEntreeByNumber("0611223344").isInGroup("Famille"));
        // On quit, Entrees.data is rewritten with the new entry's name, group and number in that
        // order.
        assertTrue(Files.readString(new File(data, "Entrees.data").toPath()).contains("\"Tata\",\"Famille\",\"0699999999\""));
        Annuaire copy = new Annuaire();
        // A fresh Annuaire filled by load() reads the CSV copy, apart from Annuaire.data.
        new CsvParser(copy).load();
        assertEquals("Seul", copy.getEntreeByNumber("0688888888").getName());
        assertEquals("J1", ((Journal) Serializer.load("Journal.data")).getAppels().get(0).getReference());
    }
}
