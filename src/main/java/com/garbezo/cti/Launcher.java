package com.garbezo.cti;

/**
 * Main class of the jar: `java -jar` refuses a main class that extends Application while JavaFX
 * is not on the module path, so this one only hands over to Cti.
 */
public class Launcher {

    public static void main(String[] args) {
        Cti.main(args);
    }
}
