/*
 * Lays out a shareable card for one medal: the user's avatar and name, the medal icon, title,
 * description and award date, the app launcher icon and a QR code. onFinishInflate looks up the
 * child views and starts a background thread that builds the QR code, and the bitmap is posted
 * back through the view's message queue. setData stores the user and medal and calls refreshViews.
 * The null checks in refreshViews let it run before or after inflation finishes, and
 * onFinishInflate calls it again so earlier data still reaches the views.
 */
package com.mibetro.midrive.app.mine.medal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.QrCodeUtils;

public class MedalDetailShare extends LinearLayout {
    private String userName;
    private String userAvatar;
    private Medal medal;

    private ImageView avatarView;
    private TextView nameView;
    private ImageView medalIconView;
    private TextView medalNameView;
    private TextView medalDescView;
    private TextView medalTimeView;
    private ImageView qrCodeView;
    private ImageView appIconView;

    public MedalDetailShare(Context context) {
        super(context);
        init(context);
    }

    public MedalDetailShare(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MedalDetailShare(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    private void setQrCode(Bitmap qrCode) {
        qrCodeView.setImageBitmap(qrCode);
    }

    /**
     * Encodes the download page URL from the app config as a 60dp black QR code on the calling
     * background thread; post hands the bitmap to the UI thread, where setQrCode shows it.
     */
    private void loadQrCode() {
        Bitmap qrCode = QrCodeUtils.createQrCode(AppConfigManager.getInstance().getAppConfigs()
                .appParamList.h5DownloadPage, (int) DensityUtils.dpToPx(getResources(), 60),
                Color.BLACK,null);
        post(() -> setQrCode(qrCode));
    }

    /**
     * Each view is checked for null, so calling this before onFinishInflate does nothing harmful.
     * The medal fields are filled only when a medal is set.
     */
    private void refreshViews() {
        if (avatarView != null) {
            ImageUtils2.displayUrl(avatarView, userAvatar, R.mipmap.ic_avatar_default);
        }
        if (nameView != null) {
            nameView.setText(userName);
        }

        if (medal != null) {
            if (medalIconView != null) {
                ImageUtils2.displayUrl(medalIconView, medal.getIconUrl(), R.mipmap.ic_medal_default);
            }
            if (medalNameView != null) {
                medalNameView.setText(medal.getTitle());
            }
            if (medalDescView != null) {
                medalDescView.setText(medal.getDesc());
            }
            if (medalTimeView != null) {
                // Uses the same dashed date pattern as the detail screen.
                DateFormat dateFormat = new SimpleDateFormat("- yyyy.MM.dd -");
                medalTimeView.setText(dateFormat.format(new Date(medal.getCreateTimestamp())));
            }
        }
    }

    public void setData(String userName, String userAvatar, Medal medal) {
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.medal = medal;
        refreshViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.avatarView = (ImageView) findViewById(R.id.personal_avatar);
        this.nameView = (TextView) findViewById(R.id.personal_name);
        this.medalIconView = (ImageView) findViewById(R.id.medal_icon);
        this.medalNameView = (TextView) findViewById(R.id.medal_name);
        this.medalDescView = (TextView) findViewById(R.id.medal_desc);
        this.medalTimeView = (TextView) findViewById(R.id.medal_time);
        this.appIconView = (ImageView) findViewById(R.id.app_icon);
        this.qrCodeView = (ImageView) findViewById(R.id.qr_code);

        // The launcher icon does not depend on the data, so it is set once here.
        appIconView.setImageResource(R.mipmap.ic_launcher);

        // QR generation runs off the UI thread. Its result arrives later through post, after
        // refreshViews below has already filled in the text.
        new Thread(() -> loadQrCode()).start();
        refreshViews();
    }
}
