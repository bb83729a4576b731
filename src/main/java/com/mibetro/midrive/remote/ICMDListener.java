/*
 * Defines a listener with three callbacks (success, failure and an integer progress) that another
 * process can call through Android Binder. The nested stub is the receiving side: it registers
 * under a descriptor string, and onTransact maps each incoming transaction code back to the
 * matching method. asInterface gives callers either the local object itself or a proxy that packs
 * each call into a Parcel and sends it through transact. A single process-wide fallback, set
 * through setDefaultImpl, takes a proxied call when the remote side does not handle the code, and
 * the default class supplies empty methods.
 */
package com.mibetro.midrive.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICMDListener extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure() throws RemoteException;

    void onProgress(int progress) throws RemoteException;

    /**
     * Receiving side: a subclass implements the three callbacks, and once passed as a binder,
     * another process can call them.
     */
    abstract class ICMDListenerStub extends Binder implements ICMDListener {
        /**
         * The proxy writes this token before every call and enforceInterface checks it on receipt,
         * so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.mibetro.midrive.remote.ICMDListener";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method; proxy and stub must
         * agree on them, so renumbering breaks callers that use the old numbers.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public ICMDListenerStub() {
            // Registers this object under the descriptor so queryLocalInterface returns it
            // directly, and callers in the same process skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder in this process returns the stub itself; any other
         * binder is wrapped in a new proxy, so calls through the result cross processes.
         */
        public static ICMDListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
                return (iIn != null && iIn instanceof ICMDListener) ? ((ICMDListener) iIn) : new ICMDListenerStub.ICMDListenerProxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads arguments in the order the proxy wrote them, calls the
         * method and writes an empty no-exception reply. Returning true marks the code as handled;
         * unknown codes fall through to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case TRANSACTION_onSuccess:
                    data.enforceInterface(descriptor);
                    onSuccess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface(descriptor);
                    onFailure();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(descriptor);
                    // Reads the single int the proxy wrote after the token; any other read order
                    // would misread the parcel.
                    onProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query without a token check, so a caller can learn which
                // interface this binder serves.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class ICMDListenerProxy implements ICMDListener {
            private IBinder mRemote;
            /**
             * Fallback shared by every proxy of this interface, read through getDefaultImpl and
             * set once through setDefaultImpl.
             */
            public static ICMDListener sDefaultImpl;

            ICMDListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                // Both parcels come from the system pool and go back in the finally block on every
                // path, including the early return and a thrown exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(ICMDListenerStub.DESCRIPTOR);
                    // Flags 0 make the call wait for the reply. transact returns false when the
                    // remote side did not handle the code; only then, and only if a fallback is
                    // set, the call runs on the fallback locally instead.
                    if (!mRemote.transact(ICMDListenerStub.TRANSACTION_onSuccess, data, reply, 0) && ICMDListenerStub.getDefaultImpl() != null) {
                        ICMDListenerStub.getDefaultImpl().onSuccess();
                        return;
                    }

                    // Rethrows here an exception the remote side wrote into the reply; a normal
                    // reply passes silently.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(ICMDListenerStub.DESCRIPTOR);
                    if (!mRemote.transact(ICMDListenerStub.TRANSACTION_onFailure, data, reply, 0) && ICMDListenerStub.getDefaultImpl() != null) {
                        ICMDListenerStub.getDefaultImpl().onFailure();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ICMDListenerStub.DESCRIPTOR);
                    // The int goes right after the token, matching the single readInt in
                    // onTransact.
                    data.writeInt(progress);
                    if (!this.mRemote.transact(ICMDListenerStub.TRANSACTION_onProgress, data, reply, 0) && ICMDListenerStub.getDefaultImpl() != null) {
                        ICMDListenerStub.getDefaultImpl().onProgress(progress);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return ICMDListenerStub.DESCRIPTOR;
            }

            /**
             * Returns the wrapped remote binder, so passing this listener on to another call
             * forwards the original binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }
        }

        public static ICMDListener getDefaultImpl() {
            return ICMDListener.ICMDListenerStub.ICMDListenerProxy.sDefaultImpl;
        }

        /**
         * Throws once a fallback is set, even for a null argument. With no fallback set, null
         * returns false and leaves it unset. For example, a first call with an object returns true
         * and a second call throws IllegalStateException.
         */
        public static boolean setDefaultImpl(ICMDListener impl) {
            if (ICMDListener.ICMDListenerStub.ICMDListenerProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else {
                if (impl != null) {
                    ICMDListener.ICMDListenerStub.ICMDListenerProxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Every callback does nothing and asBinder returns null, so a proxy sending this object writes
     * a null binder.
     */
    class ICMDListenerDefault implements ICMDListener {
        public void onSuccess() throws RemoteException {
        }

        public void onFailure() throws RemoteException {
        }

        public void onProgress(int progress) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
