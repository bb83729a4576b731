/*
 * Supplies IjkPlayer engines; VideoViewConfig uses one when no factory is set.
 */
package tv.danmaku.ijk.media.videoplayer.player;

import android.content.Context;

public class IjkPlayerFactory extends PlayerFactory<IjkPlayer> {

    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }

    @Override
    public IjkPlayer createPlayer(Context context) {
        return new IjkPlayer(context);
    }
}
