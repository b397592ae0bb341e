/*
 * Represents a directory contact: a name, a surname, a phone number wrapped in NumeroTelephone, an
 * insertion date, a color and an icon, plus the list of groups it belongs to. Ids come from a
 * static counter that each constructor takes and advances, and that deserialization pushes past
 * every loaded id. addToGroupe and removeFromGroupe change the list and the Groupe's size
 * together, so membership counts stay consistent only when changes go through them. Deserialized
 * entries bypass addToGroupe, which is why Annuaire.readObject increments the sizes itself.
 */
package com.garbezo.metier;

import com.garbezo.exception.EdException;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Entree implements Serializable {

    // attributs
    private static final long serialVersionUID = 40L;
    /**
     * Next id to hand out. It is shared by Entree and Appel alike, is static and so never
     * serialized, and is raised on load only through readObject.
     */
    private static int nextId = 0;

    protected String name;
    protected NumeroTelephone number;
    protected String surname;
    protected Date insertionDate;
    /**
     * Created by both constructors with the pattern dd/MM/yyyy and used to parse and format the
     * insertion date. A date set from text therefore has no time of day.
     */
    protected DateFormat df;
    protected int id; // doit avoir un id unique
    protected ArrayList<Groupe> groupes;
    protected File icon;
    protected String imageName;
    protected String color;

    public String getColor() {
        return color;
    }
    
    public void setColor(String color) {
        this.color = color;
    }
    
    public File getIcon() {
        return icon;
    }
    
    public void setIcon(File imageFile) {
        icon = imageFile;
        // A null file resets imageName to the empty string, so the name never outlives its icon.
        if (imageFile != null)
            imageName = imageFile.getName();
        else
            imageName = "";
    }
    
    public String getImageName() {
        return imageName;
    }
    
    // getters & setters
    /**
     * 
     * @return : le nom associe à l'Entree
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NumeroTelephone getNumber() {
        return number;
    }
    
    public void setNumber(String number) {
        // Replaces the NumeroTelephone object instead of changing it, so a copy made with the copy
        // constructor keeps the old number.
        this.number = new NumeroTelephone(number);
    }

    public void setNumber(String prefix, String number) {
        this.number = new NumeroTelephone(prefix,number);
    }
    
    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setInsertionDate(String insertionDateFormat) {
        // Text that fails to parse falls back to the current time and is logged at SEVERE instead
        // of propagating.
        try {
            insertionDate = df.parse(insertionDateFormat);
        } catch (ParseException ex) {
            insertionDate = new Date();
            Logger.getLogger(Entree.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public Date getInsertionDate() {
        return insertionDate;
    }
    
    public String getFormatedInsertionDate() {
        return df.format(insertionDate);
    }

    public int getId() {
        return id;
    }

    public ArrayList<Groupe> getGroupes() {
        return groupes;
    }

    public boolean isInGroup(Groupe groupe) {
        // Matches with the list's equality test on Groupe objects. The String overload matches by
        // name, so two distinct groups with the same name differ here but match there.
        return groupes.contains(groupe);
    }
    
    public boolean isInGroup(String name) {
        for (Groupe groupe : groupes)
            if (groupe.getName().equals(name))
                return true;
        return false;
    }
    
    /**
     * Each deserialized entry moves nextId past its id, so later new entries get ids past every
     * loaded one. The restored id itself is unchanged.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        nextId = Math.max(nextId, id + 1);
    }

    // constructeur
    public Entree(Entree other) {
        // Shares the number, icon, insertion date and the groups list itself with the original. A
        // group added or removed through either entry therefore shows in both. The copy takes a
        // fresh id and changes no Groupe size.
        name = other.name;
        number = other.number;
        surname = other.surname;
        imageName = other.imageName;
        icon = other.icon;
        color = other.color;
        df = new SimpleDateFormat("dd/MM/yyyy");
        insertionDate = other.insertionDate;
        groupes = other.groupes;
        id = nextId;
        nextId++;
    }

    public Entree(String name, String number, String surname, Groupe groupe) {
        this.name = name;
        this.number = new NumeroTelephone(number);
        this.surname = surname;
        df = new SimpleDateFormat("dd/MM/yyyy");
        // Creation time becomes the insertion date; Annuaire.writeObject measures the age of
        // Connus entries from it.
        insertionDate = new Date();
        // The counter is advanced only after group setup, at the end of the constructor. In a
        // fresh run the first entry gets 0 and the next gets 1.
        id = nextId;

        groupes = new ArrayList<>();
        if (groupe != null) {
            addToGroupe(groupe);
        }
        icon = null;
        imageName = "";
        color = "";
        
        nextId++;
    }

    // methodes
    public void addToGroupe(Groupe groupe) {
        // A duplicate add is ignored, so each entry counts at most once in a group's size.
        if (!groupes.contains(groupe)) {
            groupes.add(groupe);
            groupe.setSize(groupe.getSize() + 1);
        }
    }

    public void removeFromGroupe(Groupe groupe) {
        // An absent group raises EdException, unlike addToGroupe, which silently ignores
        // duplicates.
        if (groupes.contains(groupe)) {
            groupes.remove(groupe);
            groupe.setSize(groupe.getSize() - 1);
        } else {
            throw new EdException("Entree::removeFromGroupe : Le groupe " + groupe.getName() + " n'est pas assigné à l'entrée");
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(); 
        sb.append("Contact : \n"+"Name : "+name+"\n"+"Number : "+number.getFullNumber()+"\n"+"Surname : "+surname+"\n"+"Insertion Date : "+insertionDate+"\n"+"Id : "+id+"\n");
        sb.append("Groupes : ");
        for(Groupe groupe : groupes)
            sb.append(groupe.getName()+",");
        return sb.toString();
    }
    
    /**
     * Demo of the setters and group changes. Removing Test4 a second time and removing a group
     * that was never added both throw EdException, which is caught and printed.
     */
    public static void main(String[] args) {
        Groupe testGroupe = new Groupe("Test1");
        Entree test = new Entree("Name1", "Number1", "Surname1", testGroupe);
        System.out.println(test);
        System.out.println("test1.setName(\"setNameTest\")");
        test.setName("setNameTest");
        System.out.println("getName = "+test.getName());
        System.out.println("test1.setNumber(\"setNumberTest\")");
        test.setNumber("setNumberTest");
        System.out.println("getNumber = "+test.getNumber());
        System.out.println("test1.setSurname(\"setSurnameTest\")");
        test.setSurname("setSurnameTest");
        System.out.println("getSurname = "+test.getSurname());
        System.out.println("getInsertionDate = "+test.getInsertionDate());
        System.out.println("getId = "+test.getId());
        System.out.println("getGroupes");
        for (Groupe groupe : test.getGroupes())
            System.out.println("Groupe : "+groupe.getName());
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
            System.out.println("Groupe : "+groupe.getName());
        System.out.println("removeGroupe test");
        test.removeFromGroupe(testGroupe3);
        test.removeFromGroupe(testGroupe4);
        try {
            //groupe déjà supprimé
            test.removeFromGroupe(testGroupe4);
        }
        catch (EdException e) {
            System.out.println("First catch block");
            System.out.println(e);
        }
        try {
            //groupe non présent
            test.removeFromGroupe(new Groupe("notPresent"));
        }
        catch (EdException e) {
            System.out.println("Second catch block");
            System.out.println(e);
        }
        System.out.println("getGroupes");
        for (Groupe groupe : test.getGroupes())
            System.out.println("Groupe : "+groupe.getName());
    }
}
