/*
 * Single callback receiving the refresh layout when its state changes.
 */
package player.listener;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface StateListener {

    void onStateChanged(@NonNull RefreshLayout layout);
}
