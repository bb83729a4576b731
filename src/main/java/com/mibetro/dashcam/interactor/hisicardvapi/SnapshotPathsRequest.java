/*
 * Asks the device for snapshot file paths and splits the JSON reply into default, plain and cabin
 * paths, packed into a SnapshotResult. requestSnapshotPaths goes through subscribeRequest with its
 * own retry policy rather than execute. parseResult builds a fresh JSONObject for each key it
 * finds in the raw text.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.model.mstar.SnapshotResult;
import com.mibetro.midrive.volley.DefaultRetryPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotPathsRequest extends HisiBaseTask<SnapshotResult> {
    public static final String DEFAULT_PATH_KEY = "default_path";
    public static final String PATH_KEY = "path";
    public static final String CABIN_PATH_KEY = "cabin_path";

    public SnapshotPathsRequest(Context context, callback.ResponseCallback2<SnapshotResult> callback) {
        super(context, callback);
    }

    @Override
    public SnapshotResult parseResult(String result) {
        // Null input leaves success false and all three paths null; a non-null body that contains
        // none of the keys gives success true with null paths.
        boolean success = false;
        String defaultPath = null;
        String path = null;
        String cabinPath = null;
        if (result != null) {
            // each key present is parsed separately; any parse failure marks the result unsuccessful
            success = true;
            if (result.contains(DEFAULT_PATH_KEY)) {
                try {
                    JSONObject object = new JSONObject(result);
                    defaultPath = object.optString(DEFAULT_PATH_KEY);
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                }
            }

            // The substring test for "path" also matches default_path and cabin_path, so this
            // branch runs whenever either of them appears, and org.json optString then gives an
            // empty string if "path" itself is absent. For example, {"default_path":"/a"} yields
            // defaultPath "/a", path "" and cabinPath null.
            if (result.contains(PATH_KEY)) {
                try {
                    JSONObject object = new JSONObject(result);
                    path = object.optString(PATH_KEY);
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                }
            }

            if (result.contains(CABIN_PATH_KEY)) {
                try {
                    JSONObject object = new JSONObject(result);
                    cabinPath = object.optString(CABIN_PATH_KEY);
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }
        return new SnapshotResult(success, defaultPath, path, cabinPath);
    }

    public void requestSnapshotPaths() {
        // By Volley's DefaultRetryPolicy convention, the arguments mean a 20000 ms timeout, no
        // retries and a backoff multiplier of 1.
        subscribeRequest(AppConstants.getSnapshotPathsUrl(context), new DefaultRetryPolicy(20000, 0, 1f));
    }
}
