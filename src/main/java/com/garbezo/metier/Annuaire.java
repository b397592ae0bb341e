package com.garbezo.metier;

import com.garbezo.builders.Parametres;
import com.garbezo.cti.Cti;
import com.garbezo.exception.EdException;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Random;

/**
 * The entry list is transient: writeObject stores a count followed by the entries it keeps, and
 * readObject rebuilds the list from that count. The group list goes through default serialization.
 */
public class Annuaire implements Serializable {

    private static final long serialVersionUID = 42L;
    /**
     * L'annuaire contient une liste d'entrees de type annuaire
     */
    private transient ArrayList<Entree> entrees;
    /**
     * Only meaningful during serialization. It holds the number of entries written or read, not
     * the live list size.
     */
    private int entreeSize;
    /**
     * La liste des groupes (contact appartenant au groupe et permission liées au
     * suppression, ajout...)
     */
    private ArrayList<Groupe> groupes;

    /**
     * Constructeur sans parametre de l'Annuaire initialise les différentes
     * variables: - liste d'entrees - liste de groupes
     */
    public Annuaire() {
        // Three default groups in a fixed order. "Interne" has no permissions, "Non classés" can
        // remove, add and purge, and "Connus" can remove and purge. writeObject looks up "Connus"
        // by name, so renaming it disables expiry.
        entrees = new ArrayList<>();
        entreeSize = 0;
        groupes = new ArrayList<>();
        Groupe interne = new Groupe("Interne");
        EnumSet<Groupe.Permission> permsInterne = EnumSet.noneOf(Groupe.Permission.class);
        interne.setPermissions(permsInterne);
        Groupe nonClasses = new Groupe("Non classés");
        EnumSet<Groupe.Permission> permNonClasses = EnumSet.of(Groupe.Permission.CAN_REMOVE, Groupe.Permission.CAN_ADD, Groupe.Permission.CAN_PURGE);
        nonClasses.setPermissions(permNonClasses);
        Groupe connus = new Groupe("Connus");
        EnumSet<Groupe.Permission> permConnus = EnumSet.of(Groupe.Permission.CAN_REMOVE, Groupe.Permission.CAN_PURGE);
        connus.setPermissions(permConnus);
        groupes.add(interne);
        groupes.add(nonClasses);
        groupes.add(connus);
    }

    /**
     * Ajout d'une entree dans l'annuaire
     *
     * @param newEntree : contact a ajouter
     */
    public void addEntree(Entree newEntree) {
        // Rejects an entry equal to one already present or one with the same phone number. Either
        // case is skipped silently.
        if (!entrees.contains(newEntree) && getEntreeByNumber(newEntree.getNumber()) == null) {
            entrees.add(newEntree);
        }
    }

    /**
     * Suppression d'une entree de l'annuaire
     *
     * @param entree : contact a supprimer
     */
    public void removeEntree(Entree entree) {
        // The lookup is by id, but the removal is by equals. Group sizes are kept by hand, so each
        // group of the entry loses one before the entry goes. Throws EdException when no entry has
        // this id.
        if (getEntreeById(entree.getId()) != null) {
            for (Groupe groupe : entree.getGroupes()) {
                groupe.setSize(groupe.getSize() - 1);
            }
            entrees.remove(entree);
        } else {
            throw new EdException("Annuaire::removeEntree : L'entrée n'est pas présente dans l'annuaire");
        }
    }

    /**
     * recherche d'une entrée dans l'annuaire par son id
     *
     * @param id : id du contact recherché
     * @return : entree contenant l'id specifie
     */
    public Entree getEntreeById(int id) {
        for (Entree entree : entrees) {
            if (entree.getId() == id) {
                return entree;
            }
        }
        return null;
    }

    /**
     * recherche d'une entree dans l'annuaire par son numero de telephone
     *
     * @param number : numero (chaine de charactere) du contact recherche
     * @return : entree contenant le numero passe en parametre
     */
    public Entree getEntreeByNumber(String number) {
        for (Entree entree : entrees) {
            if (entree.getNumber().equals(number)) {
                return entree;
            }
        }
        return null;
    }

    /**
     * recherche d'une entree dans l'annuaire via son numero de telephone
     *
     * @param number : numero du contact recherche
     * @return : entree contenant le numero passe en parametre
     */
    public Entree getEntreeByNumber(NumeroTelephone number) {
        for (Entree entree : entrees) {
            if (entree.getNumber().equals(number)) {
                return entree;
            }
        }
        return null;
    }

    /**
     * @param groupe : groupe auquel doivent appartenir les entrees
     * @return la liste des entrees contenues dans le groupe specifie
     */
    public ArrayList<Entree> getEntreesByGroup(Groupe groupe) {
        ArrayList<Entree> result = new ArrayList<>();
        if (groupe != null) {
            for (Entree entree : entrees) {
                if (entree.isInGroup(groupe)) {
                    result.add(entree);
                }
            }
        }
        return result;
    }

    /**
     * 
     * @return la liste des entrees
     */
    public ArrayList<Entree> getEntrees() {
        // Returns the internal list itself, so adding or removing through it skips the group size
        // bookkeeping.
        return this.entrees;
    }

    /**
     * 
     * @param entrees liste des contacts de l'annuaire
     */
    public void setEntrees(ArrayList<Entree> entrees) {
        this.entrees = entrees;
    }

    /**
     * @return la liste des groupes
     */
    public ArrayList<Groupe> getGroupeList() {
        return groupes;
    }

    /**
     * 
     * @param id : id du groupe recherche
     * @return l'objet groupe contenu avec l'id passe en parametre
     */
    public Groupe getGroupe(int id) throws IndexOutOfBoundsException {
        // Returns null when no group has this id.
        for (Groupe groupe : groupes) {
            if (groupe.getId() == id) {
                return groupe;
            }
        }
        return null;
    }

    /**
     * 
     * @param name nom du groupe recherche
     * @return le groupe dont le nom est specifie en parametre
     */
    public Groupe getGroupeByName(String name) {
        for (Groupe group : groupes) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    /**
     * ajoute un groupe
     *
     * @param group : groupe à ajouter
     * @return true si l'ajout s'est fait
     */
    public boolean addGroupe(Groupe group) {
        // Group names are unique. A group whose name is taken is not added and false is returned.
        if (getGroupeByName(group.getName()) == null) {
            groupes.add(group);
            return true;
        } else {
            return false;
        }
    }

    /**
     * supprime un groupe
     *
     * @param groupe : groupe
     */
    public void removeGroupe(Groupe groupe) {
        // Throws EdException for null or for a group not in the list.
        if (groupe == null) {
            throw new EdException("Group::removeGroupe : Tentative de supprimer un groupe null");
        }
        // The iterator's remove is needed to drop entries while traversing; removing through the
        // list here would throw ConcurrentModificationException. Entries left with no group at all
        // are removed from the annuaire.
        boolean ret = groupes.remove(groupe);
        if (ret) {
            Iterator<Entree> it = entrees.iterator();
            while (it.hasNext()) {
                Entree entree = it.next();
                if (entree.isInGroup(groupe)) {
                    entree.removeFromGroupe(groupe);
                    if (entree.getGroupes().isEmpty()) {
                        it.remove();
                    }
                }
            }
        } else {
            throw new EdException("Group::removeGroupe : Le groupe " + groupe.getName() + " n'est pas présent dans la liste");
        }
    }

    /**
     * purge le groupe : supprimer tous les contacts d'un groupe
     *
     * @param groupe : groupe a vider
     */
    public void purgeGroupe(Groupe groupe) {
        if (groupe == null) {
            throw new EdException("Group::purgeGroupe : Tentative de purger un groupe null");
        }
        // The group itself stays in the list; only its members leave it.
        if (groupes.contains(groupe)) { // verifie que le groupe est dans la liste
            Iterator<Entree> it = entrees.iterator();
            while (it.hasNext()) {
                Entree entree = it.next();
                if (entree.isInGroup(groupe)) {
                    entree.removeFromGroupe(groupe);
                }
                // This check runs for every entry, not only members. Any entry with no group is
                // removed, even if it was never in this group.
                if (entree.getGroupes().isEmpty()) {
                    it.remove();
                }
            }
        } else {
            throw new EdException("Group::purgeGroupe : Le groupe" + groupe.getName() + " n'est pas présent dans la liste");
        }
    }

    // les entrees du groupe Connus plus anciennes que le delai configure ne sont pas sauvegardees
    private void writeObject(ObjectOutputStream stream) throws IOException, ClassNotFoundException, NotSerializableException {
        // Default fields, including the group list, are written before the count.
        stream.defaultWriteObject();
        // First pass: count the entries that will actually be written, so the count can precede
        // them. The skip test here must match the one in the second loop exactly, or readObject
        // reads the wrong number of objects.
        // Both loops measure ages against the same instant.
        long now = new Date().getTime();
        entreeSize = entrees.size();
        for(Entree entree : entrees) {
            if (!Parametres.INSTANCE.isNoDeleteConnus() && entree.isInGroup("Connus")) {
                // Age in milliseconds; 86400000 is the number of milliseconds in a day. With a
                // delay of 30 days the limit is 2,592,000,000 ms, and only an age strictly above
                // it is dropped.
                long date = now - entree.getInsertionDate().getTime();
                System.out.println("date = " + date + " maxdate = " + Parametres.INSTANCE.getTimeToDeleteConnus()*86400000L);
                if (date > Parametres.INSTANCE.getTimeToDeleteConnus()*86400000L ) {
                    // The entry stays in memory, so the live Connus size is left as it is: readObject
                    // rebuilds the sizes from the entries written.
                    entreeSize--;
                }
            }
        }
        if (Cti.debug)
            System.out.println("Size to write = " + entreeSize);
        stream.writeInt(entreeSize);
        for(Entree entree : entrees) {
            if (!Parametres.INSTANCE.isNoDeleteConnus() && entree.isInGroup("Connus")) {
                long date = now - entree.getInsertionDate().getTime();
                if (date > Parametres.INSTANCE.getTimeToDeleteConnus()*86400000L)
                    continue;
            }
            stream.writeObject(entree);
        }
    }
    
    
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException, NotSerializableException {
        stream.defaultReadObject();
        // Replaces the entreeSize value restored by defaultReadObject with the count written after
        // it.
        entreeSize = stream.readInt();
        if (Cti.debug)
            System.out.println("size to read = " + entreeSize);
        entrees = new ArrayList<> (entreeSize);
        for(int i = 0 ; i < entreeSize ; i++) {
            Entree entree = (Entree) stream.readObject();
            // Sizes are not part of what an entry restores, so they are rebuilt here: one per
            // membership of each entry read.
            for (Groupe groupe : entree.getGroupes())
                groupe.sizeIncrement();
            addEntree(entree);
        }
    }

    public static void main(String[] args) {
        Annuaire test = new Annuaire();
        // "save" builds four groups holding 30, 40, 50 and 60 generated entries ((i+3)*10). Each
        // group is added after its entries. Numbers fall in 1000000000..1899999999.
        if( args.length > 0 && "save".equalsIgnoreCase(args[0])) {
            Random rng = new Random();
            String[] groupenames = {"Client","Fournisseur","VIP","Perso"};
            String[] names = {"Gwendolyn Monroe", "Brooke Aguirre", "Lillith Cash", "Eaton Ware", "Rahim Jarvis", "Delilah Hull",
                "Colton Bryant", "Quincy Wheeler", "Kirk Richard", "Mona Silva", "Denise Ellison", "Cailin Dawson", "Wanda Gallegos",
                "Noah Ross", "Geraldine Crosby", "Orson Bentley", "Rebecca Hebert", "Idola Wiley", "Gil Sandoval", "Hanna Murray",
                "Vaughan Lewis", "Alec Weber", "Jenette Moore", "Rahim Rose", "Mary Oliver", "Hilary Bryant", "Tallulah Haynes",
                "Hanna Pitts", "Aidan Payne", "Devin Mcclure", "Brenden Duran", "Rhona Trujillo", "Igor Mercer", "Ila Gilbert",
                "Urielle Rowe", "Tallulah Hays", "Shea Puckett", "Tanya Wilkinson", "Phoebe Russo", "Ishmael Mercado", "Deborah Hayden",
                "Tad Brock", "Lael Byrd", "Harriet Ashley", "Sierra Hunter", "Aaron Lloyd", "Phoebe Petty", "Austin Fulton",
                "Finn Nixon", "Valentine Nolan", "Gage Campbell", "Octavia Olsen", "Carol Lopez", "Allen Cook", "Candace Acevedo",
                "Lael Powell", "Keely Tillman", "Kelly Hardy", "Ciaran Dawson", "Orson Bass", "Brendan Cannon", "Sharon Fulton", "Ryan Hays",
                "Rebecca Herrera", "Daquan Merritt", "Kiayada Lawrence", "Blaze Jacobson", "Olivia Hewitt", "Noble Bowman", "Chantale Stephenson",
                "Samuel Weber", "Echo Briggs", "Bethany Donaldson", "Castor Graham", "Ima Lewis", "Ciara Mullen", "Emery Kidd", "Curran Robinson",
                "Neve Rose", "Cameron Reynolds", "Edward Cox", "Lucas Hewitt", "Irene Conley", "Tyler Roman", "Joshua Brown", "Moana Acosta",
                "Ulric Tyson", "Alfreda Clayton", "Anthony Hartman", "Serina Long", "Patience Barr", "Germaine Calhoun", "Malcolm Jimenez",
                "Rajah Keith", "Amanda Kramer", "Randall Hardy", "Erica Houston", "Leslie Nelson", "Hiroko Horne", "Blair Morse"};
            for(int i = 0 ; i < 4 ; i++) {
                Groupe groupetmp = new Groupe(groupenames[i]);
                for(int j = 0 ; j < (i+3)*10 ; j++) {
                    Entree tmp = new Entree(names[rng.nextInt(100)],String.valueOf(rng.nextInt(900000000)+1000000000),"",groupetmp);
                    test.addEntree(tmp);
                }
                test.addGroupe(groupetmp);
            }
            Serializer.save(test, "Annuaire.data");
        }
        else if( args.length > 0 && "load".equalsIgnoreCase(args[0])) {
            // "load" reads the same file and lists the groups. With no argument, group add and
            // remove are exercised.
            Annuaire load = (Annuaire) Serializer.load("Annuaire.data");
            for(Groupe groupe : load.getGroupeList())
                System.out.println("Groupe : " + groupe.getName() + " id = " + groupe.getId());
        }
        else {
            for (int i = 0; i < 5; i++) {
                Groupe tmp = new Groupe("Test" + i);
                test.addGroupe(tmp);
                System.out.println("Annuaire Test main");
            }
            System.out.println("\ngetGroupList()");
            for (Groupe group : test.getGroupeList()) {
                System.out.println(group.getName());
            }
            System.out.println("\naddGroup(\"TestAdd\")");
            Groupe testadd = new Groupe("TestAdd");
            test.addGroupe(testadd);
            System.out.println("getGroupList()");
            for (Groupe group : test.getGroupeList()) {
                System.out.println(group.getName());
            }
            System.out.println("\nremoveGroup(\"TestAdd\")");
            test.removeGroupe(testadd);
            System.out.println("getGroupList()");
            for (Groupe group : test.getGroupeList()) {
                System.out.println(group.getName());
            }
        }
    }
}
