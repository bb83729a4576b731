/*
 * Inflates an OTA card layout. bindData fills its title, date, formatted size, version and version
 * detail.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.utils.FileUtil;

public class OtaCardView extends ConstraintLayout {

    private TextView titleText;
    private TextView dateText;
    private TextView sizeText;
    private TextView versionText;
    private TextView versionDetailText;

    public OtaCardView(Context context) {
        this(context, null);
    }

    public OtaCardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dc_view_ota_card, this);
        titleText = view.findViewById(R.id.title);
        dateText = view.findViewById(R.id.date);
        versionText = view.findViewById(R.id.version);
        sizeText = view.findViewById(R.id.tv_size);
        versionDetailText = view.findViewById(R.id.version_detail);
    }

    public void bindData(String title, String date, Long bytes, String version,
                         String versionDetail) {
        titleText.setText(title);
        dateText.setText(date);
        // A null size leaves whatever text the size view already held.
        if (bytes != null) {
            sizeText.setText(FileUtil.formatFileSize(bytes, 2));
        }

        // An empty version likewise keeps the previous version text.
        if (!TextUtils.isEmpty(version)) {
            versionText.setText(version);
        }
        if (!TextUtils.isEmpty(versionDetail)) {
            versionDetailText.setText(versionDetail);
        } else {
            // bindData never sets this view back to VISIBLE, so once hidden it stays hidden, even
            // when a later call brings a detail.
            versionDetailText.setVisibility(GONE);
        }
    }
}
