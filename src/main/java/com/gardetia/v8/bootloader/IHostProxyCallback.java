/*
 * Defines a one-method Binder interface through which one process hands a JSON result string to
 * another. The receiving side subclasses Stub: its onTransact unpacks an incoming call and invokes
 * onCommandReply. A caller holding a remote binder gets a Proxy from asInterface, and the Proxy
 * packs the string into a parcel and sends it with the matching transaction code. Both ends must
 * agree on DESCRIPTOR and TRANSACTION_onCommandReply.
 */
package com.gardetia.v8.bootloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostProxyCallback extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends Binder implements IHostProxyCallback {
        private static final java.lang.String DESCRIPTOR = "com.gardetia.v8.bootloader.IHostProxyCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching the descriptor lets queryLocalInterface return this object within the same
            // process, so asInterface skips the proxy there.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHostProxyCallback asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process is used directly, any other binder is wrapped in a
            // Proxy, and a null binder yields null.
            if (((iin != null) && (iin instanceof IHostProxyCallback))) {
                return ((IHostProxyCallback) iin);
            }
            return new IHostProxyCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onCommandReply: {
                // Throws SecurityException unless the caller first wrote the same interface token,
                // which Proxy does in onCommandReply.
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                this.onCommandReply(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHostProxyCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onCommandReply(java.lang.String jsonResult) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jsonResult);
                    // Flags 0 make this a synchronous call that blocks until the remote onTransact
                    // returns; readException then rethrows any exception the remote side wrote.
                    mRemote.transact(Stub.TRANSACTION_onCommandReply, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION; this value must match between the caller's build
         * and the receiver's build.
         */
        static final int TRANSACTION_onCommandReply = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onCommandReply(String jsonResult) throws RemoteException;
}
