/*
 * Shows a centred agreement prompt whose message contains two tappable phrases, plus confirm and
 * deny buttons. Each phrase opens a web page in an external viewer, and each button forwards to a
 * caller-supplied listener and then closes the dialog. The two page addresses start as empty
 * strings. A background thread started from onCreate fills them in by reading a JSON config file
 * from the app's assets. Link taps read those fields at tap time, so a tap before the thread
 * finishes parses an empty address. A button whose listener was never set just dismisses.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppConfigs;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import app.span.LinkSpan;

public class AgreementDialog extends BaseBottomDialog implements View.OnClickListener {
    private View.OnClickListener confirmListener;
    private View.OnClickListener denyListener;
    /**
     * Both addresses stay empty until readConfig succeeds, and they stay empty if reading or
     * parsing fails.
     */
    private String userProtocolUrl = "";
    private String privacyPolicyUrl = "";

    public AgreementDialog(Context context) {
        super(context);
    }

    private void loadConfig() {
        // Runs on a new thread so the asset read and JSON parsing stay off the UI thread; nothing
        // waits for it to finish.
        new Thread(this::readConfig).start();
    }

    private void readConfig() {
        try {
            // The asset path is the "config" folder joined with the file name that
            // AppConfigManager returns.
            InputStream inputStream = BaseApplication.getAppContext().getAssets().open("config" + File.separator + AppConfigManager.getConfigFileName());
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // Copies the stream in chunks of up to 1024 bytes until read returns -1. Each write
            // uses len, so a final short chunk of, say, 300 bytes adds only those 300 bytes.
            while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
                outStream.write(buffer, 0, len);
            }
            // Decodes the bytes with the platform default charset, then maps the JSON onto
            // AppConfigs. Any exception from here on, such as a missing file or a missing
            // appParamList, is caught below and leaves both addresses as they were.
            AppConfigs configs = JSON.parseObject(new String(outStream.toByteArray()), AppConfigs.class);
            AppConfigs.AppParamList paramList = configs.appParamList;
            userProtocolUrl = paramList.h5protocol;
            privacyPolicyUrl = paramList.h5policy;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserProtocol(View view){
        Uri uri = Uri.parse(userProtocolUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getAppContext().startActivity(intent);
    }

    private void openPrivacyPolicy(View view) {
        // Same intent as openUserProtocol, built from the privacy policy address instead.
        Uri uri = Uri.parse(privacyPolicyUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getAppContext().startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.dailog_local_agreement;
    }

    @Override
    public void initView(Window window) {
        window.findViewById(R.id.btn_single).setOnClickListener(this);
        window.findViewById(R.id.deny).setOnClickListener(this);

        String userProtocol = BaseApplication.getAppContext().getString(R.string.privacy_user_protocol);
        String privacyPolicy = BaseApplication.getAppContext().getString(R.string.privacy_user_policy);
        // Both phrases are inserted into the format string, so each appears in message and its
        // position can be found with indexOf.
        String message = BaseApplication.getAppContext().getString(R.string.local_agreement_message,
                userProtocol,
                privacyPolicy);

        SpannableString spannableString = new SpannableString(message);

        int start;
        int end;

        // The span covers exactly the phrase text. If message is "Read A and B" and userProtocol
        // is "A", start is 5 and end is 6. Only the first occurrence of the phrase is linked.
        start = message.indexOf(userProtocol);
        end =  start + userProtocol.length();
        spannableString.setSpan(new LinkSpan(BaseApplication.getAppContext().getResources().getColor(R.color.colorAccent), this::openUserProtocol), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = message.indexOf(privacyPolicy);
        end = start + privacyPolicy.length();
        spannableString.setSpan(new LinkSpan(BaseApplication.getAppContext().getResources().getColor(R.color.colorAccent), this::openPrivacyPolicy), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = window.findViewById(R.id.message);
        textView.setText(spannableString);
        // LinkMovementMethod is what lets the spans receive taps; the transparent highlight hides
        // the pressed background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public void setDenyListener(View.OnClickListener denyListener) {
        this.denyListener = denyListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_single) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        } else if (v.getId() == R.id.deny) {
            if (denyListener != null) {
                denyListener.onClick(v);
            }
        }
        // Runs after either button, and after its listener has been called.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting loadConfig here means the addresses are being read while the user looks at the
        // message.
        getWindow().setGravity(Gravity.CENTER);
        loadConfig();
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
