package player.listener;

import androidx.annotation.NonNull;

import refresh.RefreshLayout;

/**
 * Callback for a state change; callers pass a non-null layout.
 */
public interface StateListener {

    void onStateChanged(@NonNull RefreshLayout layout);
}
