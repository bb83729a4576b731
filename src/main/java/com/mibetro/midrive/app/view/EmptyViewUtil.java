/*
 * Declares an empty final utility class that has no members.
 */
package com.mibetro.midrive.app.view;

public final class EmptyViewUtil {
}
