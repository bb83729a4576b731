package com.mibetro.midrive.base.api;

/**
 * Starts a call and reports its outcome to the callback.
 */
public interface ApiExecutor<M> {

    ListUtils<M> execute(ListUtils.CheckFailed<M> callback);
}
