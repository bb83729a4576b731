/*
 * Starts the service-backed upload when the Observable is subscribed. Each subscription binds the
 * service with BIND_AUTO_CREATE through a new QiniuServiceConnection. That connection carries this
 * subscriber and the emitter, so it and its listener can reach the activity, the token result and
 * the emitter.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.content.Context;
import android.content.Intent;

import com.mibetro.midrive.app.model.UploadFileToken;
import com.mibetro.midrive.base.model.MaiCommonResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

class QiniuUploadSubscriber implements ObservableOnSubscribe<MaiCommonResult<UploadFileToken>> {
    final UserInfoEditActivity activity;
    final Intent intent;
    /**
     * Raw type; its body is cast to UploadFileToken on connect, and the object itself is
     * re-emitted on success.
     */
    final MaiCommonResult result;

    QiniuUploadSubscriber(UserInfoEditActivity activity, Intent intent, MaiCommonResult result) {
        this.activity = activity;
        this.intent = intent;
        this.result = result;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<MaiCommonResult<UploadFileToken>> emitter) throws Exception {
        // Returns right away; emission happens later, from the connection and listener callbacks.
        activity.bindService(intent, new QiniuServiceConnection(this, emitter), Context.BIND_AUTO_CREATE);
    }
}
