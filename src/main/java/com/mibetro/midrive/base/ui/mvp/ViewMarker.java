package com.mibetro.midrive.base.ui.mvp;

/**
 * 相同Mvp下的View标记接口
 */
public interface ViewMarker {

}
