/*
 * Maps a boolean to ToggleState: true gives On, false gives Off.
 */
package app.toggle;

import androidx.annotation.NonNull;

public final class BooleanToState {
    @NonNull
    public static ToggleState toState(final boolean value) {
        return value ? ToggleState.On : ToggleState.Off;
    }
}
