package com.garbezo.metier;

import com.garbezo.cti.Cti;
import com.garbezo.exception.EdException;
import com.garbezo.exception.EdFileNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialize an object type Serializable.
 * 
 */
public final class Serializer
{

    /**
     * Méthode servant à gérer la sauvegarde d'objets.
     * Les erreurs I/O sont affichées sur la sortie standard.
     * 
     * @param object Objet Serializable à sauvegarder
     * @param filename Nom du fichier dans lequel sauvegarder
     *
     */
    static public void save(Serializable object, String filename)
    {
        // Ouverture du fichier en écriture
        try
        {
            // The folder is not created here. If it is missing, opening the file fails and the
            // error is only printed.
            File savefolder = new File(System.getProperty("user.home")+"/Documents/GarbeZo/Data/");
            
            if (Cti.debug) System.out.println("Serializing at : "+savefolder+"\\"+filename);
            try (FileOutputStream fos = new FileOutputStream(savefolder.getPath() + "/" + filename);
                 ObjectOutputStream oos = new ObjectOutputStream(fos))
            {
                oos.writeObject(object);
            }
        }

        catch (IOException ioe)
        {
            // Errors are printed, not rethrown, so callers cannot tell that a save failed. A later
            // load then finds no file, or an older one.
            System.out.println(ioe);
        }
    }

    /**
     * Méthode servant à charger une sauvegarde d'objets.
     * 
     * @param filepath Nom du fichier à charger
     * @return Object sauvegardé dans le fichier
     * @exception EdException Toutes les autres erreurs
     * @exception EdFileNotFoundException Fichier non trouvé 
     */
    static public Serializable load(String filepath) throws EdException,EdFileNotFoundException
    {
        FileInputStream fis;
        try
        {
            // Same base folder as save, so filepath is relative to it.
            fis = new FileInputStream(System.getProperty("user.home")+"/Documents/GarbeZo/Data/"+filepath);
            if (Cti.debug) System.out.println("Deserializing : "+System.getProperty("user.home")+"\\Data\\"+filepath);
        }
        catch (FileNotFoundException ex)
        {
            throw new EdFileNotFoundException("Serialize::load : Could not find file : "+filepath);
        }

        // fis is closed on exceptions too, also when the stream header can't be read.
        try (fis; ObjectInputStream ois = new ObjectInputStream(fis))
        {
            // Callers cast the result themselves; a different stored type gives ClassCastException
            // there.
            Serializable newobject = (Serializable) ois.readObject();
            fis.close();
            return newobject;
        }
        catch (NotSerializableException ex)
        {
            // NotSerializableException is an IOException, so this catch must stay before the
            // IOException one or the code no longer compiles.
            throw new EdException("Serialize::load : Object not serializable ("+ex+")");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw new EdException("Serialize::load : Could not load entries ("+ex+")");
        }
        catch (ClassNotFoundException ex)
        {
            // Raised when the class of the stored object is not on the classpath.
            throw new EdException("Serialize::load : Could not find class ("+ex+")");
        }
    }

    /**
     * This constructor is private, this class should not be instanciated
     */
    private Serializer()
    {
        // Throwing also blocks instantiation through reflection.
        throw new AssertionError("Suppress default constructor for noninstantiability");
    }

    public static void main(String[] args)
    {
    }

}
