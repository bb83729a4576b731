/*
 * Loads the file list of each media source node in order, one request at a time. Each result or
 * error goes to the fragment that the browser activity holds for that node. reload() shows a
 * progress dialog, waits 300 ms and checks the card state through CardVerifyScheduler before
 * starting at node 0. Each callback starts the next node, so a failing node does not stop the
 * rest.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.interactor.cardvapi.FileBrowserRequest;
import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.MediaSourcesNode;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.presenter.Reloadable;
import com.mibetro.dashcam.utils.DashCamUtils;

import java.util.ArrayList;

import callback.ResponseCallback2;

public class FileBrowserPresenter implements Reloadable {

    private BrowserActivity activity;
    /**
     * Set true after a node loads and false after one fails; reload() does nothing while it is
     * true.
     */
    private boolean loading;
    private ArrayList<MediaSourcesNode> nodes;
    private MediaSourcesNode currentNode;

    public FileBrowserPresenter(BrowserActivity activity, ArrayList<MediaSourcesNode> nodes) {
        this.activity = activity;
        this.nodes = nodes;
    }

    @Override
    public void reload() {
        if (loading) {
            return;
        }
        activity.showProgressDialog();
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The boolean result is not read, so loading starts either way. The second
                // argument tells the check whether the plugin is an Mstar model.
                CardVerifyScheduler.getInstance(activity).checkPluginStatus(aBoolean -> {
                    loadNode(0);
                }, DashCamUtils.isMstarModel(activity.getPluginName()));
            }
        }, 300);
    }

    public void loadNode(final int index) {
        if (index >= nodes.size()) {
            return;
        }
        // currentNode is shared. The callbacks use their own node, so a later overwrite does not
        // change where their result goes.
        final MediaSourcesNode node = nodes.get(index);
        currentNode = node;
        FileBrowserRequest request = new FileBrowserRequest(activity, true, new ResponseCallback2<FileBrowserResult>() {
            @Override
            public void onFailure(int statusCode, String error) {
                // Only the first node's reply closes the dialog opened by reload(); later nodes
                // load without one.
                if (index == 0) {
                    activity.hideProgressDialog();
                }
                loading = false;
                activity.getFragmentFor(node).showNetError();
                // Chaining on both outcomes keeps the requests one at a time. The chain ends when
                // index reaches nodes.size().
                loadNode(index + 1);
            }

            @Override
            public void onResponse(FileBrowserResult result) {
                if (index == 0) {
                    activity.hideProgressDialog();
                }
                loading = true;
                activity.getFragmentFor(node).getPresenter().onData(result);
                loadNode(index + 1);
            }
        });
        request.requestFiles(node, FileNode.Format.all, 0);
    }

}
