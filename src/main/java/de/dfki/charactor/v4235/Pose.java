/*
 * Declares an empty class with no fields or methods.
 */
package de.dfki.charactor.v4235;

public class Pose {
}
