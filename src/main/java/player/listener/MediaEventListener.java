package player.listener;

import androidx.annotation.NonNull;

import refresh.RefreshLayout;

/**
 * Callback for a media event; callers pass a non-null layout.
 */
public interface MediaEventListener {

    void onMediaEvent(@NonNull RefreshLayout layout);
}
