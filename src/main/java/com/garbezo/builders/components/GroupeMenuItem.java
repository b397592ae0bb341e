/*
 * Menu item that shows a group's name and keeps the Groupe so its handler can find which group was
 * chosen.
 */
package com.garbezo.builders.components;

import com.garbezo.metier.Groupe;

import javafx.scene.control.MenuItem;

//Classe permettant d'ajouter un groupe comme menuItem
public class GroupeMenuItem extends MenuItem{
    private Groupe groupe;
    
    public Groupe getGroupe(){
        return groupe;
    }
    
    public GroupeMenuItem(Groupe groupe) {
        super(groupe.getName());
        this.groupe = groupe;
    }
}
