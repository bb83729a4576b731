/*
 * Shows a preview of a share card, either a single medal or a medal wall depending on the type
 * extra, and sends a snapshot of it to the social target whose button is pressed. onCreate
 * restores or reads the type, user name, avatar and medal data, gets the sns manager and inflates
 * the matching card into the container. After the first layout, the container is scaled down with
 * negative margins, and the up-to arrow tracks whether more content lies below. Each share button
 * maps to a numeric code. share checks that the target app is installed, shows loading and starts
 * shareImage on a worker thread, which renders the card to a bitmap and dispatches it to the sns
 * manager.
 */
package com.mibetro.midrive.app.mine.medal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import java.util.ArrayList;

import callback.ShareCallback;

@Route(group = "app_second", path = "/app_second/medal/share")
public class MedalShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Codes for the EXTRA_TYPE extra; initViews inflates the wall layout for any value other than
     * TYPE_SINGLE_MEDAL.
     */
    public static final int TYPE_SINGLE_MEDAL = 1;
    public static final int TYPE_MEDAL_WALL = 2;

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_USER_NAME = "userName";
    public static final String EXTRA_USER_AVATAR = "userAvatar";
    public static final String EXTRA_MEDAL = "medal";
    public static final String EXTRA_MEDAL_LIST = "medalList";

    private View titleBar;
    private View titleBarReturn;
    private View wxView;
    private View wxLineView;
    private View wbView;
    private View qqView;
    private View qqZoneView;
    private View upToView;

    private NestedScrollView scrollView;
    private LinearLayout contentContainer;
    private View contentView;
    private View contentTopPadding;

    /**
     * Taken from the app instance in onCreate and used for the install checks and for sending the
     * image.
     */
    public ISnsManager snsManager;

    /**
     * Falls back to a single medal when no type is supplied.
     */
    private int shareType = TYPE_SINGLE_MEDAL;
    private String userName;
    private String userAvatar;
    private Medal medal;
    private ArrayList<MedalGroup> medalGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, false);
        setContentViewRaw(R.layout.activity_medal_share);
        if (savedInstanceState != null) {
            shareType = savedInstanceState.getInt(EXTRA_TYPE, TYPE_SINGLE_MEDAL);
            userName = savedInstanceState.getString(EXTRA_USER_NAME);
            userAvatar = savedInstanceState.getString(EXTRA_USER_AVATAR);
            medal = savedInstanceState.getParcelable(EXTRA_MEDAL);
            medalGroups = savedInstanceState.getParcelableArrayList(EXTRA_MEDAL_LIST);
        } else {
            shareType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SINGLE_MEDAL);
            userName = getIntent().getStringExtra(EXTRA_USER_NAME);
            userAvatar = getIntent().getStringExtra(EXTRA_USER_AVATAR);
            medal = getIntent().getParcelableExtra(EXTRA_MEDAL);
            medalGroups = getIntent().getParcelableArrayListExtra(EXTRA_MEDAL_LIST);
        }

        // Must be set before any share button can fire, because share and shareImage use it
        // directly.
        snsManager = MiDrive.getInstanceFrom(this).getSnsManager();
        initViews();
        ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin = StatusBarUtil.getStatusBarHeight(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TYPE, shareType);
        outState.putString(EXTRA_USER_NAME, userName);
        outState.putString(EXTRA_USER_AVATAR, userAvatar);
        // A null medal or list is simply left out; on restore, getParcelable then returns null,
        // which matches the state that was saved.
        if (medal != null) {
            outState.putParcelable(EXTRA_MEDAL, medal);
        }
        if (medalGroups != null) {
            outState.putParcelableArrayList(EXTRA_MEDAL_LIST, medalGroups);
        }
    }

    /**
     * Shrinks the container so 40dp is left on each side. Example: a width of 1080 px at 3x
     * density gives (1080 − 240) / 1080 ≈ 0.78, and a height of 2000 px gives margins of −(2000 −
     * 1556) / 2 ≈ −222 px each.
     */
    private void applyContentScale() {
        int width = contentContainer.getWidth();
        int height = contentContainer.getHeight();
        int contentHeight = contentView.getHeight();
        float scale = (width - DensityUtils.dpToPx(getResources(), 40) * 2) / width;
        contentContainer.setScaleX(scale);
        contentContainer.setScaleY(scale);

        // Negative margins take up the space freed by scaling down
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
        // The view scales about its centre, so half the freed height sits above it and half below;
        // each margin removes one of those halves.
        params.topMargin = params.bottomMargin = -(int) ((height - scale * height) / 2f);
        contentContainer.setLayoutParams(params);

        // Rechecked after 100 ms, once the margin change has been laid out, so the arrow reflects
        // the new scroll range without waiting for a scroll.
        handler.postDelayed(() -> updateUpToVisibility(), 100);
    }

    /**
     * Removes itself on the first global layout so the scale and margins are computed once from
     * real sizes. If it stayed attached, the layout triggered by setLayoutParams would run
     * applyContentScale again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            applyContentScale();
        }
    };

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBarReturn = findViewById(R.id.title_bar_return);
        wxView = findViewById(R.id.wx);
        wxLineView = findViewById(R.id.wx_line);
        wbView = findViewById(R.id.wb);
        qqView = findViewById(R.id.qq);
        qqZoneView = findViewById(R.id.qq_zone);
        upToView = findViewById(R.id.up_to_view);

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        contentContainer = (LinearLayout) findViewById(R.id.share_content_container);
        contentTopPadding = findViewById(R.id.share_content_top_padding);
        // The inflated view is cast to the card class for the chosen type, so each layout's root
        // must be that custom view.
        if (shareType == TYPE_SINGLE_MEDAL) {
            contentView = LayoutInflater.from(this).inflate(R.layout.activity_medal_detail_share, contentContainer, false);
            ((MedalDetailShare) contentView).setData(userName, userAvatar, medal);
        } else {
            contentView = LayoutInflater.from(this).inflate(R.layout.activity_medal_wall_share, contentContainer, false);
            ((MedalWallShare) contentView).setShareData(userName, userAvatar, medalGroups);
        }
        // Added with wrap-content height so the card keeps its natural height, which
        // applyContentScale then reads from the container.
        contentContainer.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        titleBarReturn.setOnClickListener(this);
        wxView.setOnClickListener(this);
        wxLineView.setOnClickListener(this);
        wbView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);

        // Sizes are zero until layout, so scaling waits for the first layout pass.
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The arrow shows while the scroll view can still move further down and hides at
                // the bottom.
                upToView.setVisibility(scrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void updateUpToVisibility() {
        upToView.setVisibility(scrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }

    private ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onStart() {

        }
    };

    // type: 1 WeChat moments, 2 WeChat, 3 Weibo, 4 QZone, 5 QQ
    private void shareImage(int type) {
        // Renders contentView at its laid-out size into a new bitmap; both dimensions must be
        // non-zero or createBitmap throws. A compressed copy goes along as the thumbnail next to
        // the full bitmap.
        Bitmap bitmap = Bitmap.createBitmap(contentView.getWidth(),
                contentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        contentView.draw(canvas);
        byte[] thumb = AppUtils.compressBitmap(bitmap);
        // Codes 2 and 1 both use shareImgByWeiXin, passing 0 and 1 respectively as its second
        // argument. An unknown code shares nothing but still hides loading.
        switch (type) {
            case 2:
                snsManager.shareImgByWeiXin(this, 0, bitmap, null, null, thumb, shareCallback);
                break;
            case 1:
                snsManager.shareImgByWeiXin(this, 1, bitmap, null, null, thumb, shareCallback);
                break;
            case 3:
                snsManager.shareImgByWB(this, bitmap, null, null, thumb, shareCallback);
                break;
            case 5:
                snsManager.shareImgByQQ(this, bitmap, null, null, thumb, shareCallback);
                break;
            case 4:
                snsManager.shareImgByQQZone(this, bitmap, null, null, thumb, shareCallback);
                break;
        }
        // This runs on the worker thread, so hiding the loading indicator is posted to the
        // handler.
        handler.post(() -> hideLoading());
    }

    /**
     * Checks that the target's app is installed before doing any work: codes 1 and 2 need
     * isWXInstalled, 4 and 5 need isQQInstalled, and 3 needs isWBInstalled. A missing app shows a
     * snackbar and returns without showing loading.
     */
    private void share(int type) {
        if ((type == 2 || type == 1)
                && !snsManager.isWXInstalled(this)) {
            showSnack(getString(com.mibetro.midrive.base.R.string.wx_share_not_install));
            return;
        } else if ((type == 4 || type == 5)
                && !snsManager.isQQInstalled(this)) {
            showSnack(getString(com.mibetro.midrive.base.R.string.qq_share_not_install));
            return;
        } else if (type == 3 && !snsManager.isWBInstalled(this)) {
            showSnack(getString(com.mibetro.midrive.base.R.string.wb_share_not_install));
            return;
        }
        showLoading();
        // Bitmap capture and compression run on a new thread for each share, keeping the UI thread
        // free; shareImage ends by posting hideLoading.
        new Thread(() -> shareImage(type)).start();
    }

    @Override
    public void onClick(View v) {
        // Each share button maps to its code: wx 2, wx_line 1, wb 3, qq 5, qq_zone 4.
        if (v.getId() == R.id.title_bar_return) {
            onBackPressedSupport();
        } else if (v.getId() == R.id.wx) {
            share(2);
        } else if (v.getId() == R.id.wx_line) {
            share(1);
        } else if (v.getId() == R.id.wb) {
            share(3);
        } else if (v.getId() == R.id.qq) {
            share(5);
        } else if (v.getId() == R.id.qq_zone) {
            share(4);
        }
    }

}
