/*
 * Models a logged call as a directory entry extended with a start time, a duration, a type and a
 * reference string. The constructor hands the contact fields to Entree, which assigns the id and
 * the group membership, then stores the call details and builds the date formatter. Custom
 * serialization retypes calls older than the configured journal retention as DELETED. It refuses
 * to write a deleted call more than a week old.
 */
package com.garbezo.metier;

import com.garbezo.builders.Parametres;
import com.garbezo.cti.Cti;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Appel extends Entree implements Serializable{

    public enum TypeAppel {
        
        /**
         * Each constant carries a lowercase label that toString returns instead of the constant
         * name; for example, EN_ABSENCE prints as "absence".
         */
        ENTRANT("entrant"), SORTANT("sortant"), EN_ABSENCE("absence"), NON_REPONDU("non_repondu"), DELETED("deleted");
        private final String name;
        
        TypeAppel(String s){
            name = s;
        }
        
        @Override
        public String toString(){
            return name;
        }
    }
    private Date callBegin;
    /**
     * Built by the constructor with the pattern dd/MM/yyyy HH:mm:ss and used only by
     * getCallBeginFormated.
     */
    private DateFormat beginFormat;
    private long callDuration;
    private static final long serialVersionUID = 44L;
    private TypeAppel type;

    private String reference;
    
    // un appel supprime depuis plus d'une semaine n'est pas sauvegarde
    private void writeObject(ObjectOutputStream stream) throws IOException, ClassNotFoundException {
        // Age of the call in whole seconds; for example, a call that began 90 000 ms ago gives 90.
        long date = (new Date().getTime() - callBegin.getTime())/1000L;
        // The retention setting is in days and is scaled to seconds. With a retention of 3 the
        // threshold is 259200 s, so a call 345600 s old becomes DELETED unless isNoDeleteJournal
        // is set. The change stays on the live object after the write.
        if (!Parametres.INSTANCE.isNoDeleteJournal() && date > Parametres.INSTANCE.getTimeToDeleteJournal()*86400) {
            type = TypeAppel.DELETED;
            if (Cti.debug) {
                System.out.println("SetDeleted (date = " + date + ")");
                System.out.println("timeToDeleteJournal = " + Parametres.INSTANCE.getTimeToDeleteJournal() + " * 86400 = " + Parametres.INSTANCE.getTimeToDeleteJournal()*86400);
            }
        }
        // A DELETED call older than 604800 s (seven days) throws NotSerializableException instead
        // of writing the object; Journal.writeObject tries each call first and leaves it out.
        if (type == TypeAppel.DELETED)
            if (date > 604800L)
                throw new NotSerializableException("Deleted Appel");
        stream.defaultWriteObject();        
    }
    
    public Date getCallBegin() {
        return callBegin;
    }
    
    public String getCallBeginFormated() {
        return beginFormat.format(callBegin);
    }
    
    public void setCallBegin(Date callBegin) {
        this.callBegin = callBegin;
    }
    
    public long getCallDuration() {
        return callDuration;
    }
    
    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }
    
    public TypeAppel getType() {
        return type;
    }
    
    public void setType(TypeAppel type) {
        this.type = type;
    }
    
    public String getReference() {
        return reference;
    }
    
    public void setReference(String reference) {
        this.reference = reference;
    }
    
    public Appel(String _name, String _number,String _surname,Groupe groupe, Date _callBegin, long duration,  TypeAppel _type) {
        super(_name,_number,_surname,groupe);
        callBegin = _callBegin;
        callDuration = duration;
        type = _type;
        this.beginFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    }
    
    @Override
    public String toString() {
        return "Name = " + this.getName() + "\nNumber = " + this.getNumber().getFullNumber()
                + "\nBegin = " + this.getCallBegin() + "\nDuration = " + this.getCallDuration()
                + "\nType = " + this.getType() + "\n";
    }
    
    public static void main(String[] args){
        Groupe groupe = new Groupe("test");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, 1);
        // The demo's start is one day ahead of now, so the computed duration comes out near
        // -86400.
        Appel test = new Appel("Camille","0500000000","Cami",groupe, date.getTime(), (new Date().getTime() - date.getTimeInMillis())/1000L, Appel.TypeAppel.ENTRANT);
        System.out.println(test);
    }
}
