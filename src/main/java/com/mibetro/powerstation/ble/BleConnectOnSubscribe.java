/*
 * Turns one BleDeviceModel connection attempt into an Observable that emits a single Boolean and
 * then completes. It emits true once the model reaches state 4 and false if the model falls to
 * state 0 or 3. If the model is already at 4 on subscribe, it answers at once.
 */
package com.mibetro.powerstation.ble;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class BleConnectOnSubscribe implements ObservableOnSubscribe<Boolean> {

    private BleDeviceModel model;

    ObservableEmitter<Boolean> emitter;

    BleStateListener stateListener = new BleStateListener() {
        @Override
        public void onStateChanged(int state) {
            // Once the subscriber has disposed, the next state change just unhooks the listener.
            if (emitter == null || emitter.isDisposed()) {
                model.removeStateListener(this);
                return;
            }
            if (state == 4) {
                model.removeStateListener(this);
                emitter.onNext(true);
                emitter.onComplete();
            } else if (state == 0 || state == 3) {
                model.removeStateListener(this);
                emitter.onNext(false);
                emitter.onComplete();
            }
        }
    };

    public BleConnectOnSubscribe(BleDeviceModel model) {
        this.model = model;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
        if (model.getState() == 4) {
            e.onNext(true);
            e.onComplete();
        } else {
            // The listener is added and the emitter stored before connect, because connect calls
            // updateState synchronously.
            model.addStateListener(stateListener);
            this.emitter = e;
            model.connect();
        }

    }
}
