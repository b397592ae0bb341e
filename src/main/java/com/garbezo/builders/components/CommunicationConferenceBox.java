/*
 * A vertical list of conference legs, one CommunicationEntreeNode per communication, under a
 * header. updateComs reconciles the rows with a new list by id: it adds rows for unknown ids and
 * removes rows whose ids are gone. nodeList holds the same rows as the children, without the
 * header.
 */
package com.garbezo.builders.components;

import com.garbezo.metier.Communication;
import com.garbezo.tools.TextData;

import java.util.ArrayList;
import java.util.LinkedList;

import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class CommunicationConferenceBox extends VBox {
    private final ArrayList<CommunicationEntreeNode> nodeList;
    private final Text header;

    /**
     * Linear scan; returns null when no row has the id.
     */
    private CommunicationEntreeNode getComNodeById(String id) {
        for (CommunicationEntreeNode node : nodeList) {
            if (node.getCom().getId().equals(id)) {
                return node;
            }
        }
        return null;
    }

    private void addComNode(Communication com) {

        // The header is added only into an empty box, which keeps it first; clear() removes it as
        // well, so it returns with the next added row.
        if (this.getChildren().isEmpty()) {
            this.getChildren().add(header);
        }

        CommunicationEntreeNode comNode = new CommunicationEntreeNode(com);
        comNode.setTranslateX(10);
        nodeList.add(comNode);
        this.getChildren().add(comNode);
    }

    private void removeComNode(CommunicationEntreeNode node) {
        System.out.println("removing node : " + node.getEntree().getName());
        this.getChildren().remove(node);
        nodeList.remove(node);
    }

    private void clear(){
        this.getChildren().clear();
        nodeList.clear();
    }

    public void updateComs(LinkedList<Communication> comList) {

        // A single communication is not treated as a conference, so the whole box, header
        // included, is emptied.
        if (comList == null || comList.size() <= 1) {
            clear();
        } else {
            // Starts with the id of every current row; each id found again in comList is struck
            // off, so only stale ids remain. For rows a,b and comList b,c: c gets a row, a is left
            // over, and row a is removed.
            ArrayList<String> toRemoveIdList = new ArrayList<>();

            // Duplicate ids are only logged; each one is still added to the list.
            for(CommunicationEntreeNode comNode : nodeList){
                if (toRemoveIdList.contains(comNode.getCom().getId())){
                    System.out.println("removing id : " + comNode.getCom().getId());
                }
                toRemoveIdList.add(comNode.getCom().getId());
            }

            System.out.println("toRemoveList : " + toRemoveIdList.toString());

            for (Communication com : comList) {
                if (getComNodeById(com.getId()) == null) {
                    addComNode(com);
                }
                // remove(Object) drops only the first matching id. Rows that already exist keep
                // their old Communication, because none is passed to them here.
                toRemoveIdList.remove(com.getId());
            }

            System.out.println("toRemoveList after : " + toRemoveIdList.toString());

            if (!toRemoveIdList.isEmpty()) {
                for (String toRemoveId : toRemoveIdList) {
                    removeComNode(getComNodeById(toRemoveId));
                }
            }
        }
    }

    public CommunicationConferenceBox() {
        this.setSpacing(5);
        nodeList = new ArrayList<>();
        header = new Text(TextData.getInstance().getText("CONFERENCE_HEADER"));
        header.getStyleClass().add("label-text");
        header.setTranslateX(10);
    }
}
