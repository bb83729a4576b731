/*
 * Hosts CloudGalleryFragment in a fragment container registered under the router path shown; a new
 * fragment is created and loaded only when findFragment returns none, so an existing one is
 * reused.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

@Route(path = "/app_second/cloudGallery", extras = 1)
public class CloudGalleryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRaw(R.layout.activity_fragment_container);
        CloudGalleryFragment fragment = findFragment(CloudGalleryFragment.class);
        if (fragment == null) {
            fragment = CloudGalleryFragment.newInstance();
            loadRootFragment(R.id.fl_container, fragment);
        }
    }
}
