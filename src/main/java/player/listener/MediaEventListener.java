/*
 * Single callback receiving the refresh layout for a media event.
 */
package player.listener;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface MediaEventListener {

    void onMediaEvent(@NonNull RefreshLayout layout);
}
