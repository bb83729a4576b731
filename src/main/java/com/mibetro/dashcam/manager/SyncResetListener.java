/*
 * Step callback that ignores whether the device accepted the stop command; on either outcome it
 * calls cancelSync on the manager given at construction.
 */
package com.mibetro.dashcam.manager;

class SyncResetListener implements GpsRecordManager.SyncStepCallback {
    /**
     * The manager whose cancelSync both callbacks call.
     */
    final GpsRecordManager owner; // 外部同步管理器实例，回调时委托给它执行停止操作

    /**
     * 构造同步结果监听器
     *
     * @param manager 外部同步流程管理器实例
     */
    SyncResetListener(GpsRecordManager manager) {
        this.owner = manager;
    }

    /**
     * 同步步骤失败，委托给外部管理器停止同步流程
     */
    @Override
    public void onFailed() {
        this.owner.cancelSync();
    }

    /**
     * 同步步骤成功，委托给外部管理器停止同步流程
     */
    @Override
    public void onSuccess() {
        this.owner.cancelSync();
    }
}
