/*
 * Holds full voice-name strings: two British English, one French and two German. VoiceRecordings
 * passes DE_ANNA to setVoice as it is.
 */
package de.dfki.charactor.v4235;

public class Voice {

    public static final String EN_DANIEL = "Nuance Vocalizer for Automotive (Daniel) British English";
    public static final String EN_SERENA = "Nuance Vocalizer for Automotive (Serena) British English";
    public static final String FR_VIRGINIE = "Nuance Vocalizer for Automotive (Virginie) French";
    public static final String DE_ANNA = "Nuance Vocalizer for Automotive (Anna) German";
    public static final String DE_YANNICK = "Nuance Vocalizer for Automotive (Yannick) German";
}
