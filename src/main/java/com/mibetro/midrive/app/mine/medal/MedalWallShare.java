/*
 * Lays out a shareable medal-wall card: a LinearLayout whose children, found once inflation
 * finishes, show the user's avatar, name, app icon, a QR code and the medals grouped by type. Data
 * arrives through setShareData and views through onFinishInflate. Both call refreshView, whose
 * null checks let the two happen in either order. The QR code is built on a separate thread from
 * the configured download-page URL and handed back to the UI thread with post. Each group adds a
 * title row followed by rows of up to three medals.
 */
package com.mibetro.midrive.app.mine.medal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;

import java.util.ArrayList;
import java.util.List;

import app.common.QrCodeUtils;

public class MedalWallShare extends LinearLayout {

    private String userName;
    private String avatarUrl;
    /**
     * Null until setShareData is called; while it is null, refreshView skips the medal rows and
     * the count.
     */
    private ArrayList<MedalGroup> medalGroups;

    private ImageView avatarView;
    private TextView nameView;
    private ImageView appIconView;
    private ImageView qrCodeView;
    private TextView medalCountView;
    private LinearLayout containerLayout;

    public MedalWallShare(Context context) {
        super(context);
        init(context);
    }

    public MedalWallShare(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MedalWallShare(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    /**
     * Stores the data and renders at once. If inflation has not finished yet, refreshView finds
     * the view fields null and draws nothing, and onFinishInflate renders later.
     */
    public void setShareData(String name, String avatarUrl, ArrayList<MedalGroup> medalGroups) {
        this.userName = name;
        this.avatarUrl = avatarUrl;
        this.medalGroups = medalGroups;
        refreshView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = findViewById(R.id.personal_avatar);
        nameView = findViewById(R.id.personal_name);
        appIconView = findViewById(R.id.app_icon);
        qrCodeView = findViewById(R.id.qr_code);
        medalCountView = findViewById(R.id.personal_medal_count);
        containerLayout = findViewById(R.id.wall_container);
        appIconView.setImageResource(R.mipmap.ic_launcher);
        // QR creation runs off the UI thread; loadQrCode sets the bitmap through post, because
        // views may only be touched on the UI thread.
        new Thread(this::loadQrCode).start();
        refreshView();
    }

    private void setQrCode(Bitmap bitmap) {
        qrCodeView.setImageBitmap(bitmap);
    }

    /**
     * Passes the download-page URL from the app configuration, a size of 60 dp converted to
     * pixels, and Color.BLACK to the QR helper, then posts the result to this view's message
     * queue.
     */
    private void loadQrCode() {
        final Bitmap bitmap = QrCodeUtils.createQrCode(AppConfigManager.getInstance().getAppConfigs().appParamList.h5DownloadPage, (int) DensityUtils.dpToPx(getResources(), 60), Color.BLACK, null);
        post(() -> setQrCode(bitmap));
    }

    /**
     * Avatar and name update whenever their views exist, while medal rows need both the data and
     * the container. The count sums the size of each group's medal list, with a null list counting
     * as 0, and each call appends rows to the container.
     */
    private void refreshView() {
        if (null != avatarView) {
            ImageUtils2.displayUrl(avatarView, avatarUrl, R.mipmap.ic_avatar_default);
        }

        if (null != nameView) {
            nameView.setText(userName);
        }

        if (null == medalGroups || null == containerLayout) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int medalCount = 0;
        for (MedalGroup group : medalGroups) {
            medalCount += null != group.getMedals() ? group.getMedals().size() : 0;
            addMedalGroup(inflater, group);
        }
        medalCountView.setText(String.valueOf(medalCount));
    }

    /**
     * Groups with a null or empty list are skipped, so no title appears without medals. Medals are
     * taken in steps of three: a group of 7 gives lines of 3, 3 and 1, as index goes 0, 3, 6 and
     * stops at 9.
     */
    private void addMedalGroup(LayoutInflater inflater, MedalGroup group) {
        if (null == group.getMedals() || group.getMedals().size() <= 0) {
            return;
        }
        View layout = inflater.inflate(R.layout.item_medal_share_group, containerLayout, false);
        ((TextView) layout.findViewById(R.id.title)).setText(group.getTypeName());
        containerLayout.addView(layout);
        int index = 0;
        while (index < group.getMedals().size()) {
            List<Medal> medals = new ArrayList<>();
            // The bounds check makes the last chunk shorter when the size is not a multiple of
            // three.
            for (int i = 0; i < 3; i++) {
                if (index + i < group.getMedals().size()) {
                    medals.add(group.getMedals().get(index + i));
                }
            }
            addMedalLine(inflater, medals);
            index += 3;
        }
    }

    /**
     * Fills one three-slot row. Slot 1 always gets medals[0]. Slot 2 with divide1 is hidden when
     * there are fewer than 2 medals, and slot 3 with divide2 is hidden when there are fewer than
     * 3.
     */
    private void addMedalLine(LayoutInflater inflater, List<Medal> medals) {
        if (null == medals || medals.size() <= 0) {
            return;
        }
        View layout = inflater.inflate(R.layout.item_medal_share_line, containerLayout, false);
        View item1, item2, item3;
        View divide1, divide2;
        ImageView medalIcon1, medalIcon2, medalIcon3;
        TextView medalTitle1, medalTitle2, medalTitle3;

        item1 = layout.findViewById(R.id.medal_1);
        item2 = layout.findViewById(R.id.medal_2);
        item3 = layout.findViewById(R.id.medal_3);
        divide1 = layout.findViewById(R.id.divide1);
        divide2 = layout.findViewById(R.id.divide2);
        medalIcon1 = (ImageView) layout.findViewById(R.id.iv_medal_1);
        medalTitle1 = (TextView) layout.findViewById(R.id.title_medal_1);
        medalIcon2 = (ImageView) layout.findViewById(R.id.iv_medal_2);
        medalTitle2 = (TextView) layout.findViewById(R.id.title_medal_2);
        medalIcon3 = (ImageView) layout.findViewById(R.id.iv_medal_3);
        medalTitle3 = (TextView) layout.findViewById(R.id.title_medal_3);

        ImageUtils2.displayUrl(medalIcon1, medals.get(0).getIconUrl(), R.mipmap.ic_medal_default);
        medalTitle1.setText(medals.get(0).getTitle());

        if (1 < medals.size()) {
            ImageUtils2.displayUrl(medalIcon2, medals.get(1).getIconUrl(), R.mipmap.ic_medal_default);
            medalTitle2.setText(medals.get(1).getTitle());
        } else {
            item2.setVisibility(View.GONE);
            divide1.setVisibility(View.GONE);
        }

        if (2 < medals.size()) {
            ImageUtils2.displayUrl(medalIcon3, medals.get(2).getIconUrl(), R.mipmap.ic_medal_default);
            medalTitle3.setText(medals.get(2).getTitle());
        } else {
            item3.setVisibility(View.GONE);
            divide2.setVisibility(View.GONE);
        }

        containerLayout.addView(layout);
    }
}
