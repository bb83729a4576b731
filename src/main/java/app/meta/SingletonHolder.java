/*
 * Holds one shared instance; the private constructor blocks any other.
 */
package app.meta;

import androidx.annotation.NonNull;

public final class SingletonHolder {
    private SingletonHolder() {
    }

    @NonNull
    public static final SingletonHolder INSTANCE = new SingletonHolder();

}
