/*
 * Shows the connected dashcam's gallery as a list and drives one of two presenters, chosen by
 * model category, from the activity lifecycle. onCreate first restores the Flutter-entry flag,
 * then builds the list and presenter, then asks the SD-card helper whether album mode can be
 * entered. Only the helper's ready callback resumes the presenter, and it also enables onResume
 * forwarding from then on. On destroy the presenter is released, Glide is re-initialised for
 * devices without concurrent HTTP, and a finishing activity opened from the Flutter entry stops
 * the album heartbeat.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.AlbumHeartbeatManager;
import com.mibetro.dashcam.ui.adapter.GalleryTypeAdapter;
import com.mibetro.dashcam.ui.helper.sdcard.AlbumSDCardHelper;
import com.mibetro.dashcam.ui.presenter.impl.GalleryPresenter;
import com.mibetro.dashcam.ui.presenter.impl.GalleryAlbumPresenter;
import com.mibetro.dashcam.ui.presenter.ActivityLifecycleListener;
import com.mibetro.dashcam.utils.DashCamUtils;

import kotlin.Unit;

public class DeviceGalleryActivity extends BaseDeviceActivity {
    
    private static final String TAG = "DeviceGalleryActivity";

    /**
     * Intent extra read by checkSdCard; the helper receives its negation, so a missing extra
     * passes true.
     */
    public static final String EXTRA_CHECK_SD_CARD = "extra_check_sd_card";
    private RecyclerView recyclerView;
    private GalleryTypeAdapter adapter;
    private ActivityLifecycleListener presenter;
    /**
     * Stays false until the SD card check reports ready, so onResume does not resume the presenter
     * before album mode is entered.
     */
    private boolean resumeOnReturn = false;
    /**
     * Whether this screen was opened from the Flutter entry; kept across recreation under the
     * "extra_from_flutter_entry" key.
     */
    private boolean fromFlutterEntry = false;

    private void checkSdCard() {
        // The ready callback resumes the presenter; the unavailable callback shows the
        // other-connected dialog.
        AlbumSDCardHelper.checkAndEnterAlbumMode(this, this::onSdCardReady,
                null,
                !getIntent().getBooleanExtra(EXTRA_CHECK_SD_CARD, false),
                this::onSdCardUnavailable);
    }

    private Unit onSdCardUnavailable() {
        showOtherConnectedDialog();
        return null;
    }

    private Unit onSdCardReady() {
        resumeOnReturn = true;
        presenter.onResume();
        return null;
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.gallery_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new GalleryTypeAdapter(this);
        recyclerView.setAdapter(adapter);

        // Category 1 selects GalleryPresenter; any other value selects GalleryAlbumPresenter.
        if (DashCamUtils.getModelCategory(getPluginName()) == 1) { // hisilicon device use GalleryPresenter
            presenter = new GalleryPresenter(this, adapter);
        } else {
            presenter = new GalleryAlbumPresenter(this, adapter);
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        presenter.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Glide model loader is set up only for devices without concurrent HTTP; onDestroy
        // calls initGlide under the same test.
        if (!getDashCam().supportConcurrentHttp()) {
            DashCamUtils.initGlideModelLoader(this);
        }
        setContentView(R.layout.dc_activity_device_gallery);
        setTitle(getString(com.mibetro.midrive.base.R.string.gallery));
        if (null != savedInstanceState) {
            fromFlutterEntry = savedInstanceState.getBoolean("extra_from_flutter_entry", false);
        } else {
            fromFlutterEntry = getIntent().getBooleanExtra("extra_from_flutter_entry", false);
        }

        initRecyclerView();
        // Must run after initRecyclerView, because the ready callback calls presenter.onResume and
        // needs presenter to be set.
        checkSdCard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        if (!getDashCam().supportConcurrentHttp()) {
            DashCamUtils.initGlide(this);
        }
        // isFinishing is false for a configuration-change destroy, so a rotation does not stop the
        // heartbeat.
        if (fromFlutterEntry && isFinishing()) {
            AlbumHeartbeatManager.getSharedInstance().stopHeartbeat(getDevice());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeOnReturn) {
            presenter.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_from_flutter_entry", fromFlutterEntry);
    }

}
