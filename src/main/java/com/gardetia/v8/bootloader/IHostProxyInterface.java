/*
 * Defines the Binder interface a client uses to reach the host: it can register or unregister an
 * IHostProxyCallback, and it can send a JSON command that returns an int status. Stub is the
 * receiving side: onTransact checks the interface token, decodes the argument in the order Proxy
 * wrote it, calls the matching abstract method, and writes back "no exception", followed by the
 * int for sendCommand. Proxy is the calling side that asInterface returns for a binder in another
 * process. The three transaction codes and DESCRIPTOR must stay identical on both ends.
 */
package com.gardetia.v8.bootloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHostProxyInterface extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IHostProxyInterface {
        private static final String DESCRIPTOR = "com.gardetia.v8.bootloader.IHostProxyInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets same-process callers get this object back from
            // asInterface without a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.gardetia.v8.bootloader.IHostProxyInterface interface, generating a proxy if
         * needed.
         */
        public static IHostProxyInterface asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is returned as is; otherwise calls go through Proxy, so each method
            // becomes a blocking transaction.
            if (((iin != null) && (iin instanceof IHostProxyInterface))) {
                return ((IHostProxyInterface) iin);
            }
            return new Stub.Proxy(obj);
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
                // Answers the framework's descriptor query with DESCRIPTOR.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                IHostProxyCallback _arg0;
                // The callback arrives as a raw binder and is turned back into an
                // IHostProxyCallback; a null binder written by Proxy comes out as null here.
                _arg0 = IHostProxyCallback.Stub.asInterface(data.readStrongBinder());
                this.registerCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                IHostProxyCallback _arg0;
                _arg0 = IHostProxyCallback.Stub.asInterface(data.readStrongBinder());
                this.unregisterCallback(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_sendCommand: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                // The status is written only after writeNoException, matching Proxy, which calls
                // readException before readInt.
                int result = this.sendCommand(_arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHostProxyInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerCallback(IHostProxyCallback callback) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing here, leaving
                    // the receiver to handle null.
                    _data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IHostProxyCallback callback) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int sendCommand(String jsonCommand) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jsonCommand);
                    mRemote.transact(Stub.TRANSACTION_sendCommand, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, so a remote exception is rethrown before any
                    // int is read.
                    _result = _reply.readInt();
                } finally {
                    // Both pooled parcels are returned in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; renumbering breaks
         * compatibility with a peer built against the old values.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendCommand = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public void registerCallback(IHostProxyCallback callback) throws RemoteException;

    public void unregisterCallback(IHostProxyCallback callback) throws RemoteException;

    /**
     * When called through Proxy, the result is the int the remote side wrote after its call
     * returned.
     */
    public int sendCommand(String jsonCommand) throws RemoteException;
}
