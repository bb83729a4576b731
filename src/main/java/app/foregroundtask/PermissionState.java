/*
 * Enumerates three permission outcomes: granted, denied, and permanently denied.
 */
package app.foregroundtask;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PermissionState {
    GRANTED,
    DENIED,
    PERMANENTLY_DENIED;

    private static final EnumEntries $ENTRIES;

    @NotNull
    public static EnumEntries<PermissionState> getEntries() {
        return $ENTRIES;
    }

    static {
        // Built once from values() when the class loads, so getEntries always returns the same
        // list.
        $ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
