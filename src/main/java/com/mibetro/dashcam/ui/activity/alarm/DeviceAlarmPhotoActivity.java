/*
 * Shows one alarm image, given by URL, full screen, with a back button placed below the status
 * bar. The URL comes from the saved state on recreation and from the intent otherwise. It is saved
 * again so the image can be reloaded after recreation.
 */
package com.mibetro.dashcam.ui.activity.alarm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.github.chrisbanes.photoview.PhotoView;

public class DeviceAlarmPhotoActivity extends BaseActivity {
    public static final String EXTRA_URL = "extra_url";

    private PhotoView photoView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, false);
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, com.mibetro.midrive.base.R.color.black));
        setContentViewRaw(R.layout.dc_activity_alarm_photo);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(EXTRA_URL);
        } else {
            url = getIntent().getStringExtra(EXTRA_URL);
        }

        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_URL, url);
    }

    private void setupViews() {
        View pageReturnView = findViewById(R.id.page_return);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageReturnView.getLayoutParams();
        // Pushes the back button below the translucent status bar set in onCreate.
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this);
        pageReturnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressedSupport();
            }
        });

        photoView = findViewById(R.id.photo);
        // Zoom stays off until a bitmap arrives; a null bitmap leaves the view empty and not
        // zoomable.
        photoView.setZoomable(false);

        ImageUtils2.loadUrlIntoBitmap(this, url, 0, 0, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap != null) {
                    photoView.setZoomable(true);
                    photoView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
