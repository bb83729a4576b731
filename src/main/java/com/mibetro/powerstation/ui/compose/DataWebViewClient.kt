/*
 * Once each page finishes loading, calls the page's JavaScript setData with the current array in
 * data, written as its contentToString form, so ["a","b"] becomes [a, b].
 */
package com.mibetro.powerstation.ui.compose

import android.webkit.WebView

import androidx.compose.runtime.MutableState

import com.google.accompanist.web.AccompanistWebViewClient

class DataWebViewClient(
    private val data: MutableState<Array<String>>
) : AccompanistWebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        view.evaluateJavascript("javascript:setData(${data.value.contentToString()})") {}
    }
}
