/*
 * Extends Entree with a line state and an identity string, each read and set directly with no
 * checks.
 */
package com.garbezo.metier;

import java.io.Serializable;

public class Poste extends Entree implements Serializable
{
    private static final long serialVersionUID = 38L;
    /**
     * Starts empty, because the constructor never sets it.
     */
    String identite = "";

    /**
     * Package-visible, so other code in com.garbezo.metier can change it without setEtat; it holds
     * null if the constructor is given null.
     */
    EtatPoste etat;

    public enum EtatPoste
    {
        LIBRE, ABSENT, OCCUPE, SONNERIE, OCCUPE_AVEC_MOI, INDISPONIBLE
    }
    //Constructeurs

    public Poste(String _Name, String _Number, String _Surname, Groupe groupe, EtatPoste newEtat)
    {
        super(_Name, _Number, _Surname, groupe);
        etat = newEtat;
    }

    public EtatPoste getEtat()
    {
        return etat;
    }

    public void setEtat(EtatPoste newEtat)
    {
        etat = newEtat;

    }

    public String getIdentite()
    {
        return identite;
    }

    public void setIdentite(String identite)
    {
        this.identite = identite;
    }

    public static void main(String[] args)
    {

        Groupe groupe = new Groupe("test");

        Poste test = new Poste("Antoine", "0536490010", "Toinou", groupe, EtatPoste.LIBRE);

        System.out.println("Etat poste : " + test.getEtat());
        System.out.println("setEtat(EtatPoste.OCCUPE)");
        test.setEtat(EtatPoste.OCCUPE);
        System.out.println("Etat poste : " + test.getEtat());

    }

}
