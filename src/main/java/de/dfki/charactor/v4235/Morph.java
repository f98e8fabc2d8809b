/*
 * Emotion and neutral facial morph identifiers. Every listed constant uses the one-argument
 * constructor, so amount is 0 and getIdentifier returns the identifier unchanged. The counted
 * path, which appends a random suffix from 01 to amount, works as in Motion.
 */
package de.dfki.charactor.v4235;

import java.util.Random;

public enum Morph {

    //general
    Angry ("EMOT_ANGRY"),
    Joy ("EMOT_SMILE"),
    Happy ("EMOT_HAPPY"),
    Disgust ("EMOT_DISGUST"),
    Demanding ("EMOT_DEMANDING"),
    Sad ("EMOT_SAD"),

    //neutral
    Neutral ("MIMIC_NEUTRAL");

    private final String identifier;
    private final int amount;
    private final Random random = new Random();

    Morph(String identifier) {
        this.identifier = identifier;
        this.amount = 0;
    }

    Morph(String identifier, int amount) {
        this.identifier = identifier;
        this.amount = amount;
    }


    public String getIdentifier() {
        if (amount > 0) {
            return identifier + String.format("%02d", (random.nextInt(amount) + 1));
        } else {
            return identifier;
        }
    }
}
