/*
 * Supplies the current AvClient session for voice talk, or null when there is none.
 */
package com.mibetro.p2pmanager.voicetalk;

import com.mibetro.p2pmanager.AvClient;

import androidx.annotation.Nullable;

public interface VoiceTalkSessionProvider {
    @Nullable
    AvClient getSession();
}
