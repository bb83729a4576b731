/*
 * Base class for a Bluetooth LE device. It builds up to seven channels from UUIDs that subclasses
 * supply, sends queued requests on the channel that matches each request's type, and reports
 * incoming data through dispatchResponse with a type number. Only one request is pending at a
 * time. Adding a request starts it only when the device is idle, and finishing or removing the
 * pending request starts the head of the queue. onSetup registers notifications once and refreshes
 * MTU and service version. clear and cancelAll drop the pending request and reset every channel.
 */
package com.mibetro.ble.core;

import androidx.annotation.CallSuper;
import androidx.annotation.GuardedBy;

import com.xiaomi.miot.ble.channel.IChannelReceiver;
import com.xiaomi.miot.ble.channel.IChannelSender;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.ServiceVersion;
import com.xiaomi.miot.core.bluetooth.ble.channel.FullDuplexChannel;
import com.xiaomi.miot.core.bluetooth.ble.channel.HalfDuplexChannel;

import java.util.List;
import java.util.UUID;

/**
 * 低功耗蓝牙设备基类
 */
public abstract class BleDevice2 extends BleRequestQueue {

    /**
     * Guards changes to pendingRequest, so the add, finish and remove callbacks decide whether to
     * start the next request against one consistent value.
     */
    private final Object lock = new Object();
    /**
     * Set by onSetup after the first registration and cleared by clear, so repeated onSetup calls
     * do not register again until clear has run.
     */
    private boolean notificationsRegistered = false;

    /**
     * The request currently handed to a channel, or null when idle; addRequest sends at once only
     * while this is null.
     */
    @GuardedBy("mPendingLock")
    private volatile BleRequest pendingRequest;

    /**
     * Each channel stays null when the subclass returns null for its UUID (either UUID for
     * full-duplex channels), so every use below checks for null first.
     */
    private FullDuplexChannel commandChannel;
    private FullDuplexChannel statusChannel;
    private FullDuplexChannel dataChannel;
    private FullDuplexChannel eventChannel;
    private HalfDuplexChannel writeChannel;
    private HalfDuplexChannel readChannel;
    private HalfDuplexChannel notifyChannel;


    public BleDevice2(String address) {
        this(null, address);
    }

    /**
     * Runs subclass UUID and flag getters inside the constructor, before any subclass field
     * initialisers have run, so overrides must not depend on subclass instance state. A non-null
     * getServiceVersion replaces the inherited mServiceVersion before it is pushed to all
     * channels.
     */
    public BleDevice2(String name, String address) {
        super(name, address);

        if (getServiceVersion() != null) {
            mServiceVersion = getServiceVersion();
        }

        // 全双工通道
        if (getCommandWriteUuid() != null && getCommandReadUuid() != null) {
            // Each receiver tags incoming data with a type number before dispatchResponse: command
            // 0, status 1, data 2 or 3, event 3, notify 6.
            commandChannel = new FullDuplexChannel(address, true, false, getServiceUuid(),
                    getCommandReadUuid(), getCommandWriteUuid(), new IChannelReceiver() {

                @Override
                public void onReceive(byte[] data, int flags) {
                    dispatchResponse(0, data);
                }
            });
        }
        if (getStatusWriteUuid() != null && getStatusReadUuid() != null) {
            statusChannel = new FullDuplexChannel(address, true, false, getServiceUuid(),
                    getStatusReadUuid(), getStatusWriteUuid(), new IChannelReceiver() {

                @Override
                public void onReceive(byte[] data, int flags) {
                    dispatchResponse(1, data);
                }
            });
        }
        if (getDataWriteUuid() != null && getDataReadUuid() != null) {
            dataChannel = new FullDuplexChannel(address, true, useEncryption(), getServiceUuid(),
                    getDataReadUuid(), getDataWriteUuid(), new IChannelReceiver() {

                @Override
                public void onReceive(byte[] data, int flags) {
                    // With encryption on, data arriving with flags 2 is reported as type 3, the
                    // same number the event channel uses. Flags 1 or 0 give type 2, and without
                    // encryption the result is always 2.
                    dispatchResponse(useEncryption() && flags == 2 ? 3 : 2, data);
                }
            });
        }
        if (getEventWriteUuid() != null && getEventReadUuid() != null) {
            eventChannel = new FullDuplexChannel(address, false, useEncryption(), getServiceUuid(),
                    getEventWriteUuid(), getEventReadUuid(), new IChannelReceiver() {

                @Override
                public void onReceive(byte[] data, int flags) {
                    dispatchResponse(3, data);
                }
            });
        }
        // 半双工通道
        if (getWriteUuid() != null) {
            // The write and read channels get no receiver, so among the half-duplex channels only
            // notify feeds responses.
            writeChannel = new HalfDuplexChannel(address, true, useEncryption(), getServiceUuid(),
                    getWriteUuid(), null);
        }
        if (getReadUuid() != null) {
            readChannel = new HalfDuplexChannel(address, false, useEncryption(), getServiceUuid(),
                    getReadUuid(), null);
        }
        if (getNotifyUuid() != null) {
            notifyChannel = new HalfDuplexChannel(address, false, useEncryption(), getServiceUuid(),
                    getNotifyUuid(), new IChannelReceiver() {

                @Override
                public void onReceive(byte[] data, int flags) {
                    dispatchResponse(6, data);
                }
            });
        }
        // onInit runs after all channels exist; the service version and MTU are then applied to
        // the channels just created.
        onInit(address);
        applyServiceVersion(mServiceVersion);
        updateMtu();
    }

    public boolean useEncryption() {
        return false;
    }

    public ServiceVersion getServiceVersion() {
        return null;
    }

    protected void onInit(String address) {}

    protected abstract UUID getServiceUuid();

    protected abstract UUID getCommandReadUuid();

    protected abstract UUID getCommandWriteUuid();

    protected abstract UUID getDataReadUuid();

    protected abstract UUID getDataWriteUuid();

    protected abstract UUID getEventReadUuid();

    protected abstract UUID getEventWriteUuid();

    protected abstract UUID getStatusReadUuid();

    protected abstract UUID getStatusWriteUuid();

    protected abstract UUID getWriteUuid();

    protected UUID getReadUuid() {
        return null;
    }

    protected UUID getNotifyUuid() {
        return null;
    }

    /**
     * 是否支持 MTU 更新
     */
    protected abstract boolean supportsMtuUpdate();

    /**
     * Uses the MTU that the shared BluetoothManager reports for this address. The call is skipped
     * entirely when the subclass reports no MTU support.
     */
    private void updateMtu() {
        if (supportsMtuUpdate()) {
            applyMtu(BluetoothManager.get().getMtu(getDeviceAddress()));
        }
    }

    public String getDeviceAddress() {
        return getDeviceId();
    }

    /**
     * 根据 {@link BleRequest} 数据类型获取对应的 {@link IChannelSender}
     */
    @CallSuper
    protected IChannelSender getSender(BleRequest request) {

        // Maps request type to channel: 0 command, 1 status, 2 data, 3 data when encrypted or
        // event otherwise, 4 write, 5 read. Any other type, or a type whose channel was not
        // created, yields null, and scheduleTimeout turns that into complete(2).
        if (request.getType() == 0) {
            return commandChannel;
        } else if (request.getType() == 1) {
            return statusChannel;
        } else if (request.getType() == 2) {
            return dataChannel;
        } else if (request.getType() == 3) {
            return useEncryption() ? dataChannel : eventChannel;
        } else if (request.getType() == 4) {
            return writeChannel;
        } else if (request.getType() == 5) {
            return readChannel;
        }
        return null;
    }

    @CallSuper
    protected void registerNotifications() {
        // Every created channel registers, the half-duplex ones included; unregisterNotifications
        // walks the same seven channels.
        if (commandChannel != null) {
            commandChannel.registerNotificationResponse();
        }
        if (statusChannel != null) {
            statusChannel.registerNotificationResponse();
        }
        if (dataChannel != null) {
            dataChannel.registerNotificationResponse();
        }
        if (eventChannel != null) {
            eventChannel.registerNotificationResponse();
        }
        if (writeChannel != null) {
            writeChannel.registerNotificationResponse();
        }
        if (readChannel != null) {
            readChannel.registerNotificationResponse();
        }
        if (notifyChannel != null) {
            notifyChannel.registerNotificationResponse();
        }
    }

    @CallSuper
    protected void unregisterNotifications() {
        if (commandChannel != null) {
            commandChannel.unregisterNotificationResponse();
        }
        if (statusChannel != null) {
            statusChannel.unregisterNotificationResponse();
        }
        if (dataChannel != null) {
            dataChannel.unregisterNotificationResponse();
        }
        if (eventChannel != null) {
            eventChannel.unregisterNotificationResponse();
        }
        if (writeChannel != null) {
            writeChannel.unregisterNotificationResponse();
        }
        if (readChannel != null) {
            readChannel.unregisterNotificationResponse();
        }
        if (notifyChannel != null) {
            notifyChannel.unregisterNotificationResponse();
        }
    }

    /**
     * AES 加密
     */
    public void enableAesEncryption(String key) {
        // Only the data and write channels receive the key; the other channels are not touched
        // here.
        if (dataChannel != null) {
            dataChannel.setUseAesEncrypt(true, key);
        }
        if (writeChannel != null) {
            writeChannel.setUseAesEncrypt(true, key);
        }
    }

    @CallSuper
    protected void applyMtu(int mtu) {
        if (commandChannel != null) {
            commandChannel.setMtu(mtu);
        }
        if (statusChannel != null) {
            statusChannel.setMtu(mtu);
        }
        if (dataChannel != null) {
            dataChannel.setMtu(mtu);
        }
        if (eventChannel != null) {
            eventChannel.setMtu(mtu);
        }
        if (writeChannel != null) {
            writeChannel.setMtu(mtu);
        }
        if (readChannel != null) {
            readChannel.setMtu(mtu);
        }
    }

    @Override
    final void removeRequest(BleRequest request) {
        // The superclass removes first, so advanceQueue sees the queue without this request.
        // Removing a request that is only waiting does not restart sending.
        super.removeRequest(request);
        synchronized (lock) {
            if (pendingRequest == request) {
                advanceQueue();
            }
        }
    }

    @Override
    void addRequest(BleRequest request) {
        // When idle, the new request is sent at once; otherwise it waits until the pending one
        // finishes or is removed.
        super.addRequest(request);
        synchronized (lock) {
            if (pendingRequest == null) {
                scheduleTimeout(request);
            }
        }
    }

    // 通知每一个请求完结
    @Override
    final void finishRequest(BleRequest request, boolean skipNotify) {
        super.finishRequest(request, skipNotify);
        synchronized (lock) {
            // Only finishing the pending request moves the queue forward; finishing any other
            // request leaves the current send running.
            if (pendingRequest == request) {
                advanceQueue();
            }
        }
    }

    @Override
    void removeRequests(List<BleRequest> requests) {
        super.removeRequests(requests);
        synchronized (lock) {
            // Advances only if the removed batch included the pending request.
            if (requests.contains(pendingRequest)) {
                advanceQueue();
            }
        }
    }

    /**
     * Maps a channel send result to a completion code: 0 on a non-repeatable request completes
     * with 0, -1 with 2, and -2 with 1. A cancelled request, a repeatable request reporting 0, or
     * any other result leaves the request uncompleted, so it stays pending.
     */
    private static void applyResult(final BleRequest request, int result) {
        if (request.isCancelled()) {
            return;
        }
        if (result == 0 && !request.isRepeatable()) {
            request.complete(0);
        } else if (result == -1) {
            request.complete(2);
        } else if (result == -2) {
            request.complete(1);
        }
    }

    // 进行下一个请求
    private void advanceQueue() {
        // Starts the head of the queue as it stands after the superclass update, or marks the
        // device idle when the queue is empty.
        BleRequest next = getFirstRequest();
        if (next != null) {
            scheduleTimeout(next);
        } else {
            pendingRequest = null;
        }
    }

    /**
     *  每一个请求的执行
     */
    @Override
    void scheduleTimeout(final BleRequest request) {
        super.scheduleTimeout(request);

        // Recorded before the send so a completion arriving during or after send can be matched
        // against it in finishRequest and removeRequest.
        pendingRequest = request;
        IChannelSender sender = getSender(request);
        if (sender != null) {
            // Flags apply only with encryption: type 3 sends with 2, types 2 and 4 with 1, all
            // others with 0. Without encryption every send uses 0.
            int flags = 0;
            if (useEncryption()) {
                if (request.getType() == 3) {
                    flags = 2;
                } else if (request.getType() == 2 || request.getType() == 4) {
                    flags = 1;
                }
            }
            sender.send(getPayload(request), flags, result -> applyResult(request, result));
        } else {
            // With no channel for this type, the request completes with 2 at once, the same code a
            // -1 send result gives.
            request.complete(2);
        }
    }

    @Override
    @CallSuper
    public void onSetup() {
        // Registration happens once until clear resets the flag. MTU and service version are
        // refreshed on every call, and a null version from BluetoothManager leaves the current one
        // in place.
        if (!notificationsRegistered) {
            registerNotifications();
            notificationsRegistered = true;
        }
        updateMtu();

        ServiceVersion version = BluetoothManager.get().getServiceVersion(getDeviceAddress());
        if (version != null) {
            mServiceVersion = version;
            applyServiceVersion(version);
        }
    }

    @Override
    public void clear() {
        super.clear();
        synchronized (lock) {
            // Drops the pending request without advancing, then unregisters notifications and
            // resets every channel.
            pendingRequest = null;
        }
        if (notificationsRegistered) {
            unregisterNotifications();
            notificationsRegistered = false;
        }
        resetChannels();
    }

    @Override
    @CallSuper
    public void cancelAll() {
        super.cancelAll();
        synchronized (lock) {
            // Unlike clear, keeps notifications registered and only resets channel state.
            pendingRequest = null;
        }
        resetChannels();
    }

    @CallSuper
    private void applyServiceVersion(ServiceVersion version) {
        // Pushes the same version object to every created channel; called from the constructor and
        // from onSetup.
        if (commandChannel != null) {
            commandChannel.setServiceVersion(version);
        }
        if (statusChannel != null) {
            statusChannel.setServiceVersion(version);
        }
        if (dataChannel != null) {
            dataChannel.setServiceVersion(version);
        }
        if (eventChannel != null) {
            eventChannel.setServiceVersion(version);
        }
        if (writeChannel != null) {
            writeChannel.setServiceVersion(version);
        }
        if (readChannel != null) {
            readChannel.setServiceVersion(version);
        }
        if (notifyChannel != null) {
            notifyChannel.setServiceVersion(version);
        }
    }

    private void resetChannels() {
        // Resets each created channel; used by clear and cancelAll after the pending request is
        // dropped.
        if (commandChannel != null) {
            commandChannel.reset();
        }
        if (statusChannel != null) {
            statusChannel.reset();
        }
        if (dataChannel != null) {
            dataChannel.reset();
        }
        if (eventChannel != null) {
            eventChannel.reset();
        }
        if (writeChannel != null) {
            writeChannel.reset();
        }
        if (readChannel != null) {
            readChannel.reset();
        }
        if (notifyChannel != null) {
            notifyChannel.reset();
        }
    }
}
