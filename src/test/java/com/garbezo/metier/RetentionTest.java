/*
 * Checks what a Serializer save and load round trip keeps, for a Journal and for an Annuaire,
 * using data dated 40 days back. Each test starts with Program.home and both no-delete flags
 * turned off, because Parametres.INSTANCE is shared between tests. The last test resets the static
 * nextId counters by reflection, before building the directory and again before loading it. It
 * then checks that ids handed out after the load do not collide with loaded ones.
 */
package com.garbezo.metier;

import com.garbezo.Program;
import com.garbezo.builders.Parametres;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * What quitting drops, with the default 30-day delays, what "no delete" keeps, and the ids
 * that follow a reload.
 */
class RetentionTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 86400000L;

    @BeforeEach
    void home() throws Exception {
        Program.home(RetentionTest.class);
        Parametres.INSTANCE.setNoDeleteJournal(false);
        Parametres.INSTANCE.setNoDeleteConnus(false);
    }

    /**
     * OLD is dated 40 days back and NEW is dated now; both have a duration of 10.
     */
    static Journal journalWithAnOldAndANewCall() {
        Journal journal = new Journal();
        Appel old = new Appel("Ancien", "0611111111", "", null, new Date(System.currentTimeMillis() - 40 * DAY), 10,
                Appel.TypeAppel.ENTRANT);
        old.setReference("OLD");
        Appel today = new Appel("Récent", "0622222222", "", null, new Date(), 10, Appel.TypeAppel.SORTANT);
        today.setReference("NEW");
        journal.addAppel(old);
        journal.addAppel(today);
        return journal;
    }

    /**
     * Round trip through Journal.data, returning the loaded references in their order.
     */
    static List<String> savedAndLoaded(Journal journal) {
        Serializer.save(journal, "Journal.data");
        return ((Journal) Serializer.load("Journal.data")).getAppels().stream().map(Appel::getReference).toList();
    }

    @Test
    void journalDropsCallsOlderThanItsDelayUnlessNoDelete() {
        // OLD is 40 days old, past the delay, so only NEW survives the load.
        assertEquals(List.of("NEW"), savedAndLoaded(journalWithAnOldAndANewCall()));
        Parametres.INSTANCE.setNoDeleteJournal(true);
        // With no-delete set, both survive in their original order.
        assertEquals(List.of("OLD", "NEW"), savedAndLoaded(journalWithAnOldAndANewCall()));
    }

    /**
     * new Annuaire() already has the Connus and Non classés groups, since they are looked up
     * without being added. The date is formatted as dd/MM/yyyy, the same string form that
     * setInsertionDate receives.
     */
    static Annuaire savedAndLoaded() {
        Annuaire annuaire = new Annuaire();
        String longAgo = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 40 * DAY));
        Entree oldConnu = new Entree("", "0611111111", "", annuaire.getGroupeByName("Connus"));
        oldConnu.setInsertionDate(longAgo);
        Entree oldContact = new Entree("Ami", "0622222222", "", annuaire.getGroupeByName("Non classés"));
        oldContact.setInsertionDate(longAgo);
        annuaire.addEntree(oldConnu);
        annuaire.addEntree(oldContact);
        annuaire.addEntree(new Entree("", "0633333333", "", annuaire.getGroupeByName("Connus")));
        Serializer.save(annuaire, "Annuaire.data");
        // Saving does not shrink the in-memory group, which still holds 2; pruning shows only in
        // the loaded copy.
        assertEquals(2, annuaire.getGroupeByName("Connus").getSize());
        return (Annuaire) Serializer.load("Annuaire.data");
    }

    @Test
    void directoryDropsOldConnusEntriesUnlessNoDelete() {
        Annuaire loaded = savedAndLoaded();
        // Only the old Connus entry is dropped; the equally old named entry in Non classés is
        // kept.
        assertNull(loaded.getEntreeByNumber("0611111111"));
        assertNotNull(loaded.getEntreeByNumber("0622222222"));
        assertNotNull(loaded.getEntreeByNumber("0633333333"));
        assertEquals(1, loaded.getGroupeByName("Connus").getSize());

        Parametres.INSTANCE.setNoDeleteConnus(true);
        // With no-delete set, the old Connus entry survives the load.
        assertNotNull(savedAndLoaded().getEntreeByNumber("0611111111"));
    }

    /** The id counters as a new start of the program finds them. */
    static void freshStart(Class<?> type) throws Exception {
        // setInt(null, 0) works only on a static int field named nextId; if no field of that name
        // is declared, getDeclaredField throws NoSuchFieldException.
        Field nextId = type.getDeclaredField("nextId");
        nextId.setAccessible(true);
        nextId.setInt(null, 0);
    }

    @Test
    void contactsAndGroupsMadeAfterAReloadTakeNoLoadedId() throws Exception {
        // Ids are also handed out to the deleted group and to the removed entry, so the later
        // checks cover ids of objects that were not saved as well.
        freshStart(Entree.class);
        freshStart(Groupe.class);
        Annuaire annuaire = new Annuaire();
        Groupe deleted = new Groupe("Ancien");
        annuaire.addGroupe(deleted);
        annuaire.addGroupe(new Groupe("Clients"));
        annuaire.removeGroupe(deleted);
        Entree removed = new Entree("Parti", "0611111111", "", annuaire.getGroupeByName("Non classés"));
        annuaire.addEntree(removed);
        annuaire.addEntree(new Entree("Resté", "0622222222", "", annuaire.getGroupeByName("Non classés")));
        annuaire.removeEntree(removed);
        Serializer.save(annuaire, "Annuaire.data");

        freshStart(Entree.class);
        freshStart(Groupe.class);
        Annuaire loaded = (Annuaire) Serializer.load("Annuaire.data");
        // getEntreeById and getGroupe must find nothing for the first ids created after the load.
        assertNull(loaded.getEntreeById(new Entree("Nouveau", "0633333333", "", null).getId()));
        assertNull(loaded.getGroupe(new Groupe("Nouveau").getId()));
    }
}
