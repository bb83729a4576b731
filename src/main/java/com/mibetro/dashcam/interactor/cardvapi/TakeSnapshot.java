/*
 * Asks the dashcam to take a snapshot and turns the reply into a success flag plus a
 * SnapshotResult holding any front and back image paths. parse2 stores the reply in the response
 * field, and isResponseValid judges that field. The "path" and "backPath" values are looked up
 * through MenuValueParser.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.util.Pair;

import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.model.mstar.SnapshotResult;
import com.mibetro.dashcam.utils.MenuValueParser;

import java.net.URL;

public class TakeSnapshot extends CardRequestBase<Pair<Boolean, SnapshotResult>> {
    public static final String PATH_KEY = "path";
    public static final String BACK_PATH_KEY = "backPath";

    private static final String TAG = "ApiCameraSnapshot";

    /**
     * Holds the latest non-null reply given to parse2. It is null until then, so isResponseValid
     * returns false before any reply arrives.
     */
    String response = null;

    /**
     * Only a missing reply or the exact text "709\n???\n" counts as failure. Any other text is
     * valid, even without an OK line.
     */
    public boolean isResponseValid() {
        return response != null && !response.equals("709\n???\n");
    }

    public TakeSnapshot(Context context, callback.ResponseCallback2<Pair<Boolean, SnapshotResult>> callback) {
        super(context, callback);
    }

    @Override
    public Pair<Boolean, SnapshotResult> parse2(String response) {
        // A null reply returns early without touching the stored response, so isResponseValid
        // keeps reporting the previous call's result.
        if (response == null) {
            return Pair.create(false, null);
        } else {
            this.response = response;
            SnapshotResult snapshotResult = new SnapshotResult();
            snapshotResult.setSnapShotSuccess(isResponseValid());
            // contains is case-sensitive, so a reply holding only "backPath" does not trigger the
            // "path" lookup.
            if (response.contains(PATH_KEY)) {
                MenuValueParser.parseValueByKey(PATH_KEY,
                        snapshotResult::setFrontCamPath, this.response, TAG);
            }
            if (response.contains(BACK_PATH_KEY)) {
                MenuValueParser.parseValueByKey(BACK_PATH_KEY,
                        snapshotResult::setBackCamPath, this.response, TAG);
            }
            // The result object is returned even when the flag is false, so callers receive any
            // parsed paths either way.
            return Pair.create(isResponseValid(), snapshotResult);
        }
    }

    public void request() {
        URL url = ApiUrls.buildSnapshotUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
