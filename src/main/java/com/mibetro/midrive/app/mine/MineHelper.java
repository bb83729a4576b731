package com.mibetro.midrive.app.mine;

/**
 * This class has no members. Being final, it cannot be subclassed.
 */
public final class MineHelper {
}
