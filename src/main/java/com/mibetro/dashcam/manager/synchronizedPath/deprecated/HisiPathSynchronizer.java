/*
 * Runs a sync round: startSync calls HisiOptionSetterI.applyOptionJ and, on success, fetchFileList
 * queries GpsFileListRequest and passes the node list to the consumer. Errors run the
 * ActionCallback. A failed or null list result also triggers stopSync, which is another
 * applyOptionJ call with a different argument and whose result is dropped. Nothing is stored
 * between calls.
 */
package com.mibetro.dashcam.manager.synchronizedPath.deprecated;

import androidx.core.util.Consumer;

import com.mibetro.dashcam.interactor.hisicardvapi.GpsFileListRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterI;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;
import com.mibetro.dashcam.model.hisi.HisiGpsFileNodeList;
import com.mibetro.midrive.base.BaseApplication;

import java.util.List;

import callback.ResponseCallback2;
import callback.ActionCallback;

/**
 * 海思设备轨迹同步
 */
@Deprecated
public class HisiPathSynchronizer implements PathSynchronizer{


    @Override
    public void stopSync() {
        // Empty handlers: the outcome of this applyOptionJ call is discarded.
        new HisiOptionSetterI(BaseApplication.getAppContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onResponse(Boolean testAbled) {

            }
        }).applyOptionJ("0");
    }

    @Override
    public void startSync(Consumer<List<HisiGpsFileNode>> listConsumer, ActionCallback callback) {
        new HisiOptionSetterI(BaseApplication.getAppContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean testAbled) {
                // No consumer means no fetch and no callback, so startSync then has no visible
                // effect beyond the option call.
                if (listConsumer == null) {
                    return;
                }
                fetchFileList(listConsumer,callback);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // A null callback leaves the error unreported; otherwise callback exceptions are
                // printed, not thrown.
                if (callback == null) {
                    return;
                }
                try {
                    callback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).applyOptionJ("1");



    }


    public void fetchFileList(Consumer<List<HisiGpsFileNode>> listConsumer, ActionCallback callback) {
        new GpsFileListRequest(BaseApplication.getAppContext(), new ResponseCallback2<HisiGpsFileNodeList>() {
            @Override
            public void onResponse(HisiGpsFileNodeList nodeList) {
                // A null nodeList takes the failure path: run the callback, then send stopSync. An
                // empty list is still delivered.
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
                    // A request error goes the same way as a null list: callback, then stopSync.
                    callback.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopSync();
            }
        }).sendQuery();
    }


}
