/*
 * Declares a final class in this package that has no members.
 */
package com.mibetro.midrive.app.mine;

public final class MineConstants {
}
