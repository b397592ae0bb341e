/*
 * Holds the state of one live communication: an identifier, the linked Entree, an
 * EtatCommunication value, a main-line flag and a duration kept both as seconds and as an hh:mm:ss
 * string. The no-argument constructor starts every instance as INDETERMINE with an empty id and
 * duration. The other constructors chain to it first. The copy constructor shares the other
 * instance's Entree rather than duplicating it.
 */
package com.garbezo.metier;

public class Communication {

	public enum EtatCommunication {

		EN_COURS,
		EN_ATTENTE,
		SONNERIE,
		SIGNAL,
		TRANSFERT,
		PREPARATION,
		TERMINE,
		INDETERMINE
	};
	String identifiant = "";
	Entree entree;
	EtatCommunication etat;
	String duree;
	boolean principale;
        private int dureeSecondes;
        
	public boolean isPrincipale() {
		return principale;
	}

	public void setPrincipale(boolean principale) {
		this.principale = principale;
	}

	public void setEntree(Entree entree) {
		// A null entry is replaced by a placeholder contact for a hidden number, which also takes
		// a new id from Entree's counter.
		if (entree != null)
			this.entree = entree;
		else
			this.entree = new Entree("Inconnu", "Numéro masqué", "", null); 
	}

        public int getIntDuree(){
            return dureeSecondes;
        }
        
	public String getDuree() {
		return duree;
	}

        /**
         * For example, 3725 s gives h=1, m=(3725-3600)/60=2 and s=5, which formats as "01:02:05".
         * Hours are not wrapped at 24.
         */
        public final void setDuree(int duree){
            dureeSecondes = duree;
            int h = dureeSecondes / 3600;
            int m = (dureeSecondes - h*3600) / 60;
            int s = dureeSecondes % 60;
            this.duree = String.format("%02d:%02d:%02d", h, m, s);
        }
        
	public final void setDuree(String duree) {
            // Text that is not an integer makes parseInt throw NumberFormatException and leaves
            // both fields unchanged.
            setDuree(Integer.parseInt(duree));
	}

	public Entree getEntree() {
		return entree;
	}

	public String getId() {
		return identifiant;
	}

	public void setId(String id) {
		identifiant = id;
	}

	public EtatCommunication getEtat() {
		return etat;
	}

	public void setEtat(EtatCommunication etat) {
		this.etat = etat;
	}

	public Communication(Communication other) {
		this();
		if (other == null)
			return;
		entree = other.getEntree();
		etat = other.getEtat();
		duree = other.getDuree();
		dureeSecondes = other.getIntDuree();
		identifiant = other.getId();
		principale = other.isPrincipale();
	}

	public Communication() {
		etat = EtatCommunication.INDETERMINE;
		identifiant = "";
		duree = "";
	}

	public Communication(Entree entree) {
		this();
		this.entree = entree;
	}
        
        public static void main(String[] args){}
}
