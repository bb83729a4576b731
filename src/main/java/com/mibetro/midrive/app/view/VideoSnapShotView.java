/*
 * Shows a captured video frame as an overlay with save, share, close and master-logo actions. The
 * constructor picks a portrait or landscape layout once, from the orientation at construction
 * time, and wires the four buttons. bindSnapshot must then be called to store the bitmap, media
 * item and play position and to lay out the preview. In landscape the full-screen frame is
 * animated down into a bordered preview card, and the card and close button appear only
 * afterwards; in portrait the frame is just sized to the screen width. Save, share and the logo
 * editor each pass the stored state to MasterLogoUtil.saveMasterLogoPic and act on the item it
 * emits.
 */
package com.mibetro.midrive.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.mibetro.midrive.app.gallery.LocalGalleryFragment;
import com.mibetro.midrive.app.gallery.photo.MasterLogoActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.MasterLogoUtil;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import java.io.File;

import callback.Consumer2;

public class VideoSnapShotView extends ConstraintLayout {

    private static final String TAG = "VideoSnapShotView";
    /**
     * Landscape-only; together with container, ivPlaceholder and txtHint it stays null in
     * portrait, while topContainer, btnContainer and pageTitle stay null in landscape.
     */
    View spinner;
    View rootView;
    /**
     * Rounded 6dp box with a 1dp translucent stroke; its fill colour is set per orientation, and
     * it is attached as a background only to the landscape container.
     */
    private final GradientDrawable borderDrawable;
    private final View downloadButton;
    private final View publishButton;
    private final View closeButton;
    private final TextView addMasterLogoText;
    private ImageView ivImage;
    /**
     * Fixed at construction, so a later rotation does not switch layouts; it decides both the
     * inflated layout and which show method bindSnapshot calls.
     */
    private final boolean portrait;
    private View ivPlaceholder;
    private TextView txtHint;
    private View container;
    /**
     * These three fields are written by bindSnapshot and read later by the button handlers, so the
     * buttons need bindSnapshot to have run first.
     */
    private int playPosition;
    private Bitmap snapshotBitmap;
    private DBLocalMediaItem mediaItem;
    private boolean keepSource;

    private TextView pageTitle;
    private View topContainer;
    private View btnContainer;

    public VideoSnapShotView(Context context) {
        this(context, null);
    }

    public VideoSnapShotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSnapShotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read before inflation because it selects the layout resource, and with it which view ids
        // exist.
        portrait =  getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.RECTANGLE);
        borderDrawable.setCornerRadius(DensityUtils.dp2px(6));
        borderDrawable.setStroke(DensityUtils.dp2px(1), ContextCompat.getColor(getContext(), R.color.white_10_transparent));

        rootView = View.inflate(context,
                portrait ? com.mibetro.midrive.app.R.layout.layout_video_snapshot_port : com.mibetro.midrive.app.R.layout.layout_video_snapshot, this);

        if (portrait) {
            // Each init method looks up only the ids of its own layout; touching a view from the
            // other set afterwards would hit a null field.
            initPortraitViews();
        } else {
            initLandscapeViews();
        }

        ivImage = rootView.findViewById(com.mibetro.midrive.app.R.id.iv);
        downloadButton = rootView.findViewById(com.mibetro.midrive.app.R.id.download);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToAlbum();
            }
        });

        publishButton = rootView.findViewById(com.mibetro.midrive.app.R.id.publish);
        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSnapshot();
            }
        });
        closeButton = rootView.findViewById(com.mibetro.midrive.app.R.id.close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromParent();
            }
        });
        addMasterLogoText = rootView.findViewById(com.mibetro.midrive.app.R.id.add_txt);
        addMasterLogoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMasterLogoEditor();
            }
        });
    }

    /**
     * Caches the preview card views and gives the card the translucent black border drawable.
     */
    private void initLandscapeViews() {
        container = rootView.findViewById(com.mibetro.midrive.app.R.id.container);
        ivPlaceholder = rootView.findViewById(com.mibetro.midrive.app.R.id.iv_p);
        ivImage = rootView.findViewById(com.mibetro.midrive.app.R.id.iv);
        txtHint = rootView.findViewById(com.mibetro.midrive.app.R.id.txt);
        spinner = rootView.findViewById(com.mibetro.midrive.app.R.id.sp);
        borderDrawable.setColor(ContextCompat.getColor(getContext(), R.color.black_60_transparent));
        container.setBackground(borderDrawable);
    }

    /**
     * Pads the top bar below the status bar and lifts the button row by the navigation bar height;
     * the cast needs the context to be an Activity.
     */
    private void initPortraitViews() {
        topContainer = rootView.findViewById(com.mibetro.midrive.app.R.id.top_container);
        btnContainer = rootView.findViewById(com.mibetro.midrive.app.R.id.btn_container);
        pageTitle = rootView.findViewById(com.mibetro.midrive.app.R.id.page_title);
        topContainer.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, 0);
        btnContainer.setTranslationY(-StatusBarUtil.getNavigationBarHeight((Activity) getContext()));
        borderDrawable.setColor(ContextCompat.getColor(getContext(), com.mibetro.midrive.app.R.color.black));
    }

    /**
     * Starts with the frame filling the screen, then scales and moves it onto the preview card
     * that sits rightSpace from the end edge. Example at density 3 with a 1920x1080 source: w is
     * 960, h is 960*1080/1920 = 540, and the card is 1008 by 738 px. The integer division fails if
     * originalWidth is 0.
     */
    private void showLandscapeSnapshot(int originalWidth, int originalHeight, final int rightSpace, Bitmap bitmap, DBLocalMediaItem localMediaItem) {
        final int vWidth = AppUtils.getRealScreenWidth(getContext());
        final int vHeight = AppUtils.getRealScreenHeight(getContext());

        final int w = DensityUtils.dp2px(320);
        final int h = w * originalHeight / originalWidth;

        //背景图片
        ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
        layoutParams.height = vHeight;
        layoutParams.width = vWidth;

        ivImage.setImageBitmap(bitmap);

        //截图预览图片
        layoutParams = ivPlaceholder.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = w;

        final int borderWidth = w + DensityUtils.dp2px(16);
        final int borderHeight = h + DensityUtils.dp2px(66);

        FrameLayout.LayoutParams oLayoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        oLayoutParams.height = borderHeight;
        oLayoutParams.width = borderWidth;
        oLayoutParams.setMarginEnd(rightSpace);

        // The hint or logo row and buttons take up the extra 66dp of card height, so the frame is
        // moved above the card centre instead of being centred in it.
        final float yOffset = -DensityUtils.dp2px(25);//向上提动25dp

        final boolean righToLeft = AppUtils.isRtlLocale();
        // Distance from the screen centre to the card centre. Example: vWidth 2400, rightSpace 0,
        // borderWidth 1008 gives 1200 - 0 - 504 = 696 px to the right, negated for right-to-left
        // locales where the card sits at the left.
        final float xOffset = vWidth / 2F - rightSpace - borderWidth / 2F;

        // Hidden after 200 ms, matching the start delay of zoomAnim below.
        spinner.postDelayed(new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(GONE);
            }
        }, 200);

        //判断是否有masterLogo
        if (!TextUtils.isEmpty(localMediaItem.getMasterLogoData())) {
            addMasterLogoText.setText(getContext().getString(R.string.add_master_logo));
            addMasterLogoText.setVisibility(VISIBLE);
            txtHint.setVisibility(GONE);
        } else {
            addMasterLogoText.setVisibility(GONE);
            txtHint.setClickable(false);
            txtHint.setText(getContext().getString(com.mibetro.midrive.app.R.string.app_exciting_moments));
            txtHint.setVisibility(View.VISIBLE);
        }

        // Shrinks the full-height image to the preview height. Example: h 540 and vHeight 1080
        // give a final scale of 0.5 on both axes.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1F, h * 1F / vHeight);
        scaleAnim.setDuration(500);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getImageView(VideoSnapShotView.this).setScaleX((Float) animation.getAnimatedValue());
                getImageView(VideoSnapShotView.this).setScaleY((Float) animation.getAnimatedValue());
            }
        });

        ValueAnimator yAnim = ValueAnimator.ofFloat(0F, yOffset);
        yAnim.setDuration(500);
        yAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getImageView(VideoSnapShotView.this).setTranslationY((Float) animation.getAnimatedValue());
            }
        });

        ValueAnimator xAnim = ValueAnimator.ofFloat(0F, righToLeft ? -xOffset : xOffset);
        xAnim.setDuration(500);
        xAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getImageView(VideoSnapShotView.this).setTranslationX((Float) animation.getAnimatedValue());
            }
        });

        // All three animators run together for 500 ms. Only when they end are the card made
        // visible and the close button placed, so neither shows while the frame is still moving.
        AnimatorSet zoomAnim = new AnimatorSet();
        zoomAnim.setStartDelay(200);
        zoomAnim.play(scaleAnim).with(xAnim).with(yAnim);
        zoomAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getContainer(VideoSnapShotView.this).setVisibility(VISIBLE);
                positionCloseButton(VideoSnapShotView.this, vHeight, borderHeight, rightSpace);
            }
        });
        zoomAnim.start();
    }

    /**
     * Puts the close button 1dp inside the top end corner of a borderHeight box centred in
     * vHeight. Example: vHeight 1080, borderHeight 738 gives a top margin of 171 px plus 1dp. In
     * RTL it uses the left margin and is rotated 270 degrees.
     */
    private void layoutCloseButton(int vHeight, int borderHeight, int rightSpace) {
        boolean rtl = AppUtils.isRtlLocale();
        FrameLayout.LayoutParams cLayoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
        cLayoutParams.topMargin = (vHeight - borderHeight) / 2 + DensityUtils.dp2px(1);
        if (rtl) {
            cLayoutParams.leftMargin = rightSpace + DensityUtils.dp2px(1);
        } else {
            cLayoutParams.rightMargin = rightSpace + DensityUtils.dp2px(1);
        }
        closeButton.setRotation(rtl ? 270F : 0F);
        closeButton.setVisibility(VISIBLE);
    }

    /**
     * Saves with the keep flag fixed to false, then opens MasterLogoActivity with the emitted
     * item's name. Unlike save and share, this chain is composed with
     * RxSchedulers.ioMainTransformer(). It does nothing unless the host is a BaseProjectActivity.
     */
    private void openMasterLogoEditor() {
        if (getActivity() != null) {
            getActivity().addDisposable(MasterLogoUtil.saveMasterLogoPic(snapshotBitmap, false, getContext(), mediaItem, playPosition).compose(RxSchedulers.ioMainTransformer()).subscribe(new Consumer2<DBLocalMediaItem>() {
                @Override
                public void accept(DBLocalMediaItem dbLocalMediaItem) throws Exception {
                    Intent intent = new Intent(getContext(), MasterLogoActivity.class);
                    intent.putExtra("extra_file", dbLocalMediaItem.getName());
                    getContext().startActivity(intent);
                }
            }));
        }
    }

    /**
     * Saves the stored frame, then shows a snackbar and broadcasts the new item. The subscription
     * is handed to the activity through addDisposable.
     */
    private void saveToAlbum() {
        if (getActivity() != null) {
            getActivity().addDisposable(MasterLogoUtil.saveMasterLogoPic(snapshotBitmap, keepSource, getActivity(), mediaItem, playPosition).subscribe(new Consumer2<DBLocalMediaItem>() {
                @Override
                public void accept(DBLocalMediaItem dbLocalMediaItem) throws Exception {
                    activityOf(VideoSnapShotView.this).showSnack(getContext().getString(R.string.downloaded_to_local_album));
                    LocalGalleryFragment.broadcastMediaAdded(dbLocalMediaItem, getContext());
                }
            }));
        }
    }

    /**
     * Scales the image height to fit the full screen width. Multiplying before dividing keeps
     * precision: a 1920x1080 bitmap on a 1080 px wide screen gives 1080*1080/1920 = 607.
     */
    private void showPortraitSnapshot(Bitmap bitmap, String filePath, DBLocalMediaItem dbLocalMediaItem) {
        final int vWidth = AppUtils.getRealScreenWidth(getContext());
        int height = bitmap.getHeight() * vWidth / bitmap.getWidth();
        ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
        layoutParams.height = height;
        ivImage.setImageBitmap(bitmap);
        pageTitle.setText(filePath);

        // The logo option is offered only for items that carry master logo data.
        if (!TextUtils.isEmpty(dbLocalMediaItem.getMasterLogoData())) {
            addMasterLogoText.setVisibility(VISIBLE);
        } else {
            addMasterLogoText.setVisibility(View.GONE);
        }
    }

    /**
     * Always broadcasts the saved item, but opens the share sheet only when the "intl-media-share"
     * feature is reported as supported.
     */
    private void shareSnapshot() {
        if (getActivity() != null) {
            getActivity().addDisposable(MasterLogoUtil.saveMasterLogoPic(snapshotBitmap, keepSource, getActivity(), mediaItem, playPosition).subscribe(new Consumer2<DBLocalMediaItem>() {
                @Override
                public void accept(DBLocalMediaItem dbLocalMediaItem) throws Exception {
                    LocalGalleryFragment.broadcastMediaAdded(dbLocalMediaItem, activityOf(VideoSnapShotView.this));
                    if (AppUtils.isFeatureSupported(activityOf(VideoSnapShotView.this), "intl-media-share")) {
                        AppUtils.shareFile(activityOf(VideoSnapShotView.this), new File(dbLocalMediaItem.getPath()), "image/*");
                    }
                }
            }));
            // Runs right after subscribing, without waiting for the save, so the overlay closes at
            // once. The callback still reaches the activity through getContext, which is kept
            // after the view is detached.
            removeFromParent();
        }
    }

    /**
     * Returns null when the host Activity is not a BaseProjectActivity, which turns every button
     * action into a no-op. A context that is not an Activity at all throws on the cast.
     */
    private BaseProjectActivity getActivity() {
        Activity context = (Activity) getContext();
        if (context instanceof BaseProjectActivity) {
            return (BaseProjectActivity) context;
        }
        return null;
    }


    /**
     * These static helpers read from the given instance; the anonymous listeners call them with
     * VideoSnapShotView.this.
     */
    private static BaseProjectActivity activityOf(VideoSnapShotView videoSnapShotView) {
        return videoSnapShotView.getActivity();
    }

    private static View getContainer(VideoSnapShotView videoSnapShotView) {
        return videoSnapShotView.container;
    }

    private static ImageView getImageView(VideoSnapShotView videoSnapShotView) {
        return videoSnapShotView.ivImage;
    }

    private static void positionCloseButton(VideoSnapShotView videoSnapShotView, int vHeight, int borderHeight, int rightSpace) {
        videoSnapShotView.layoutCloseButton(vHeight, borderHeight, rightSpace);
    }

    /**
     * Returns false when the view has no ViewGroup parent, for example when it was already
     * removed, so calling it twice is harmless.
     */
    public boolean removeFromParent() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(VideoSnapShotView.this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * filePath is used only in portrait, as the title; the size arguments and rightSpace are used
     * only in landscape.
     */
    public void bindSnapshot(DBLocalMediaItem dbLocalMediaItem, String filePath,
                      int originalWidth, int originalHeight,
                      final int rightSpace, Bitmap bitmap, int playPosition) {
        this.snapshotBitmap = bitmap;

        // Logs the item as JSON at error level each time a snapshot is bound.
        AppLogger.errorTag(TAG, "initData " + JsonUtils.toJson(dbLocalMediaItem) + " play pos  " + playPosition);
        this.playPosition = playPosition;
        this.mediaItem = dbLocalMediaItem;

        if (portrait) {
            showPortraitSnapshot(bitmap, filePath, dbLocalMediaItem);
        } else {
            showLandscapeSnapshot(originalWidth, originalHeight, rightSpace, bitmap, dbLocalMediaItem);
        }
    }

    /**
     * Consumes every touch, so taps on empty parts of the overlay do not reach the views
     * underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
