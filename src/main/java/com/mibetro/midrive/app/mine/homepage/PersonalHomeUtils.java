/*
 * Declares an empty final class with no fields or methods.
 */
package com.mibetro.midrive.app.mine.homepage;

public final class PersonalHomeUtils {
}
