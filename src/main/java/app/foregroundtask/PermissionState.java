package app.foregroundtask;

import db.l_2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PermissionState {
    GRANTED,
    DENIED,
    PERMANENTLY_DENIED;

    private static final EnumEntries $ENTRIES;

    @l_2
    public static EnumEntries<PermissionState> getEntries() {
        return $ENTRIES;
    }

    static {
        $ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
