package com.mibetro.dashcam.manager.synchronizedPath;

/**
 * Events from SyncPathManager.start; SyncHelper ignores each one once its host is destroyed.
 */
public interface SyncCallback {

    /**
     * 开始同步
     */
    void onPrepare();

    void onConnecting();

    /**
     * 正在传输
     * @param progress 进度
     * @param speed 速度
     */
    void onProgress(int progress, long speed);

    /**
     * 同步失败
     */
    void onError();

    /**
     * 同步成功
     */
    void onSuccess();

    void onFailure();

    void onNoNewData();
}
