/*
 * Runs as a permission callback: when invoked, it opens the local gallery route using the context
 * held by the adapter it was built with.
 */
package com.mibetro.midrive.app.maintab;

import com.mibetro.midrive.base.utils.RouterUtils;

import callback.ActionCallback;

class LocalGalleryOpener implements ActionCallback {
    final UserCenterAdapter adapter;

    LocalGalleryOpener(UserCenterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() throws Exception {
        RouterUtils.navigate("/app_second/localgallery",
                UserCenterAdapter.getContext(adapter), null);
    }

}
