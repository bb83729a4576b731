/*
 * Contract through which a BaseProjectActivity hands off opening a page by name with a request
 * code and parameter, new intents and resume events.
 */
package com.mibetro.midrive.base.ui.helper;

import android.content.Intent;
import android.os.Bundle;

import com.mibetro.midrive.base.ui.BaseProjectActivity;

public interface ActivityHandler {

    void openPage(BaseProjectActivity activity, String page, int requestCode, String param);

    void onNewIntent(BaseProjectActivity activity, Intent intent, Bundle bundle);

    void onResume();
}
