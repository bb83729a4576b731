/*
 * Declares an empty final class with no members or behavior.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

public final class CloudGalleryHelper {
}
