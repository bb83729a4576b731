/*
 * Final class with a private constructor and no members, so it cannot be instantiated.
 */
package com.mibetro.p2pmanager;

public final class P2PUtil {
    private P2PUtil() {

    }
}
