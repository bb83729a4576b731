/*
 * Hit-tests a point and delivers a click at it.
 */
package com.mibetro.midrive.base.ui.helper;

/**
 * 处理点击事件
 *
 */
public interface TouchDispatcher {

    boolean hasTouchTarget(float x, float y);

    boolean dispatchTouch(float x, float y);
}
