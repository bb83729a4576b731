/*
 * Declares one callback that receives an ijkplayer IMediaPlayer with a status, a code, an error
 * value and a message object. The interface also holds int constants whose values equal the
 * numbers in their names.
 */
package player.listener2;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface MediaPlayerListener {

    int STATUS_CODE_409 = 409;
    int STATUS_CODE_410 = 410;
    int STATUS_CODE_411 = 411;
    int STATUS_CODE_500 = 500;
    int STATUS_CODE_501 = 501;
    int STATUS_CODE_502 = 502;
    int STATUS_CODE_503 = 503;
    int STATUS_CODE_504 = 504;
    int STATUS_CODE_510 = 510;
    int STATUS_CODE_600 = 600;
    int STATUS_CODE_700 = 700;
    int STATUS_CODE_800 = 800;
    int STATUS_CODE_900 = 900;
    int STATUS_CODE_1000 = 1000;

    int CODE_0 = 0;
    int CODE_100 = 100;
    int CODE_200 = 200;
    int CODE_300 = 300;
    int CODE_400 = 400;
    int CODE_401 = 401;
    int CODE_402 = 402;
    int CODE_403 = 403;
    int CODE_404 = 404;
    int CODE_405 = 405;
    int CODE_406 = 406;
    int CODE_407 = 407;
    int CODE_408 = 408;

    void onPlayerEvent(IMediaPlayer player, int status, int code, int error, Object message);
}
