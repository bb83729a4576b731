/*
 * Turns a device connection attempt into an RxJava Observable that emits one Boolean and then
 * completes: true once the device reports state 4, or false on state 0 or 3. subscribe answers at
 * once for a device that is already connected. Otherwise it registers a listener on the
 * BleDeviceModel and starts connecting, and the listener later supplies the result and detaches
 * itself.
 */
package com.mibetro.dashcam.ble;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class ConnectionWaiter implements ObservableOnSubscribe<Boolean> {
    ObservableEmitter<Boolean> observer;
    private final BleDeviceModel connection;
    /**
     * Every state other than 4, 0 and 3 is ignored, so intermediate states keep the wait open. The
     * listener removes itself before emitting, and also on the first callback after the subscriber
     * has been disposed.
     */
    ConnectionStateListener listener = new ConnectionStateListener() {

        @Override
        public void onStateChanged(int state) {
            if (observer == null || observer.isDisposed()) {
                connection.removeListener(this);
                return;
            }
            if (state == BleConstants.DEVICE_STATE_CONNECTED) {
                connection.removeListener(this);
                observer.onNext(true);
                observer.onComplete();
            } else if (state == 0 || state == 3) {
                connection.removeListener(this);
                observer.onNext(false);
                observer.onComplete();
            }
        }
    };
    private int sessionId = -1;
    private int sequence = -1;
    private long timestamp = -1;

    public ConnectionWaiter(BleDeviceModel connection) {
        this.connection = connection;
    }

    public ConnectionWaiter(BleDeviceModel connection, int sessionId, int sequence, long timestamp) {
        this.connection = connection;
        this.sessionId = sessionId;
        this.sequence = sequence;
        this.timestamp = timestamp;
    }

    /**
     * The listener is registered before connect is called so that state changes raised by the
     * connect call can reach it. connectWithParams is used only when all three values are
     * non-negative; for example, session 5, sequence 0 and timestamp -1 fall back to connect().
     */
    @Override
    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
        if (connection.getConnectStateValue() == 4) {
            e.onNext(true);
            e.onComplete();
        } else {
            connection.addListener(listener);
            observer = e;
            if (sessionId >= 0 && sequence >= 0 && timestamp >= 0) {
                connection.connectWithParams(sessionId, sequence, timestamp);
            } else {
                connection.connect();
            }
        }
    }
}
