/*
 * Plain rule tests that need no UI and no service. They cover duplicate groups and numbers in
 * Annuaire and the difference between removing and purging a group. They check that Journal keeps
 * one Appel per reference and remembers purged ones. They also check which communication
 * Situation.getCurrent picks as calls are added.
 */
package com.garbezo.metier;

import com.garbezo.connection.Situation;
import com.garbezo.exception.EdException;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The directory's, the journal's and the situation's rules. */
class MetierRulesTest {

    @Test
    void directoryKeepsNumbersAndGroupNamesUnique() {
        Annuaire annuaire = new Annuaire();
        Groupe clients = new Groupe("Clients");
        assertTrue(annuaire.addGroupe(clients));
        assertFalse(annuaire.addGroupe(new Groupe("Clients")));
        Entree first = new Entree("Premier", "0536490010", "", clients);
        annuaire.addEntree(first);
        // "536490010" is "0536490010" without its leading 0, and the directory treats it as the
        // same number, so only the first entry is kept.
        annuaire.addEntree(new Entree("Doublon", "536490010", "", clients));
        assertEquals(List.of(first), annuaire.getEntreesByGroup(clients));
    }

    @Test
    void deletingAGroupDropsItsLoneEntriesAndPurgingKeepsTheGroup() {
        Annuaire annuaire = new Annuaire();
        Groupe famille = new Groupe("Famille");
        Groupe amis = new Groupe("Amis");
        annuaire.addGroupe(famille);
        annuaire.addGroupe(amis);
        Entree seul = new Entree("Seul", "0611111111", "", famille);
        Entree both = new Entree("Double", "0622222222", "", famille);
        both.addToGroupe(amis);
        annuaire.addEntree(seul);
        annuaire.addEntree(both);

        // Removing Famille drops Seul, which belonged only to it, and keeps Double, which also
        // belongs to Amis. A second removal of the same group throws EdException.
        annuaire.removeGroupe(famille);
        assertEquals(List.of(both), annuaire.getEntrees());
        assertThrows(EdException.class, () -> annuaire.removeGroupe(famille));

        // Purging empties Amis of its entries but keeps the group itself, so removing Double
        // afterwards throws because it is already gone.
        annuaire.purgeGroupe(amis);
        assertEquals(List.of(), annuaire.getEntrees());
        assertSame(amis, annuaire.getGroupeByName("Amis"));
        assertThrows(EdException.class, () -> annuaire.removeEntree(both));
    }

    /**
     * Every call built here has the same number, the current date and a duration of 0; only the
     * reference and the type vary.
     */
    static Appel appel(String reference, Appel.TypeAppel type) {
        Appel appel = new Appel("", "0611111111", "", null, new Date(), 0, type);
        appel.setReference(reference);
        return appel;
    }

    @Test
    void journalKeepsOneCallPerReferenceAndPurgedCallsStayDeleted() {
        Journal journal = new Journal();
        journal.addAppel(appel("R1", Appel.TypeAppel.EN_ABSENCE));
        // Same reference R1: the second call replaces the first, so the size stays 1 and the type
        // becomes ENTRANT.
        journal.addAppel(appel("R1", Appel.TypeAppel.ENTRANT));
        assertEquals(1, journal.getAppels().size());
        assertEquals(Appel.TypeAppel.ENTRANT, journal.getAppels().get(0).getType());

        // purgeType returns 1, the number of calls purged. Re-adding R1 afterwards gives DELETED,
        // so a purged reference is not brought back.
        assertEquals(1, journal.purgeType(Appel.TypeAppel.ENTRANT));
        journal.addAppel(appel("R1", Appel.TypeAppel.ENTRANT));
        assertEquals(Appel.TypeAppel.DELETED, journal.getAppels().get(0).getType());
        assertThrows(EdException.class, () -> journal.removeAppel(appel("R2", Appel.TypeAppel.ENTRANT)));
    }

    static Communication com(Communication.EtatCommunication etat) {
        Communication com = new Communication();
        com.setEtat(etat);
        return com;
    }

    /**
     * Trace: with the principal call EN_ATTENTE, the garde call is current. Adding a transfert
     * makes it current. Setting the principal EN_COURS makes the principal current, and a
     * preparation overrides them all.
     */
    @Test
    void currentCallIsThePreparationThenTheActivePrincipalThenTheSecondCall() {
        Situation situation = new Situation();
        Communication principal = com(Communication.EtatCommunication.EN_ATTENTE);
        Communication transfert = com(Communication.EtatCommunication.TRANSFERT);
        Communication garde = com(Communication.EtatCommunication.EN_ATTENTE);
        situation.setPrincipal(principal);
        situation.addGarde(garde);
        assertSame(garde, situation.getCurrent());
        situation.setTransfert(transfert);
        assertSame(transfert, situation.getCurrent());
        principal.setEtat(Communication.EtatCommunication.EN_COURS);
        assertSame(principal, situation.getCurrent());
        Communication preparation = com(Communication.EtatCommunication.PREPARATION);
        situation.setPreparation(preparation);
        assertSame(preparation, situation.getCurrent());
    }
}
