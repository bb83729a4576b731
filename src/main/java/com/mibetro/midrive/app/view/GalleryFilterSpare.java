/*
 * Declares an empty final class with no members or behaviour.
 */
package com.mibetro.midrive.app.view;

public final class GalleryFilterSpare {
}
