/*
 * Holds filter text, empty until setFiltreText replaces it.
 */
package com.garbezo.metier;

public class Filtre {
	
	public void setFiltreText(String text) {
		filtreText = text;
	}
	
	public String getFiltreText() {
		return filtreText;
	}
	
	private String filtreText;
	
	public Filtre() {
		filtreText = "";
	}
}
