package tv.danmaku.ijk.media.model;

/**
 * State of a live video stream, posted to the screens that show it.
 */
public enum VideoPlayStatus {
    playConnecting, playSuccess, playDisconnect
}
