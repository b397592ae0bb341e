/*
 * Lazily builds one shared table of French UI texts from a classpath resource; getText returns the
 * value for a key, or null when the key is absent.
 */
package com.garbezo.tools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

// classe Singleton, une seule utilisation recommandée
public class TextData {

    private static TextData instance;
    private HashMap<String, String> textData = new HashMap<>();

    public static TextData getInstance() {
        if (instance == null) {
            instance = new TextData();
        }
        return instance;
    }

    public String getText(String key) {
        return textData.get(key);
    }

    private TextData() {
        InputStream stream = getClass().getResourceAsStream("/com/garbezo/res/fr_Francais.data");
        Scanner scan = new Scanner(stream, "UTF-8");
        // Tokens alternate between key text and quoted value: a file holding A "Bonjour" and B
        // "Salut" on two lines gives A and a space, Bonjour, a newline with B, Salut, then a final
        // newline, so trimmed keys map A to Bonjour and B to Salut. Values keep their spacing, and
        // a repeated key keeps its last value.
        scan.useDelimiter("\"");
        while (scan.hasNext()) {
            String key = scan.next();
            // Text after the last quote is no key of its own.
            if (!scan.hasNext()) {
                break;
            }
            String value = scan.next();
            // on remove les espaces avant les \n
            key = key.trim();
            textData.put(key, value);
        }
        scan.close();
    }

    public static void main(String[] args) {
        TextData test = TextData.getInstance();
        System.out.println(test.getText("EDIT_GROUPE"));
        System.out.println(test.getText("EDIT_ENTREE"));
    }

}
