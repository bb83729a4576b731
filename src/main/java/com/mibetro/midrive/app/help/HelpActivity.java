/*
 * Shows a help page in the web view managed by BaseWebViewActivity, taking the page address and
 * title from the routing extras "url" and "title". Once the base class reports through
 * onWebViewReady that the web view is ready, a feedback button is added below it, and tapping the
 * button navigates to the feedback route. onCreate injects the extras before calling
 * super.onCreate.
 */
package com.mibetro.midrive.app.help;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.BaseWebViewActivity;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RouterUtils;

@Route(path = "/app_second/help")
public class HelpActivity extends BaseWebViewActivity {
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";

    private static final String TAG = "HelpActivity";

    /**
     * Filled from the Intent extras during injection. It stays null when the extra is absent,
     * because the injector falls back to the field's current value.
     */
    @Autowired(name = URL_KEY)
    String url;
    @Autowired(name = TITLE_KEY)
    String title;

    @Override
    public String getUserAgentSuffix() {
        return "";
    }

    @Override
    public String getBaseUrl() {
        return url;
    }

    @Override
    public String getDefaultTitle() {
        return title;
    }

    /**
     * Adds the button only when the web view's parent is a LinearLayout, appending it as that
     * layout's last child. With a null web view or any other kind of parent, nothing is added.
     */
    private void addFeedbackButton(WebView webView) {
        if (webView == null)
            return;
        ViewParent parent = webView.getParent();
        if (!(parent instanceof LinearLayout)) {
            return;
        }
        LinearLayout linearLayout = (LinearLayout) parent;
        TextView button = new TextView(this);
        // Padding is in raw pixels, 60 horizontal and 20 vertical, whereas the margins below are
        // converted from dp.
        button.setPadding(5 * 12, 5 * 4, 5 * 12, 5 * 4);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ContextCompat.getColor(this, R.color.textColorTertiary));
        button.setText(R.string.app_help_feed_back);
        button.setBackgroundResource(R.color.white);
        button.setOnClickListener(feedbackClickListener);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = DensityUtils.dp2px(44);
        linearParams.bottomMargin = DensityUtils.dp2px(30);
        linearLayout.addView(button, linearParams);
    }

    private final View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RouterUtils.navigate("/app_third/feedback", HelpActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so url and title are already set if the base class
        // calls getBaseUrl or getDefaultTitle during its own setup.
        RouterUtils.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWebViewReady(WebView webView) {
        // Each call adds a new button, so the page shows a single button only if the base class
        // reports readiness once.
        addFeedbackButton(webView);
    }
}
