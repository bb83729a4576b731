/*
 * Process-wide holder for one NavigationHost, read and replaced through static accessors. The
 * field is volatile, so a host set on one thread is seen by other threads; null means no host is
 * registered.
 */
package navigation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.JvmStatic;

public final class NavigationHolder {
    @NonNull
    public static final NavigationHolder INSTANCE = new NavigationHolder();
    
    private NavigationHolder() {
    }
    
    @Nullable
    private static volatile NavigationHost host = null;

    @Nullable
    public static final NavigationHost getHost() {
        return host;
    }

    public static final void setHost(@Nullable NavigationHost host) {
        NavigationHolder.host = host;
    }

    // Carries the annotations of the host property.
    @JvmStatic
    public static void getHost$annotations() {
    }
}
