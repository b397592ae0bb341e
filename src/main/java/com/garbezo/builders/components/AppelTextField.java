package com.garbezo.builders.components;

import javafx.scene.control.TextField;

/**
 * Petite classe pour partager le style des champs texte non éditables
 * d'un appel du journal. Ca sert à des trucs cosmétiques, quoi ^^
 */
class AppelTextField extends TextField {

    public AppelTextField(String name) {

        super(name);

        setEditable(false);
        getStyleClass().clear();
        getStyleClass().add("appel-node-text");
    }
}
