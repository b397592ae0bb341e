/*
 * Plain holder for one parsed situation: string fields, the frequenceVocale and enregistre flags,
 * and Communication objects by role, with lists for conferenceComs and garde. getCurrent derives
 * which communication is in focus from these roles each time it is called.
 */
package com.garbezo.connection;

import com.garbezo.metier.Communication;

import java.util.LinkedList;

public class Situation {

    /**
     * Empty rather than null by default.
     */
    private String renvoi = "";
    private boolean frequenceVocale = false;
    private boolean enregistre = false;
    private String compte = null;
    private String domaine = null;
    private String description = null;
    private Communication principal;
    private LinkedList<Communication> conferenceComs = new LinkedList<>();
    private Communication sonnerie;
    private Communication transfert;
    private Communication preparation;
    /**
     * Starts empty. setCurrent tests isEmpty before getFirst, so an empty list leaves current
     * unassigned by that branch.
     */
    private LinkedList<Communication> garde = new LinkedList<>();
    private Communication current = null;

    public Communication getCurrent() {
        // Recomputed on each call, so it follows any setter used since the last call.
        setCurrent();
        return current;
    }

    /**
     * Picks in this order: preparation; then principal when it is EN_COURS; when principal is
     * EN_ATTENTE, transfert, or else the first of garde; with no principal, the first of garde.
     * When no branch assigns, current keeps its earlier value, or null if there is none. Example:
     * principal EN_ATTENTE, transfert null and garde [A, B] give A.
     */
    public void setCurrent() {
        if (preparation != null) {
            current = preparation;
        } else if (principal != null) {
            if (principal.getEtat() == Communication.EtatCommunication.EN_COURS) {
                current = principal;
            } else if (principal.getEtat() == Communication.EtatCommunication.EN_ATTENTE) {
                if (transfert != null) {
                    current = transfert;
                } else if (!garde.isEmpty()) {
                    current = garde.getFirst();
                }
            }
        } else if (!garde.isEmpty()) {
            current = garde.getFirst();
        }
    }

    public String getRenvoi() {
        return renvoi;
    }

    public void setRenvoi(String renvoi) {
        this.renvoi = renvoi;
    }

    public boolean isFrequenceVocale() {
        return frequenceVocale;
    }

    public void setFrequenceVocale(boolean frequenceVocale) {
        this.frequenceVocale = frequenceVocale;
    }

    public boolean isEnregistre() {
        return enregistre;
    }

    public void setEnregistre(boolean enregistre) {
        this.enregistre = enregistre;
    }

    public String getCompte() {
        return compte;
    }

    public void setCompte(String compte) {
        this.compte = compte;
    }

    public String getDomaine() {
        return domaine;
    }

    public void setDomaine(String domaine) {
        this.domaine = domaine;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Communication getPrincipal() {
        return principal;
    }

    public void setPrincipal(Communication principal) {
        this.principal = principal;
    }

    public LinkedList<Communication> getConferenceComs() {
        return this.conferenceComs;
    }

    public void setConferenceComs(LinkedList<Communication> conferenceComs) {
        this.conferenceComs = conferenceComs;
    }

    public Communication getSonnerie() {
        return sonnerie;
    }

    public void setSonnerie(Communication sonnerie) {
        this.sonnerie = sonnerie;
    }

    public Communication getTransfert() {
        return transfert;
    }

    public void setTransfert(Communication transfert) {
        this.transfert = transfert;
    }

    public LinkedList<Communication> getGarde() {
        return garde;
    }

    /**
     * The given list is stored as is, not copied, so later changes to it show here.
     */
    public void setGarde(LinkedList<Communication> garde) {
        this.garde = garde;
    }

    /**
     * Appends to conferenceComs; principal itself is left unchanged.
     */
    void addPrincipal(Communication com1) {
        this.conferenceComs.add(com1);
    }

    public void addGarde(Communication com1) {
        this.garde.add(com1);
    }

    public Communication getPreparation() {
        return preparation;
    }

    public void setPreparation(Communication preparation) {
        this.preparation = preparation;
    }
}
