package com.mibetro.midrive.viewer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The playback controls of the clip viewers (local clip list, alarm clip): the classic
 * MediaController, made from code or from a layout.
 */
public class MediaControllerNew extends MediaController {

    public MediaControllerNew(Context context) {
        super(context);
    }

    public MediaControllerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
