/*
 * Declares an empty class with no fields or methods beyond the default constructor.
 */
package com.mibetro.dashcam.model;

public class NoneTirePress {
}
