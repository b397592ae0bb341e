/*
 * Runs hand-read console tests of the metier classes: each test builds objects, calls their
 * methods and prints the results, with no assertions. main picks the tests from its first
 * argument. testAnnuaire also writes and reads Annuaire.data through Serializer, so it needs the
 * data folder to exist.
 */
package com.garbezo.metier;

import com.garbezo.exception.EdException;

import java.util.Calendar;
import java.util.Random;

public class TestMetiers
{

    public void testGroupe()
    {
        Groupe groupe = new Groupe("TestGroup");

        Entree entree_tmp = new Entree("Antoine", "0536490010", "Toinou", groupe);
        Entree entree_tmp2 = new Entree("Robert", "0536490020", "Truc", groupe);
        Entree entree_tmp3 = new Entree("Pahl", "0639980010", "Machin", groupe);
        Entree entree_tmp4 = new Entree("Stéphane", "0639980020", "Bidule", groupe);

        System.out.println("adding 4 groups : ");
        // The four entries were already constructed with this group, so the sizes printed below
        // show how addToGroupe handles a group the entry was given at creation.
        entree_tmp.addToGroupe(groupe);
        entree_tmp2.addToGroupe(groupe);
        entree_tmp3.addToGroupe(groupe);
        entree_tmp4.addToGroupe(groupe);

        System.out.println("\nName : " + groupe.getName());
        System.out.println("setName(\"TestSetName\")");
        groupe.setName("TestSetName");
        System.out.println("Name : " + groupe.getName());

        System.out.println("Size = " + groupe.getSize());

        System.out.println("remove entree_tmp from group");
        entree_tmp.removeFromGroupe(groupe);
        System.out.println("Size = " + groupe.getSize());

        System.out.println("remove entree_tmp from group again");
        // This second removal of the same group is not in a try block, unlike the one in
        // testEntree, so if it throws EdException the run stops before the later tests.
        entree_tmp.removeFromGroupe(groupe);
        System.out.println("Size = " + groupe.getSize());

        System.out.println("adding entree_tmp2 from group again");
        entree_tmp2.addToGroupe(groupe);
        System.out.println("Size = " + groupe.getSize());
    }

    public void testAnnuaire()
    {
        Annuaire annuaire = new Annuaire();

        Random rng = new Random();

        for (int i = 0; i < 8; i++)
        {
            // On crée le groupe
            Groupe groupetmp;
            String[] defaultgroups = { "Interne", "Connus", "Non classés" };
            if (i < 3)
            {
                groupetmp = new Groupe(defaultgroups[i]);
            }
            else
            {
                groupetmp = new Groupe("Groupe" + (i - 2));
            }
            // Group i gets (i + 3) * 10 entries: 30 for the first, 100 for the last, 520 over all
            // eight groups.
            for (int j = 0; j < (i + 3) * 10; j++)
            {
                // et l'entrée
                String[] names =
                    { "Antoine", "Stephane", "Paul", "Vincent", "Alexy", "Thomas", "Aurélie", "Marie", "Arnaud", "Axel",
                        "Alice", "Audrey" };
                // Numbers are random ten-digit values starting with 1, so each run saves different
                // data.
                Entree tmp = new Entree(names[rng.nextInt(12)], String.valueOf(rng.nextInt(900000000) + 1000000000), "",
                    groupetmp);
                annuaire.addEntree(tmp);
                tmp.addToGroupe(groupetmp);
            }
            annuaire.addGroupe(groupetmp);
        }

        // Writes under the user's Documents/GarbeZo/Data folder. save only prints errors, so a
        // failed save shows up only when load throws or returns older data.
        Serializer.save(annuaire, "Annuaire.data");
        // The loaded objects replace those built above, and their group sizes read 0 because
        // Groupe.size is transient.
        annuaire = (Annuaire) Serializer.load("Annuaire.data");

        for (Groupe groupe : annuaire.getGroupeList())
        {
            System.out.println("Groupe : " + groupe.getName() + " id = " + groupe.getId());
        }

        // add group
        for (int i = 0; i < 5; i++)
        {
            // Groupe.readObject moved nextId past every loaded id, so these new groups get ids
            // that no loaded group uses.
            Groupe tmp = new Groupe("Test" + i);
            annuaire.addGroupe(tmp);
        }
        System.out.println("\ngetGroupList()");

        for (Groupe group : annuaire.getGroupeList())
        {
            System.out.println(group.getName());
        }

        System.out.println("\naddGroup(\"TestAdd\")");
        Groupe testadd = new Groupe("TestAdd");
        annuaire.addGroupe(testadd);
        System.out.println("getGroupList()");
        for (Groupe group : annuaire.getGroupeList())
        {
            System.out.println(group.getName());
        }
        System.out.println("\nremoveGroup(\"TestAdd\")");
        annuaire.removeGroupe(testadd);
        System.out.println("getGroupList()");
        for (Groupe group : annuaire.getGroupeList())
        {
            System.out.println(group.getName());
        }

    }

    public void testEntree()
    {
        Groupe testGroupe = new Groupe("Test1");
        Entree test = new Entree("Name1", "Number1", "Surname1", testGroupe);

        System.out.println(test);

        System.out.println("test1.setName(\"setNameTest\")");
        test.setName("setNameTest");

        System.out.println("getName = " + test.getName());

        System.out.println("test1.setNumber(\"setNumberTest\")");
        test.setNumber("setNumberTest");

        System.out.println("getNumber = " + test.getNumber().getFullNumber());

        System.out.println("test1.setSurname(\"setSurnameTest\")");
        test.setSurname("setSurnameTest");

        System.out.println("getSurname = " + test.getSurname());

        System.out.println("getInsertionDate = " + test.getInsertionDate());

        System.out.println("getId = " + test.getId());

        System.out.println("getGroupes");

        for (Groupe groupe : test.getGroupes())
        {
            System.out.println("Groupe : " + groupe.getName());
        }

        System.out.println("addGroupe test");

        Groupe testGroupe2 = new Groupe("Test2");
        Groupe testGroupe3 = new Groupe("Test3");
        Groupe testGroupe4 = new Groupe("Test4");
        Groupe testGroupe5 = new Groupe("Test5");

        test.addToGroupe(testGroupe2);
        test.addToGroupe(testGroupe3);
        test.addToGroupe(testGroupe4);
        test.addToGroupe(testGroupe5);

        System.out.println("getGroupes");

        for (Groupe groupe : test.getGroupes())
        {
            System.out.println("Groupe : " + groupe.getName());
        }

        System.out.println("removeGroupe test");

        // Groups 3 and 4 are removed here. The next two removals target one group already removed
        // and one never added, each in its own try, so the second still runs if the first throws.
        test.removeFromGroupe(testGroupe3);
        test.removeFromGroupe(testGroupe4);

        try
        {
            System.out.println("remove Groupe not present");
            test.removeFromGroupe(testGroupe4);
        }
        catch (EdException e)
        {
            System.out.println("First catch block");
            System.out.println(e);
        }
        try
        {
            System.out.println("remove Groupe not present");
            // A freshly made Groupe has never been added to this entry.
            test.removeFromGroupe(new Groupe("notPresent"));
        }
        catch (EdException e)
        {
            System.out.println("Second catch block");
            System.out.println(e);
        }

        System.out.println("getGroupes");

        for (Groupe groupe : test.getGroupes())
        {
            System.out.println("Groupe : " + groupe.getName());
        }

    }

    public void testNumeroTelephone()
    {
        // 0536490010 splits into prefix 0 and number 536490010. 536490010 has no leading 0, so its
        // number is the same and only the full numbers differ. +33536490010 keeps the plus in
        // number, with an empty prefix.
        NumeroTelephone test1 = new NumeroTelephone("0536490010");

        NumeroTelephone test2 = new NumeroTelephone("+33536490010");

        NumeroTelephone test3 = new NumeroTelephone("536490010");

        System.out.println("Number : " + test1.getNumber() + " - Full Number : " + test1.getFullNumber());
        System.out.println("Number : " + test2.getNumber() + " - Full Number : " + test2.getFullNumber());
        System.out.println("Number : " + test3.getNumber() + " - Full Number : " + test3.getFullNumber());
    }

    public void testPoste()
    {
        Groupe groupe = new Groupe("test");

        // Poste hands name, number, surname and group to Entree and keeps the state itself.
        Poste test = new Poste("Antoine", "0536490010", "Toinou", groupe, Poste.EtatPoste.LIBRE);

        System.out.println("Etat poste : " + test.getEtat());
        System.out.println("setEtat(EtatPoste.OCCUPE)");
        test.setEtat(Poste.EtatPoste.OCCUPE);
        System.out.println("Etat poste : " + test.getEtat());

    }

    public void testAppel()
    {
        Groupe groupe = new Groupe("test");

        Random rng = new Random();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 1);
        // The call is dated one day ahead, with a random duration from 0 to 49999.
        Appel test =
            new Appel("Antoine", "0536490030", "Toinou", groupe, date.getTime(), rng.nextInt(50000), Appel.TypeAppel.ENTRANT);

        System.out.println(test);

    }

    public static void main(String[] args)
    {
        TestMetiers test = new TestMetiers();

        // With no argument every test runs, in this order. With an argument, only the test whose
        // name matches it exactly, case included, runs.
        if (args.length == 0 || "annuaire".equals(args[0]))
        {
            System.out.println("Tests Annuaire : ");
            test.testAnnuaire();
        }

        if (args.length == 0 || "groupe".equals(args[0]))
        {
            System.out.println("Tests Groupe : ");
            test.testGroupe();
        }

        if (args.length == 0 || "entree".equals(args[0]))
        {
            System.out.println("Tests Entree : ");
            test.testEntree();
        }

        if (args.length == 0 || "numero".equals(args[0]))
        {
            System.out.println("Tests NumeroTelephone : ");
            test.testNumeroTelephone();
        }

        if (args.length == 0 || "poste".equals(args[0]))
        {
            System.out.println("Tests Poste : ");
            test.testPoste();
        }

        if (args.length == 0 || "appel".equals(args[0]))
        {
            System.out.println("Tests Appel : ");
            test.testAppel();
        }

    }

}
