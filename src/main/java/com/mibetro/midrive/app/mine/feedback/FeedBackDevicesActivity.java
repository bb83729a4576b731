/*
 * Shows a screen titled with the choose-feedback-type string; its content is a
 * FeedbackDevicesFragment created in onCreate and placed in the container of
 * activity_feedback_devices.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.os.Bundle;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

public class FeedBackDevicesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_devices);
        setTitle(getString(R.string.choose_feedback_type));
        FeedbackDevicesFragment fragment = FeedbackDevicesFragment.newInstance();
        showFragment(R.id.container, fragment);
    }
}
