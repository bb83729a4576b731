/*
 * Converts HTML into styled text whose links use LinkSpan instead of the framework's URLSpan.
 * Every public method ends in htmlWithLinkListener, which parses the HTML and swaps each link
 * span; the accent variants first read colorAccent from the application context. A click opens
 * WebViewActivity with the link in a "url" extra and then tells the optional UrlClickListener.
 */
package app.span;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.ColorInt;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.SystemUtils;

public class LinkUtils {

    public static CharSequence htmlWithAccentLinks(String source) {
        Context context = BaseApplication.getAppContext();
        int color = context.getResources().getColor(R.color.colorAccent);
        UrlClickListener listener = null;
        return htmlWithLinkListener(source, color, listener);
    }

    public static CharSequence htmlWithLinks(String source, @ColorInt int color) {
        UrlClickListener listener = null;
        return htmlWithLinkListener(source, color, listener);
    }

    public static CharSequence htmlWithLinkListener(String source, @ColorInt int color, UrlClickListener listener) {
        Spanned spanned = Html.fromHtml(source);
        SpannableStringBuilder b = new SpannableStringBuilder(spanned);
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        URLSpan[] spans = b.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : spans) {
            replaceUrlSpan(b, span, color, listener);
        }
        return b;
    }

    public static CharSequence htmlWithAccentLinkListener(String source, UrlClickListener listener) {
        Context context = BaseApplication.getAppContext();
        int color = context.getResources().getColor(R.color.colorAccent);
        return htmlWithLinkListener(source, color, listener);
    }

    /**
     * Launches through the application context rather than the clicked view's context; a null
     * listener means the page just opens.
     */
    private static void openLink(URLSpan span, UrlClickListener listener, View view) {
        String url = span.getURL();
        Bundle b = new Bundle();
        b.putString("url", url);
        Context context = BaseApplication.getAppContext();
        SystemUtils.openActivity(context, WebViewActivity.class, b);
        if (listener != null) listener.onUrlClick(url);
    }

    private static void replaceUrlSpan(SpannableStringBuilder b, URLSpan span, @ColorInt int color, UrlClickListener listener) {
        // Start and end are read before removeSpan, because afterwards the builder no longer knows
        // the old span's range.
        int start = b.getSpanStart(span);
        int end = b.getSpanEnd(span);
        LinkSpan linkSpan = new LinkSpan(color, view -> openLink(span, listener, view));
        // A NORMAL style span is placed over the link text together with the LinkSpan.
        StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);

        b.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        b.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        b.removeSpan(span);
    }

    public interface UrlClickListener {
        void onUrlClick(String url);
    }
}
