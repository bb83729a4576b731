/*
 * Requests range 1 to 30 of each media source node's directory through HisiFileBrowserInteractor,
 * one node at a time. Each result or error goes to that node's fragment in the browser activity.
 * reload() shows a progress dialog and starts node 0 after 300 ms. Each callback then starts the
 * next node, whether or not it failed.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.interactor.hisicardvapi.HisiFileBrowserInteractor;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.presenter.Reloadable;

import java.util.ArrayList;

import callback.ResponseCallback2;

public class HisiBrowserPresenter implements Reloadable {

    private BrowserActivity activity;
    private ArrayList<MediaSourcesNode> nodes;
    /**
     * Reflects the latest node reply: true after a success, false after a failure. reload()
     * returns early while it is true, so a reload after a failed node still runs.
     */
    private boolean loaded;
    private MediaSourcesNode currentNode;

    public HisiBrowserPresenter(BrowserActivity activity, ArrayList<MediaSourcesNode> nodes) {
        this.nodes = nodes;
        this.activity = activity;
    }

    private void loadFirstNode() {
        loadNode(0);
    }

    private void loadNode(int index) {
        if (index >= nodes.size()) {
            return;
        }
        // currentNode is shared. The callbacks use their own node, so a later overwrite does not
        // change where their result goes.
        final MediaSourcesNode node = nodes.get(index);
        currentNode = node;
        new HisiFileBrowserInteractor(activity, new ResponseCallback2<HisiFileBrowserResult>() {
            @Override
            public void onFailure(int code, String error) {
                // Only node 0 closes the progress dialog. The chain ends when index reaches
                // nodes.size().
                if (index == 0) {
                    activity.hideProgressDialog();
                }
                loaded = false;
                activity.getFragmentFor(node).showNetError();
                loadNode(index + 1);
            }

            @Override
            public void onResponse(HisiFileBrowserResult response) {
                if (index == 0) {
                    activity.hideProgressDialog();
                }
                loaded = true;
                activity.getFragmentFor(node).getPresenter().onData(response);
                loadNode(index + 1);
            }
        }).requestPageRange(node.mDirectory, 1, 30, activity.getPluginName());
    }

    @Override
    public void reload() {
        if (loaded) {
            return;
        }
        activity.showProgressDialog();
        // Unlike FileBrowserPresenter, no card status check runs before loading.
        activity.handler.postDelayed(this::loadFirstNode, 300);
    }
}
