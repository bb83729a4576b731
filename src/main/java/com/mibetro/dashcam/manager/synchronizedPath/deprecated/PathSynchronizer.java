package com.mibetro.dashcam.manager.synchronizedPath.deprecated;

import androidx.core.util.Consumer;

import com.mibetro.dashcam.model.hisi.HisiGpsFileNode;

import java.util.List;

import callback.ActionCallback;

/**
 * 轨迹同步功能接口
 */
@Deprecated
public interface PathSynchronizer {

    /**
     * 停止同步
     */
    void stopSync();

    /**
     * 开始同步
     */
    void startSync(Consumer<List<HisiGpsFileNode>> listConsumer, ActionCallback cancelAction);

}
