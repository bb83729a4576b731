/*
 * Empty final class with no members or behavior.
 */
package com.mibetro.midrive.app.mine.medal;

public final class MedalMarkerOne {
}
