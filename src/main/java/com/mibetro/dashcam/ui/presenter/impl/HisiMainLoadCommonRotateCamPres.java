/*
 * Shows the rotate-camera button and keeps a flag that each tap on it flips, on top of the common
 * Hisi main-screen presenter. Whenever landscape mode changes, rotation availability is recomputed
 * and passed to setRotateAvailable. Creation starts with rotation unavailable, and a ready preview
 * starts playback at once.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;

public class HisiMainLoadCommonRotateCamPres extends HisiMainLoadCommonPres implements View.OnClickListener {

    /**
     * Set on each landscape change before the superclass handles it.
     */
    private boolean landscapeMode = false;
    private ImageView rotateCameraView;

    /**
     * Starts false and is inverted by every tap on the rotate view.
     */
    boolean rotated = false;

    public HisiMainLoadCommonRotateCamPres(MainActivity activity, AbstractPreviewPlayer viewer, VideoPreviewContainer container,
                                           DashCam dashCam) {
        super(activity, viewer, container, dashCam);
    }

    @Override
    public void onLandscapeChanged(boolean landscape) {
        landscapeMode = landscape;
        super.onLandscapeChanged(landscape);
        // Runs after super.onLandscapeChanged, so availability is recomputed from whatever state
        // the superclass leaves after handling the new orientation.
        refreshRotateState(isRotateAvailable());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on other views reach only super.onClick.
        if (v.getId() == R.id.rotate_camera_iv) {
            rotated = !rotated;
        }
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        super.onCreate(owner);
        rotateCameraView = activity.findViewById(R.id.rotate_camera_iv);
        // The button is visible from creation, but rotation stays unavailable until the first
        // landscape change recomputes it.
        rotateCameraView.setVisibility(View.VISIBLE);
        initRotateCamera();
        refreshRotateState(false);
    }

    private void initRotateCamera() {
    }

    private void refreshRotateState(boolean available) {
        setRotateAvailable(available);
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    @Override
    void onPreviewReady() {
        startPreview();
    }
}
