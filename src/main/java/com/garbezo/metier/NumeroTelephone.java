/*
 * Holds a phone number split into a prefix and the remaining digits, or a SIP address kept as
 * given. The one-string constructor cleans and splits the input. Equality compares either the bare
 * numbers or prefix plus number, so a number written with or without its single leading 0 still
 * matches.
 */
package com.garbezo.metier;

import java.io.Serializable;

/**
 * Classe permettant de stocker un numéro de téléphone.
 */
public class NumeroTelephone implements Serializable
{

    public enum TypeNumber
    {
        ALPHANUM, SIP_ADDRESS
    }

    /**Prefixe du numéro*/
    private String prefix = "";
    /**Numéro de téléphone*/
    private String number;
    public String getPrefix()
    {
        return prefix;
    }
    public String getNumber()
    {
        return number;
    }
    public String getFullNumber()
    {
        return prefix + number;
    }

    public TypeNumber getType()
    {
        return type;
    }
    
    /**
     * This overloads Object.equals rather than overriding it, so List.contains or HashMap keys
     * never call it. It matches on bare or on full numbers: 0536490010 (prefix 0, number
     * 536490010) equals 536490010.
     */
    public boolean equals(NumeroTelephone other)
    {
        return (this.number.equals(other.getNumber())||(this.prefix + this.number).equals(other.getFullNumber()));
    }
    public boolean equals(String other)
    {
        // The string is parsed by the same rules as the constructor before comparing.
        return this.equals(new NumeroTelephone(other));
    }

    /**{@value}*/
    private static final long serialVersionUID = 39L;
    /**Type du numéro (sip ou alphanum)*/
    private TypeNumber type;

    public NumeroTelephone(String _prefixString, String _number)
    {
        this.prefix = _prefixString;
        this.number = _number;
    }

    public NumeroTelephone(String rawNumber)
    {
        int prefixEnd = 0;

        this.prefix = "";
        this.number = "";

        // Empty input leaves prefix and number empty and type null.
        if(rawNumber.isEmpty())
        {
            return;
        }
        // Accepts an optional leading plus followed by digits, dots and whitespace; anything else,
        // letters included, is kept whole as a SIP address.
        if (rawNumber.matches("(\\+)?[0-9.\\s]+"))
        {
            type = TypeNumber.ALPHANUM;

            rawNumber = rawNumber.replaceAll("\\s", "");
            rawNumber = rawNumber.replaceAll("\\.", "");

            // If only one 0 then it is probably a phone area
            if (rawNumber.length() > 1 && rawNumber.charAt(0) == '0' && rawNumber.charAt(1) != '0')
            {
                // Example: 05 36.49 becomes 053649 and splits into prefix 0 and number 53649. 0033
                // keeps an empty prefix because its second digit is 0, and a leading plus stays
                // inside number.
                prefix = "0";
                prefixEnd = 1;
            }
            else
            {
                prefix = "";
                prefixEnd = 0;
            }

            number = rawNumber.substring(prefixEnd);
        }
        else
        {
            type = TypeNumber.SIP_ADDRESS;
            this.number = rawNumber;
            this.prefix = "";
        }
    }

    public static void main(String[] args)
    {
        NumeroTelephone test1 = new NumeroTelephone("053zz64....90010azeaez");
        NumeroTelephone test2 = new NumeroTelephone("+33536490010");
        NumeroTelephone test3 = new NumeroTelephone("+5    36 49 00 10");
        NumeroTelephone test4 = new NumeroTelephone("5.36.49.00.10");

        System.out.println("Number 1: " + test1.getNumber() + " - Full Number : " + test1.getFullNumber());
        System.out.println("Number 2: " + test2.getNumber() + " - Full Number : " + test2.getFullNumber());
        System.out.println("Number 3: " + test3.getNumber() + " - Full Number : " + test3.getFullNumber());
        System.out.println("Number 4: " + test4.getNumber() + " - Full Number : " + test4.getFullNumber());
    }

}
