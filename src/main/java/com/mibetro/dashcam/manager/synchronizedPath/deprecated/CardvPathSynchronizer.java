/*
 * Runs one track sync round against the device in two steps: startSync sends a NonNullRequest, and
 * when that succeeds fetchFileList requests the GPS file list with HisiGpsFileListRequest and
 * hands its nodes to the caller's consumer. A failure at either step runs the caller's
 * ActionCallback when one is given. A failed list fetch, or a null list, also calls stopSync,
 * which sends one more NonNullRequest and ignores its result. No state is kept between calls: each
 * request is built fresh on the application context, and the callbacks alone set the order.
 */
package com.mibetro.dashcam.manager.synchronizedPath.deprecated;

import androidx.core.util.Consumer;

import com.mibetro.dashcam.interactor.cardvapi.HisiGpsFileListRequest;
import com.mibetro.dashcam.interactor.cardvapi.NonNullRequest;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNodeList;
import com.mibetro.midrive.base.BaseApplication;

import java.util.List;

import callback.ResponseCallback2;
import callback.ActionCallback;

/**
 * CarDV 设备轨迹同步
 */
@Deprecated
public class CardvPathSynchronizer implements PathSynchronizer {


    @Override
    public void stopSync() {
        // Both handlers are empty, so neither the success nor the error of this request reaches
        // any caller.
        new NonNullRequest(BaseApplication.getAppContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onResponse(Boolean pathSerAble) {

            }
        }).requestNonNull("Start");
    }

    @Override
    public void startSync(Consumer<List<HisiGpsFileNode>> listConsumer, ActionCallback callback) {

        new NonNullRequest(BaseApplication.getAppContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean pathSerAble) {
                // With no consumer the list is never fetched and the callback is not run, so the
                // round ends silently.
                if (listConsumer == null) {
                    return;
                }
                fetchFileList(listConsumer,callback);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (callback == null) {
                    return;
                }
                // Exceptions thrown by the callback are printed here rather than propagated into
                // the request's response handling.
                try {
                    callback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).requestNonNull("Stop");
    }



    public void fetchFileList(Consumer<List<HisiGpsFileNode>> listConsumer, ActionCallback callback) {
        new HisiGpsFileListRequest(BaseApplication.getAppContext(), new ResponseCallback2<HisiGpsFileNodeList>() {
            @Override
            public void onResponse(HisiGpsFileNodeList nodeList) {
                // A null list is handled like an error: callback first, then stopSync. An empty
                // non-null list still goes to the consumer.
                if (nodeList != null) {
                    listConsumer.accept(nodeList.getList());
                } else {
                    try {
                        callback.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopSync();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                try {
                    callback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopSync();
            }
        }).request();
    }


}
