package com.garbezo.metier;

import com.garbezo.builders.UIBuilder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.EnumSet;

/**
 * Classe de base modélisant un groupe d'entrées.
 * @see Annuaire
 * @see NumeroTelephone
 * @see Entree
 * @see Poste
 * @see Journal
 * @see Serializer
 * @see Appel
 */
public class Groupe implements Serializable
{
    public String getColor()
    {
        return color;
    }
    public void setColor(String color)
    {
        this.color = color;
    }
    /**
     * @return the permissions
     */
    public EnumSet<Permission> getPermissions()
    {
        // Returns the live set, so changes made through it alter this group's permissions.
        return permissions;
    }
    /**
     * @return true if the group has the given permission
     */
    public boolean hasPermission(Permission permission)
    {
        return permissions.contains(permission);
    }
    /**
     * @param permissions the permissions to set
     */
    public void setPermissions(EnumSet<Permission> permissions)
    {
        // The set is kept as given, not copied; a null set makes hasPermission throw
        // NullPointerException.
        this.permissions = permissions;
    }

    /**
     * Permissions a group may hold; a new group gets all of them except CAN_PURGE.
     */
    public enum Permission
    {
        CAN_EDIT, CAN_DELETE, CAN_ADD, CAN_REMOVE, CAN_PURGE;
    }

    ///////////////////////// Membres //////////////////////////////
    /**Le nom du groupe*/
    private String name;
    /**
     * Le nombre de contacts contenu dans ce groupe.(précalculé à l'aide d'un champ
     * pour éviter d'avoir à parcourir l'annuaire)
     */
    private transient int size;
    private static final long serialVersionUID = 37L;
    private EnumSet<Permission> permissions;
    /**
     * The color of the group in the UI
     */
    private String color;

    /////////////////////// Liste static //////////////////////////////
    private static int nextId = 0;

    /**
     * Création d'un groupe vide.
     * @param _name Nom du groupe
     */
    public Groupe(String _name)
    {
        nextId++;
        name = _name;
        size = 0;
        permissions =
            EnumSet.of(Permission.CAN_ADD, Permission.CAN_REMOVE, Permission.CAN_EDIT, Permission.CAN_DELETE);
        this.color = UIBuilder.baseColor;
    }

    /////////////////////////// METHODES  DE  CLASSES //////////////////////////////
    /**
     * Retourne la taille du groupe (si modifié par addToGroupe et removeFromGroupe).
     * @return Renvoi la taille du groupe
     *
     */
    public int getSize()
    {
        return size;
    }
    /**
     * Incrèmente la taille du groupe
     */
    public void sizeIncrement()
    {
        size++;
    }
    /**
     * Décrémente la taille du groupe
     */
    public void sizeDecrement()
    {
        // No lower bound: decrementing a group of size 0 gives -1.
        size--;
    }

    /**
     * Permet de corriger manuellement la taille du groupe.
     * @param size Nouvelle taille
     *
     */
    public void setSize(int size)
    {
        // Needed after loading, since size is transient and a loaded group starts at 0.
        this.size = size;
    }

    /**
     * Retourne le nom du groupe.
     * @return Nom du groupe
     */
    public String getName()
    {
        return name;
    }

    /**
     * Permet de changer le nom du groupe.
     * @param _name Nom du groupe
     */
    public void setName(String _name)
    {
        name = _name;
    }

    /**
     * readObject
     * @param stream Flux d'entrée 
     * @throws IOException Erreur I/O
     * @throws ClassNotFoundException Erreur Classe
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        // id is serialized and comes back unchanged; size is transient and reads 0 until setSize
        // is called.
        stream.defaultReadObject();
        // Field initialisers do not run on deserialisation, so nextId is moved here past each
        // loaded group's id, so that a new group never takes a loaded one's id.
        nextId = Math.max(nextId, id + 1);
    }
    public int getId()
    {
        return id;
    }
    /**
     * This initialiser runs before the constructor body, so id takes nextId before the
     * constructor's nextId++: the first group gets id 0 and leaves nextId at 1.
     */
    private int id = nextId;

    public static void main(String[] args)
    {

        Groupe test = new Groupe("TestGroup");

        Entree entree_tmp = new Entree("Antoine", "0536490010", "Toinou", test);
        Entree entree_tmp2 = new Entree("Robert", "0536490020", "Truc", test);
        Entree entree_tmp3 = new Entree("Pahl", "0639980010", "Machin", test);
        Entree entree_tmp4 = new Entree("Stéphane", "0639980020", "Bidule", test);

        // Each entry was already built with test as its group and is then added to it five more
        // times.
        for (int i = 0; i < 5; i++)
        {
            entree_tmp.addToGroupe(test);
            entree_tmp2.addToGroupe(test);
            entree_tmp3.addToGroupe(test);
            entree_tmp4.addToGroupe(test);
        }

        System.out.println("Group Test main:");

        System.out.println("\nName : " + test.getName());
        System.out.println("setName(\"TestSetName\")");
        test.setName("TestSetName");
        System.out.println("Name : " + test.getName());
    }

}
