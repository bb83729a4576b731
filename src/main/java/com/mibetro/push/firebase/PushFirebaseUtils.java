/*
 * A class that cannot be instantiated and has no members besides its private constructor.
 */
package com.mibetro.push.firebase;

public final class PushFirebaseUtils {
    private PushFirebaseUtils() {
    }

}
