/*
 * Delivers one video-information object to a caller in another process over Binder, as the
 * callback that getVideoInfo takes. The proxy writes a presence flag and, when the object is
 * non-null, the object's parcelled form; the stub rebuilds it with its CREATOR, passing null when
 * the flag is zero, and calls onVideoInfo. asInterface picks between the local object and a proxy,
 * while a one-time fallback and an empty default class follow the same rules as the other
 * interfaces here.
 */
package com.mibetro.midrive.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVideoInfoCallback extends IInterface {
    void onVideoInfo(FFmpegVideoInfo info) throws RemoteException;

    abstract class VideoInfoCallbackStub extends Binder implements IVideoInfoCallback {
        /**
         * The proxy writes this token and enforceInterface checks it, so both processes must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.mibetro.midrive.remote.VideoInfoCallback";
        /**
         * The only method code; proxy and stub must agree on it.
         */
        static final int TRANSACTION_onVideoInfo = IBinder.FIRST_CALL_TRANSACTION;

        public VideoInfoCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a local binder gives the stub itself, and any other binder is wrapped
         * in a new proxy.
         */
        public static IVideoInfoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                return (iIn != null && iIn instanceof IVideoInfoCallback) ? ((IVideoInfoCallback) iIn) : new VideoInfoCallbackStub.VideoInfoCallbackProxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Unknown codes fall through to Binder's own handling; the descriptor query skips the
         * token check.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case TRANSACTION_onVideoInfo:
                    data.enforceInterface(descriptor);
                    FFmpegVideoInfo _arg0;
                    // Nonzero flag: the object's CREATOR reads it from the following bytes. Zero:
                    // the sender passed null, so onVideoInfo receives null.
                    if (data.readInt() != 0) {
                        _arg0 = FFmpegVideoInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.onVideoInfo(_arg0);
                    // The reply holds only the no-exception marker, because onVideoInfo returns
                    // nothing.
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class VideoInfoCallbackProxy implements IVideoInfoCallback {
            private IBinder mRemote;
            public static IVideoInfoCallback sDefaultImpl;

            VideoInfoCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void onVideoInfo(FFmpegVideoInfo info) throws RemoteException {
                // Both parcels are recycled in finally, on the early fallback return as well.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(VideoInfoCallbackStub.DESCRIPTOR);
                    // Writes 1 plus the object, or 0 alone, matching the flag read in onTransact.
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // A synchronous call; the fallback runs only when the remote side did not
                    // handle the code and one is set.
                    if (!this.mRemote.transact(VideoInfoCallbackStub.TRANSACTION_onVideoInfo, data, reply, 0) && VideoInfoCallbackStub.getDefaultImpl() != null) {
                        VideoInfoCallbackStub.getDefaultImpl().onVideoInfo(info);
                        return;
                    }

                    // Rethrows an exception the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public String getInterfaceDescriptor() {
                return VideoInfoCallbackStub.DESCRIPTOR;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }

        public static IVideoInfoCallback getDefaultImpl() {
            return VideoInfoCallbackStub.VideoInfoCallbackProxy.sDefaultImpl;
        }

        /**
         * A second call throws even for null; a null first call returns false and leaves the
         * fallback unset.
         */
        public static boolean setDefaultImpl(IVideoInfoCallback impl) {
            if (VideoInfoCallbackStub.VideoInfoCallbackProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else {
                if (impl != null) {
                    VideoInfoCallbackStub.VideoInfoCallbackProxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Ignores the info it receives, and its null asBinder means a proxy sending it writes a null
     * binder.
     */
    class VideoInfoCallbackDefault implements IVideoInfoCallback {
        public void onVideoInfo(FFmpegVideoInfo info) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
