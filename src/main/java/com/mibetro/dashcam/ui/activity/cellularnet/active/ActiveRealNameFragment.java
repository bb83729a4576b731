/*
 * Shows a SIM card's ICCID during 4G activation and lets the user copy it, save a picture of the
 * card, or move on. The ICCID comes from the fragment argument "key_param1", and bindViews formats
 * it twice: once into space-separated groups and once into short lines. The copy and save actions
 * both read the grouped text back with its spaces removed, so they use the same digits that are
 * shown. Saving goes through the host ActivePluginActivity's permission request, and its callback
 * captures the card view and writes it out as a PNG.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;

import callback.ActionCallback;

public class ActiveRealNameFragment extends BaseFragment {
    private View rootView;
    private TextView iccidView;
    private TextView iccidSmallView;
    private View simCardView;

    /**
     * Empty text is ignored and no snack is shown; otherwise the trimmed text replaces the current
     * primary clip.
     */
    private void copyToClipboard(String text) {
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager cmb = (ClipboardManager) BaseApplication.getAppContext().getSystemService(Activity.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, text.trim()));
            showSnack(R.string.dc_4g_active_real_name_copied);
        }
    }

    /**
     * The cast is unchecked, so the fragment must be hosted by ActivePluginActivity; any other
     * host throws ClassCastException.
     */
    private ActivePluginActivity getPluginActivity() {
        return (ActivePluginActivity) getActivity();
    }

    private void bindViews(final View rootView) {
        StringBuilder iccidSb =  new StringBuilder();
        StringBuilder smallUiccidSb =  new StringBuilder();
        simCardView = rootView.findViewById(R.id.sim_card);
        iccidView = rootView.findViewById(R.id.iccid);
        iccidSmallView = rootView.findViewById(R.id.iccid_small);
        String iccid = null;
        // With no arguments or an empty ICCID, both views get empty text, but the three buttons
        // are still wired.
        if (getArguments() != null) {
            iccid =  getArguments().getString("key_param1");
        }
        if (iccid != null && iccid.length() > 0) {
            // the last character is left out of both displays
            String result = iccid.substring(0, iccid.length() - 1);
            int length = result.length();
            // large display: groups of four, the remainder first
            int chunksFour =  length / 4;
            int leftCount = length % 4;
            // Example: a 20-character ICCID gives a 19-character result, which is 4 full groups
            // plus a leading group of 3, shown as "xxx xxxx xxxx xxxx xxxx".
            if (leftCount > 0) {
                iccidSb.append(result.substring(0, leftCount));
            }
            for (int i = 0 ; i < chunksFour; i++) {
                if (iccidSb.length() > 0) {
                    iccidSb.append(" ");
                }
                iccidSb.append(result.substring(i * 4 +leftCount, i * 4 + 4 + leftCount));
            }
            // small display: lines of five, the remainder last
            chunksFour =  length / 5;
            leftCount = length % 5;
            for (int i = 0 ; i < chunksFour; i++) {
                if (smallUiccidSb.length() > 0) {
                    smallUiccidSb.append("\n");
                }
                smallUiccidSb.append(result.substring(i * 5, i * 5 + 5));
            }
            if (leftCount > 0) {
                smallUiccidSb.append("\n");
                // iccid.length() - 1 equals result.length(), so this takes the last leftCount
                // characters; the 19-character result above gives three lines of five and a final
                // line of 4 starting at index 15.
                smallUiccidSb.append(result.substring(iccid.length() - 1 - leftCount));
            }
        }
        iccidView.setText(iccidSb.toString());
        iccidSmallView.setText(smallUiccidSb.toString());
        rootView.findViewById(R.id.save).setOnClickListener(this::saveWithPermission);
        rootView.findViewById(R.id.copy).setOnClickListener(this::onCopyClick);
        rootView.findViewById(R.id.next).setOnClickListener(this::onNextClick);
    }

    private void saveWithPermission(View v) {
        getPluginActivity().requestPermissions(new ActionCallback() {
            @Override
            public void run() throws Exception {
                saveIccidImage();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void onCopyClick(View v) {
        // Removing the spaces turns the grouped display back into the ICCID without its last
        // character.
        copyToClipboard(iccidView.getText().toString().replace(" ", ""));
    }

    private void onNextClick(View v) {
        BaseApplication.fromContext(getContext()).onStartupHook();
    }

    private void saveIccidImage() {
        String fileName = "ICCID_" + iccidView.getText().toString().replace(" ", "") + ".png";
        Bitmap iccidImg = DashCamUtils.captureViewBitmap(simCardView);
        DashCamUtils.saveBitmapAsync(iccidImg, fileName);
        // The snack is shown as soon as saveBitmapAsync returns, without waiting for any result.
        showSnack(getString(R.string.dc_4g_active_real_name_saved_toast));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so the lookups in
        // bindViews search the whole container.
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active_real_name, container, true);
        ActivePluginActivity activity = getPluginActivity();
        activity.setTitle(R.string.dc_4g_active_real_name);
        bindViews(rootView);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back closes the whole activity rather than popping this fragment; false is returned only
        // when the fragment is detached.
        if (getActivity() != null) {
            getActivity().finish();
            return true;
        }
        return false;
    }
}
