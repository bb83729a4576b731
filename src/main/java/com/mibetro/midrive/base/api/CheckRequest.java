package com.mibetro.midrive.base.api;

import io.reactivex.Observable;

import retrofit2.Response;

/**
 * One call on the Retrofit service S, giving a reply of type M.
 */
public interface CheckRequest<M, S> {

    Observable<Response<M>> request(S service);
}
