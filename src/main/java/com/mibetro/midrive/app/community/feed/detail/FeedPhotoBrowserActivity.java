/*
 * Full-screen pager for a feed's photos. onCreate injects the photo list and start index from the
 * intent, builds the PhotoViewPager and its adapter, then sets margins and window options.
 * onResume applies immersive fullscreen flags again. A tap outside a photo closes the browser with
 * a custom exit animation. A page counter such as '2/5' appears only when there is more than one
 * photo.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.view.PhotoViewPager;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import java.util.ArrayList;

@Route(group = "app_second", path = "/app_second/feed/photo")
public class FeedPhotoBrowserActivity extends BaseActivity {

    public static final String EXTRA_PHOTO_DETAILS = "photo_details";
    public static final String EXTRA_INDEX = "index";

    /**
     * Read by initViews, which onCreate calls after RouterUtils.inject(this).
     */
    @Autowired(name = EXTRA_PHOTO_DETAILS)
    ArrayList<Feed.FeedMedia> photos;

    @Autowired(name = EXTRA_INDEX)
    int initialIndex;

    PhotoViewPager pager;
    private int screenWidth;
    private TextView indexText;
    private FeedPhotoBrowserAdapter adapter;
    View rootView;

    private void initViews() {
        pager = findViewById(R.id.viewPager);
        // Keeps up to four pages on each side of the current one alive, so nearby photos are not
        // recreated while swiping.
        pager.setOffscreenPageLimit(4);
        indexText = findViewById(R.id.indexDes);
        adapter = new FeedPhotoBrowserAdapter(photos, screenWidth);
        adapter.setListener(new FeedPhotoBrowserAdapter.PhotoBrowserListener() {
            @Override
            public void onClick(View v) {

            }

            @Override
            public void onOutsideTap(View v) {
                finish();
            }
        });
        pager.setAdapter(adapter);
        // The start page is set before the listener is added, so its counter comes from the direct
        // updateIndexText call below rather than from onPageSelected.
        pager.setCurrentItem(initialIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndexText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        updateIndexText(initialIndex);
    }

    private void updateIndexText(int position) {
        // A single photo gets no counter, and indexText is not made visible, so it keeps its
        // layout default.
        if (photos.size() == 1) {
            return;
        }
        // Only character 0, the first digit, is styled. At position 1 of 12 the text is '2/12',
        // and '2' is bold, 1.3 times larger and coloured. At position 9 only the '1' of '10/12'
        // gets that style.
        SpannableString string = new SpannableString((position + 1) + "/" + photos.size());
        string.setSpan(new TypefaceSpan("default-bold"), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new RelativeSizeSpan(1.3F), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.parseColor("#12C6CE")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        indexText.setVisibility(View.VISIBLE);
        indexText.setText(string);
    }

    @Override
    public void finish() {
        // The exit animation replaces the default after every close that goes through finish(),
        // including an outside tap.
        super.finish();
        overridePendingTransition(0, R.anim.photo_browser_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initViews, which reads photos and initialIndex.
        RouterUtils.inject(this);
        setContentViewRaw(R.layout.activity_feed_photo_bowser);
        initViews();
        rootView = findViewById(R.id.root);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        ((RelativeLayout.LayoutParams) pager.getLayoutParams()).setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        // On Android P and later, the window is laid out into the short-edge display cutout.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowCutoutUtils.setCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attributes);
        }
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume rather than once, so these fullscreen flags are applied again each time
        // the screen returns to the foreground.
        final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
