package tv.danmaku.ijk.media.videoplayer.player;

import android.content.Context;

/**
 * Makes the engine a VideoView plays with.
 */
public abstract class PlayerFactory<P extends AbstractPlayer> {
    public abstract P createPlayer(Context context);
}
