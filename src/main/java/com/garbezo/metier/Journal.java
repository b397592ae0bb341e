/*
 * Keeps the call log as one list of Appel objects, matched by each call's reference. Adding a call
 * whose reference is already present only updates the stored call's type. Removal looks the stored
 * call up by reference. purgeType marks calls DELETED instead of removing them, while purge
 * empties the list. getAppels hands out the list itself, so callers' changes act on the journal.
 * On serialisation writeObject leaves out calls that refuse to be written, and main saves or loads
 * a random 50-call journal through Serializer to exercise that path.
 */
package com.garbezo.metier;

import com.garbezo.exception.EdException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

public class Journal implements Serializable
{
    /**
     * Changing this value makes Serializer.load fail on journals saved earlier, since the
     * class-version check raises an IOException that load turns into EdException.
     */
    private static final long serialVersionUID = 43L;

    /**
     * If an entry with the same reference exists, its type is updated (unless it is DELETED),
     * otherwise the call is added to the journal.
     * @param appel
     */
    public void addAppel(Appel appel)
    {
        for (Appel tmp : appels)
        {
            if (tmp.getReference().equals(appel.getReference()))
            {
                // A call already marked DELETED keeps that mark, so a purged call is not brought
                // back when the same reference arrives again with another type.
                if (tmp.getType() != appel.getType() && tmp.getType() != Appel.TypeAppel.DELETED)
                {
                    tmp.setType(appel.getType());
                }
                // Only the first call with this reference is examined, and the incoming object is
                // dropped even when nothing changed, so addAppel never adds a second call with a
                // reference already in the list.
                return;
            }
        }
        appels.add(appel);
    }

    public void removeAppel(Appel appel)
    {
        if (appel == null)
        {
            // A null argument fails here with a clear message instead of a NullPointerException on
            // getReference below.
            throw new EdException("Journal::removeAppel : Tentative de supprimer une entrée null");
        }

        for (Appel tmp : appels)
        {
            if (tmp.getReference().equals(appel.getReference()))
            {
                // Removing inside the for-each is workable only because the method returns at
                // once; going on with the loop could throw ConcurrentModificationException.
                appels.remove(tmp);
                return;
            }
        }
        throw new EdException("Journal::removeAppel : L'entrée n'est pas présente dans le journal");
    }

    /**
     * Purges (actually toggle a DELETED mode) all entries matching the filter type
     * @param type of entry to purge
     * @return the number of changed entries
     */
    public int purgeType(Appel.TypeAppel type)
    {
        int i = 0;
        for (Iterator<Appel> it = appels.iterator(); it.hasNext();)
        {
            Appel tmp = it.next();
            // When type is DELETED, calls already DELETED match too, so purgeType(DELETED) returns
            // how many deleted calls there are without changing any.
            if (tmp.getType() == type)
            {
                tmp.setType(Appel.TypeAppel.DELETED);
                i++;
            }

        }
        return i;
    }

    public ArrayList<Appel> getAppelsByType(Appel.TypeAppel type)
    {
        // The list is new, but its elements are the journal's own Appel objects, so changing a
        // call's type through it changes the journal.
        ArrayList<Appel> result = new ArrayList<Appel>();

        for (Appel appel : appels)
        {
            if (appel.getType() == type)
            {
                result.add(appel);
            }
        }
        return result;
    }

    /**
     * @return the appels
     */
    public ArrayList<Appel> getAppels()
    {
        // The live list is returned, not a copy, so adding through it skips the reference check in
        // addAppel.
        return appels;
    }

    public Journal()
    {
        // Default constructor
    }

    private ArrayList<Appel> appels = new ArrayList<Appel>();

    /**
     * Writes every call but those Appel refuses (deleted for more than a week): each call is tried
     * on a throwaway stream first, so a refused one no longer aborts the whole journal.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        // The field is swapped for a filtered list only while defaultWriteObject runs, because
        // default serialisation writes whatever appels holds at that moment.
        ArrayList<Appel> all = appels;
        appels = new ArrayList<Appel>();
        try
        {
            for (Appel appel : all)
            {
                try
                {
                    // Each call is first written to a throwaway byte stream, so a
                    // NotSerializableException thrown part way leaves nothing half-written in the
                    // real stream; other IOExceptions are not caught and end the save.
                    new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(appel);
                    appels.add(appel);
                }
                catch (NotSerializableException ex)
                {
                    // refused by Appel.writeObject: not saved
                }
            }
            stream.defaultWriteObject();
        }
        finally
        {
            // Restored in finally so the in-memory journal keeps every call, including those left
            // out of the file, even when writing fails.
            appels = all;
        }
    }

    public static void main(String[] args)
    {
        // The argument save writes the test file and load reads it back; any other argument, or
        // none, does nothing.
        if (args.length > 0 && "save".equalsIgnoreCase(args[0]))
        {
            Journal test = new Journal();
            Random rng = new Random();
            Calendar date = Calendar.getInstance();
            // Every call gets the same date and time, one day ahead of now.
            date.add(Calendar.DATE, 1);
            for (int j = 0; j < 50; j++)
            {
                long duration = rng.nextLong();
                int typerng = rng.nextInt(4);
                Appel.TypeAppel type = Appel.TypeAppel.ENTRANT;
                switch (typerng)
                {
                    case 0:
                        type = Appel.TypeAppel.ENTRANT;
                        break;
                    case 1:
                        type = Appel.TypeAppel.SORTANT;
                        break;
                    case 2:
                        type = Appel.TypeAppel.EN_ABSENCE;
                        break;
                    case 3:
                        type = Appel.TypeAppel.NON_REPONDU;
                        break;
                    default:
                        break;
                }

                // On crée le groupe
                Groupe groupetmp;
                String[] defaultgroups = { "Interne", "Connus", "Non classés" };
                // Groups cycle every eight calls: when j % 8 is 0 to 2, a default name is picked
                // by j % 3, otherwise the name is Groupe1 to Groupe5. For example, j = 10 gives 2
                // and Connus, and j = 13 gives 5 and Groupe3. A new Groupe object is made for each
                // call, so equal names do not mean a shared group.
                if (j % 8 < 3)
                {
                    groupetmp = new Groupe(defaultgroups[j % 3]);
                }
                else
                {
                    groupetmp = new Groupe("Groupe" + (j % 8 - 2));
                }

                // et l'entrée
                String[] names =
                    { "Antoine", "Stephane", "Paul", "Vincent", "Alexy", "Thomas", "Aurélie", "Marie", "Arnaud", "Axel",
                        "Alice", "Audrey" };
                // The number is 1000000000 plus up to 899999999, so it always has ten digits and
                // starts with 1.
                Appel tmp = new Appel(names[rng.nextInt(12)], String.valueOf(rng.nextInt(900000000) + 1000000000), "",
                    groupetmp, date.getTime(), duration, type);

                // A distinct reference per call stops addAppel from merging calls, so all 50 are
                // stored.
                tmp.setReference("DEBUG_" + j);
                test.addAppel(tmp);
            }
            Serializer.save(test, "Journal_Test.data");
        }
        else if (args.length > 0 && "load".equalsIgnoreCase(args[0]))
        {
            Journal test = (Journal) Serializer.load("Journal_Test.data");
            System.out.println(test.getAppelsByType(Appel.TypeAppel.ENTRANT).size() + " appels entrants");
            System.out.println(test.getAppelsByType(Appel.TypeAppel.SORTANT).size() + " appels sortants");
            System.out.println(test.getAppelsByType(Appel.TypeAppel.EN_ABSENCE).size() + " appels en absence");
            System.out.println(test.getAppelsByType(Appel.TypeAppel.NON_REPONDU).size() + " appels manqués");
            // The total counts stored calls of every type, DELETED ones included.
            System.out.println(test.getAppels().size() + " Total");

        }
    }

    public void purge()
    {
        // Drops every call outright, unlike purgeType, which only marks calls DELETED.
        appels.clear();
    }

}
