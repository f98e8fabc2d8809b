package de.dfki.charactor.v4235;

/**
 * This enum tells whether an accessory should be shown or hidden
 */
public enum AccessoryVisibility {

    /**
     * HIDE_TYPE is lower-cased to "hide_type" when written as the acc_id mode.
     */
    HIDE, SHOW, HIDE_TYPE
}
