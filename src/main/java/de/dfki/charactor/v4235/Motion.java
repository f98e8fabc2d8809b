/*
 * Names avatar motions by path-like identifier strings; DynamicAvatar.motion passes these
 * constants to the protocol. Constants built with a count, the _RANDOM ones, pick a variant on
 * each getIdentifier call by appending a random two-digit suffix to their stem. Constants built
 * with a path alone return it unchanged. Each count equals the number of numbered constants listed
 * right after its stem, so a random pick yields a path that also has its own constant.
 */
package de.dfki.charactor.v4235;

import java.util.Random;

public enum Motion {
    /**
     * Example: amount 7 makes getIdentifier return one of idle/idle01 through idle/idle07 with
     * equal chance, the same strings IDLE1 to IDLE7 return. Those fixed constants drop the leading
     * zero in their names but not in their paths.
     */
    IDLE_RANDOM ("idle/idle", 7),
    IDLE1 ("idle/idle01"),
    IDLE2 ("idle/idle02"),
    IDLE3 ("idle/idle03"),
    IDLE4 ("idle/idle04"),
    IDLE5 ("idle/idle05"),
    IDLE6 ("idle/idle06"),
    IDLE7 ("idle/idle07"),



    /**
     * Stem speak/speak with 8 variants yields speak/speak01 to speak/speak08.
     */
    SPEAK_RANDOM ("speak/speak", 8),
    SPEAK01 ("speak/speak01"),
    SPEAK02 ("speak/speak02"),
    SPEAK03 ("speak/speak03"),
    SPEAK04 ("speak/speak04"),
    SPEAK05 ("speak/speak05"),
    SPEAK06 ("speak/speak06"),
    SPEAK07 ("speak/speak07"),
    SPEAK08 ("speak/speak08"),

    //walking
    COMEINLEFT_RANDOM ("walk/come_in/come_in_left", 2),
    /**
     * Fixed variants return the same path on every call and make no random draw.
     */
    COMEINLEFT01 ("walk/come_in/come_in_left01"),
    COMEINLEFT02 ("walk/come_in/come_in_left02"),

    COMEINRIGHT_RANDOM ("walk/come_in/come_in_right", 2),
    COMEINRIGHT01 ("walk/come_in/come_in_right01"),
    COMEINRIGHT02 ("walk/come_in/come_in_right02"),

    GOOUTLEFT_RANDOM ("walk/go_out/go_out_left", 3),
    GOUTLEFT01 ("walk/go_out/go_out_left01"),
    GOUTLEFT02 ("walk/go_out/go_out_left02"),
    GOUTLEFT03 ("walk/go_out/go_out_left03"),


    GOOUTRIGHT_RANDOM ("walk/go_out/go_out_right", 3),
    GOUTRIGHT01 ("walk/go_out/go_out_right01"),
    GOUTRIGHT02 ("walk/go_out/go_out_right02"),
    GOUTRIGHT03 ("walk/go_out/go_out_right03"),


    //interaction
    GREET_RANDOM ("interaction/greet/greet", 4),
    GREET01 ("interaction/greet/greet01"),
    GREET02 ("interaction/greet/greet02"),
    GREET03 ("interaction/greet/greet03"),
    GREET04 ("interaction/greet/greet04"),

    /**
     * A count of 6 makes random.nextInt(6) return 0 to 5; adding one gives 1 to 6, formatted as 01
     * to 06.
     */
    BYE_RANDOM ("interaction/bye/bye", 6),
    BYE01 ("interaction/bye/bye01"),
    BYE02 ("interaction/bye/bye02"),
    BYE03 ("interaction/bye/bye03"),
    BYE04 ("interaction/bye/bye04"),
    BYE05 ("interaction/bye/bye05"),
    BYE06 ("interaction/bye/bye06"),

    ATTRACT_RANDOM ("interaction/attract/attract", 7),
    ATTRACT01 ("interaction/attract/attract01"),
    ATTRACT02 ("interaction/attract/attract02"),
    ATTRACT03 ("interaction/attract/attract03"),
    ATTRACT04 ("interaction/attract/attract04"),
    ATTRACT05 ("interaction/attract/attract05"),
    ATTRACT06 ("interaction/attract/attract06"),
    ATTRACT07 ("interaction/attract/attract07"),

    NO_RANDOM ("interaction/no/no", 3),
    NO01 ("interaction/no/no01"),
    NO02 ("interaction/no/no02"),
    NO03 ("interaction/no/no03"),

    YES_RANDOM ("interaction/yes/yes", 3),
    YES01 ("interaction/yes/yes01"),
    YES02 ("interaction/yes/yes02"),
    YES03 ("interaction/yes/yes03"),


    //presentation
    LOOKTOLEFT_RANDOM ("presentation/look/lookto_left", 2),
    LOOKTOLEFT01 ("presentation/look/lookto_left01"),
    LOOKTOLEFT02 ("presentation/look/lookto_left02"),

    LOOKTORIGHT_RANDOM ("presentation/look/lookto_right", 2),
    LOOKTORIGHT01 ("presentation/look/lookto_right01"),
    LOOKTORIGHT02 ("presentation/look/lookto_right02"),

    /**
     * Pointing motions have no _RANDOM stem, so callers choose height and side explicitly, and
     * each returns its path as written.
     */
    POINTLEFTHIGH01 ("presentation/point/point_left_high01"),
    POINTLEFTMID01 ("presentation/point/point_left_mid01"),
    POINTLEFTLOW01 ("presentation/point/point_left_low01"),

    POINTRIGHTHIGH01 ("presentation/point/point_right_hight01"),
    POINTRIGHTMID01 ("presentation/point/point_right_mid01"),
    POINTRIGHTLOW01 ("presentation/point/point_right_low01"),

    PRESENTLEFT_RANDOM ("presentation/present/present_left", 3),
    PRESENTLEFT01 ("presentation/present/present_left01"),
    PRESENTLEFT02 ("presentation/present/present_left02"),
    PRESENTLEFT03 ("presentation/present/present_left03"),

    PRESENTRIGHT_RANDOM ("presentation/present/present_right", 3),
    PRESENTRIGHT01 ("presentation/present/present_right01"),
    PRESENTRIGHT02 ("presentation/present/present_right02"),
    PRESENTRIGHT03 ("presentation/present/present_right03"),


    //talk
    CONVERSELEFT01 ("talk/converse/converse_left01"),
    /**
     * Converse motions exist in one variant per side and take no count.
     */
    CONVERSERIGHT01 ("talk/converse/converse_right01"),

    /**
     * Random explain picks one of talk/explain/explain01 to 03.
     */
    EXPLAIN_RANDOM ("talk/explain/explain", 3),
    EXPLAIN01 ("talk/explain/explain01"),
    EXPLAIN02 ("talk/explain/explain02"),
    EXPLAIN03 ("talk/explain/explain03"),



    //emotion
    EMOTION_ANGRY_RANDOM ("emotion/angry/angry", 3),
    EMOTION_ANGRY01 ("emotion/angry/angry01"),
    EMOTION_ANGRY02 ("emotion/angry/angry02"),
    EMOTION_ANGRY03 ("emotion/angry/angry03"),

    /**
     * Counts among the emotion stems range from 2 to 6, each set by how many numbered variants
     * follow that stem.
     */
    EMOTION_ASTONISHED_RANDOM ("emotion/astonished/astonished", 4),
    EMOTION_ASTONISHED01 ("emotion/astonished/astonished01"),
    EMOTION_ASTONISHED02 ("emotion/astonished/astonished02"),
    EMOTION_ASTONISHED03 ("emotion/astonished/astonished03"),
    EMOTION_ASTONISHED04 ("emotion/astonished/astonished04"),

    EMOTION_BORED_RANDOM ("emotion/bored/bored", 3),
    EMOTION_BORED01 ("emotion/bored/bored01"),
    EMOTION_BORED02 ("emotion/bored/bored02"),
    EMOTION_BORED03 ("emotion/bored/bored03"),

    EMOTION_CRAZY_RANDOM ("emotion/crazy/crazy", 2),
    EMOTION_CRAZY01 ("emotion/crazy/crazy01"),
    EMOTION_CRAZY02 ("emotion/crazy/crazy02"),

    EMOTION_DELIGHT_RANDOM ("emotion/delight/delight", 6),
    EMOTION_DELIGHT01 ("emotion/delight/delight01"),
    EMOTION_DELIGHT02 ("emotion/delight/delight02"),
    EMOTION_DELIGHT03 ("emotion/delight/delight03"),
    EMOTION_DELIGHT04 ("emotion/delight/delight04"),
    EMOTION_DELIGHT05 ("emotion/delight/delight05"),
    EMOTION_DELIGHT06 ("emotion/delight/delight06"),

    EMOTION_DISGUST_RANDOM ("emotion/disgust/disgust", 3),
    EMOTION_DISGUST01 ("emotion/disgust/disgust01"),
    EMOTION_DISGUST02 ("emotion/disgust/disgust02"),
    EMOTION_DISGUST03 ("emotion/disgust/disgust03"),

    EMOTION_FRIENDLY_RANDOM ("emotion/friendly/friendly", 5),
    EMOTION_FRIENDLY01 ("emotion/friendly/friendly01"),
    EMOTION_FRIENDLY02 ("emotion/friendly/friendly02"),
    EMOTION_FRIENDLY03 ("emotion/friendly/friendly03"),
    EMOTION_FRIENDLY04 ("emotion/friendly/friendly04"),
    EMOTION_FRIENDLY05 ("emotion/friendly/friendly05"),

    EMOTION_INTERROGATIVE_RANDOM ("emotion/interrogative/interrogative", 5),
    EMOTION_INTERROGATIVE01 ("emotion/interrogative/interrogative01"),
    EMOTION_INTERROGATIVE02 ("emotion/interrogative/interrogative02"),
    EMOTION_INTERROGATIVE03 ("emotion/interrogative/interrogative03"),
    EMOTION_INTERROGATIVE04 ("emotion/interrogative/interrogative04"),
    EMOTION_INTERROGATIVE05 ("emotion/interrogative/interrogative05"),

    EMOTION_KISS_RANDOM ("emotion/kiss/kiss", 2),
    EMOTION_KISS01 ("emotion/kiss/kiss01"),
    EMOTION_KISS02 ("emotion/kiss/kiss02"),

    EMOTION_MINCING_RANDOM ("emotion/mincing/mincing", 3),
    EMOTION_MINCING01 ("emotion/mincing/mincing01"),
    EMOTION_MINCING02 ("emotion/mincing/mincing02"),
    EMOTION_MINCING03 ("emotion/mincing/mincing03"),

    EMOTION_SAD_RANDOM ("emotion/sad/sad", 4),
    EMOTION_SAD01 ("emotion/sad/sad01"),
    EMOTION_SAD02 ("emotion/sad/sad02"),
    EMOTION_SAD03 ("emotion/sad/sad03"),
    EMOTION_SAD04 ("emotion/sad/sad04"),

    EMOTION_WINK_RANDOM ("emotion/wink/wink", 2),
    EMOTION_WINK01 ("emotion/wink/wink01"),
    EMOTION_WINK02 ("emotion/wink/wink02"),



    //turns
    TOLEFT_20 ("walk/direction/to_left/to_left_20"),
    /**
     * Direction and turn motions are fixed paths; the numbers in their names are passed through
     * inside the path as written.
     */
    TOLEFT_40 ("walk/direction/to_left/to_left_40"),
    TOLEFT_80 ("walk/direction/to_left/to_left_80"),
    TOLEFT_160 ("walk/direction/to_left/to_left_160"),
    TOLEFT_240 ("walk/direction/to_left/to_left_240"),

    TORIGHT_20 ("walk/direction/to_right/to_right_20"),
    TORIGHT_40 ("walk/direction/to_right/to_right_40"),
    TORIGHT_80 ("walk/direction/to_right/to_right_80"),
    TORIGHT_160 ("walk/direction/to_right/to_right_160"),
    TORIGHT_240 ("walk/direction/to_right/to_right_240"),


    /**
     * Turns come in left and right sets with matching angles in their names, and none has a random
     * stem.
     */
    TURN_45L ("walk/turns/turn_45l"),
    TURN_90L ("walk/turns/turn_90l"),
    TURN_135L ("walk/turns/turn_135l"),
    TURN_180L ("walk/turns/turn_180l"),

    TURN_45R ("walk/turns/turn_45r"),
    TURN_90R ("walk/turns/turn_90r"),
    TURN_135R ("walk/turns/turn_135r"),
    TURN_180R ("walk/turns/turn_180r"),

    /**
     * The lone semicolon ends the constant list after the trailing comma, so constants can be
     * appended above it without touching this line.
     */
    ;


    /**
     * Full path for fixed constants, or the stem that receives the suffix when amount is positive.
     */
    private final String identifier;
    /**
     * Number of variants to choose from; 0 means identifier is returned as it is.
     */
    private final int amount;
    /**
     * Each constant owns one generator, created when the enum initializes and shared by every
     * caller of that constant.
     */
    private final Random random = new Random();

    /**
     * Fixed-path constructor; amount is 0, so getIdentifier makes no random draw.
     */
    Motion(String identifier) {
        this.identifier = identifier;
        this.amount = 0;
    }

    /**
     * Counted constructor; amount must be positive for the suffix path to run, since 0 falls back
     * to the bare stem.
     */
    Motion(String identifier, int amount) {
        this.identifier = identifier;
        this.amount = amount;
    }


    /**
     * With amount above 0 the result differs between calls: EMOTION_WINK_RANDOM can return
     * emotion/wink/wink01 and then emotion/wink/wink02. Callers that need the same variant twice
     * must keep the returned string. %02d pads to at least two digits, so a pick of 100 or more
     * would give three.
     */
    public String getIdentifier() {
        if (amount > 0) {
            return identifier + String.format("%02d", (random.nextInt(amount) + 1));
        } else {
            return identifier;
        }
    }
}
