/*
 * Supplies one String value whose getter is declared non-null.
 */
package app.values;

import androidx.annotation.NonNull;

public interface ValueSource {
    @NonNull
    String getValue();
}
