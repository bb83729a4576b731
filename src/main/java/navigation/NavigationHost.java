/*
 * Contract for navigating by screen name with an argument map: opening a screen, creating a
 * fragment for it, and forwarding back presses and permission results. The nested defaults class
 * follows Kotlin default-argument bridges, where mask value 2 means args was omitted and is
 * replaced with an empty map before delegating.
 */
package navigation;

import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import kotlin.collections.MapsKt;

public interface NavigationHost {

    void open(@NonNull String screen, @NonNull Map<String, ? extends Object> args);

    @Nullable
    Fragment createFragment(@NonNull String screen, @NonNull Map<String, ? extends Object> args);

     void onBackPressed();

     void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    public static final class NavigationHostDefaults {

        /**
         * A non-null marker signals a super call, which is rejected. With mask 2, any passed args
         * are replaced by an empty map; with mask 0, args pass through unchanged.
         */
        public static void open$default(NavigationHost navigationHost, String screen, Map args, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: open");
            }
            // Value 2 flags the second parameter, args, as omitted; other mask bits are ignored.
            if ((mask & 2) != 0) {
                args = MapsKt.emptyMap();
            }
            navigationHost.open(screen, args);
        }

        public static Fragment createFragment$default(NavigationHost navigationHost, String screen, Map args, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createFragment");
            }
            if ((mask & 2) != 0) {
                args = MapsKt.emptyMap();
            }
            return navigationHost.createFragment(screen, args);
        }
    }
}
