/*
 * Declares a final class with no members, state or behavior.
 */
package com.mibetro.midrive.app.push;

public final class PushHelper {
}
