/*
 * Carries two requests to a service in another process over Binder: execute, with a parcelable
 * command parameter and an ICMDListener, and getVideoInfo, with a path string and an
 * IVideoInfoCallback. The proxy writes the token, the arguments and the callback's binder into a
 * Parcel; the stub's onTransact reads them back in the same order, turns each callback binder into
 * an interface through that callback's own asInterface, and calls the implementation. Both methods
 * return void and the reply carries only exception status, so anything else reaches the caller
 * only through the callbacks. The one-time fallback and the empty default class follow the
 * listener's rules.
 */
package com.mibetro.midrive.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFFmpeg extends IInterface {
    void execute(FFmpegCMDParam param, ICMDListener callback) throws RemoteException;

    void getVideoInfo(String path, IVideoInfoCallback callback) throws RemoteException;

    /**
     * Receiving side: a subclass supplies execute and getVideoInfo, and onTransact dispatches to
     * them.
     */
    abstract class IFFmpegStub extends Binder implements IFFmpeg {
        private static final String DESCRIPTOR = "com.mibetro.midrive.remote.IFFmpeg";
        /**
         * Proxy and stub must share these numbers; getVideoInfo is always one above execute.
         */
        static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getVideoInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public IFFmpegStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder from this process gives the stub itself, and any
         * other binder gets a new proxy.
         */
        public static IFFmpeg asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                return (iIn != null && iIn instanceof IFFmpeg) ? ((IFFmpeg) iIn) : new IFFmpegStub.IFFmpegProxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case TRANSACTION_execute:
                    data.enforceInterface(descriptor);
                    FFmpegCMDParam _arg0;
                    // A leading int tells whether a parameter follows: nonzero means the class's
                    // CREATOR rebuilds it from the next bytes, while zero means the caller passed
                    // null and nothing follows.
                    if (data.readInt() != 0) {
                        _arg0 = FFmpegCMDParam.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    // A null binder gives a null listener, and a binder from the calling process
                    // gives a listener proxy, so the implementation's callbacks travel back to the
                    // caller as transactions.
                    ICMDListener _arg1 = ICMDListener.ICMDListenerStub.asInterface(data.readStrongBinder());
                    this.execute(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getVideoInfo:
                    data.enforceInterface(descriptor);
                    // Reads the string then the binder, the order the proxy's getVideoInfo writes
                    // them.
                    String path = data.readString();
                    IVideoInfoCallback callback = IVideoInfoCallback.VideoInfoCallbackStub.asInterface(data.readStrongBinder());
                    this.getVideoInfo(path, callback);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class IFFmpegProxy implements IFFmpeg {
            private IBinder mRemote;
            public static IFFmpeg sDefaultImpl;

            IFFmpegProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void execute(FFmpegCMDParam param, ICMDListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IFFmpegStub.DESCRIPTOR);
                    // Writes 1 and then the object, or 0 alone for null, matching the flag that
                    // onTransact reads.
                    if (param != null) {
                        data.writeInt(1);
                        param.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Sends the listener's binder rather than the object: a local stub passes
                    // itself, and a listener proxy passes the binder it wraps.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Waits for the reply. Only if the remote side did not handle the code and a
                    // fallback is set does the call go to the fallback, with the same objects and
                    // no marshalling.
                    if (!mRemote.transact(IFFmpegStub.TRANSACTION_execute, data, reply, 0) && IFFmpegStub.getDefaultImpl() != null) {
                        IFFmpegStub.getDefaultImpl().execute(param, callback );
                        return;
                    }
                    // Rethrows an exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getVideoInfo(String path, IVideoInfoCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(IFFmpegStub.DESCRIPTOR);
                    data.writeString(path);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!mRemote.transact(IFFmpegStub.TRANSACTION_getVideoInfo, data, reply, 0) && IFFmpegStub.getDefaultImpl() != null) {
                        IFFmpegStub.getDefaultImpl().getVideoInfo(path, callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IFFmpegStub.DESCRIPTOR;
            }

            public IBinder asBinder() {
                // Returns the remote binder, not this proxy.
                return this.mRemote;
            }
        }

        public static IFFmpeg getDefaultImpl() {
            return IFFmpegStub.IFFmpegProxy.sDefaultImpl;
        }

        /**
         * A second call throws even for null; a null first call returns false and sets nothing.
         */
        public static boolean setDefaultImpl(IFFmpeg impl) {
            if (IFFmpegStub.IFFmpegProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else {
                if (impl != null) {
                    IFFmpegStub.IFFmpegProxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Empty implementation whose asBinder returns null.
     */
    class IFFmpegDefault implements IFFmpeg {
        public void execute(FFmpegCMDParam param, ICMDListener callback) throws RemoteException {
        }

        public void getVideoInfo(String path, IVideoInfoCallback callback) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
