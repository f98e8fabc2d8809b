/*
 * Enumerates three window states: default, minimized and maximized.
 */
package de.dfki.charactor.v4235;

public enum WindowMode {

    DEFAULT,
    MINIMIZE,
    MAXIMIZE;
}
