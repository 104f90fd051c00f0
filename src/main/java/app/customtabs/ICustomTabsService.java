/*
 * Client side of the Custom Tabs service over Binder. asInterface turns an IBinder into an
 * ICustomTabsService: it returns the local object when the binder lives in this process and
 * implements the interface, and otherwise wraps the binder in a Proxy. Each Proxy method writes
 * the descriptor token and its arguments into pooled Parcels and calls transact with a fixed code
 * (2, 3 or 10). It then reads the exception header and an int result, where nonzero means true. If
 * transact returns false and sDefaultImpl is set, the call is handed to that object instead, and
 * both Parcels are recycled in finally blocks on every path.
 */
package app.customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsService extends IInterface {
    boolean registerCallback(ICustomTabsCallback iCustomTabsCallback) throws RemoteException;

    boolean registerCallbackWithData(ICustomTabsCallback iCustomTabsCallback, Bundle bundle) throws RemoteException;

    boolean sendKeepAlive(long value) throws RemoteException;

    public static abstract class Stub extends Binder implements ICustomTabsService {
        public static ICustomTabsService asInterface(IBinder binder) {
            // A null binder yields null rather than a Proxy.
            if (binder == null) {
                return null;
            }
            // Returns the object attached under this descriptor when the binder belongs to this
            // process, and null for a remote binder.
            IInterface queryLocalInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // The instanceof test also sends a local object of some other type to a Proxy instead
            // of failing the cast below.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICustomTabsService)) {
                return new Proxy(binder);
            }
            return (ICustomTabsService) queryLocalInterface;
        }

        private static class Proxy implements ICustomTabsService {
            /**
             * Fallback consulted by each Proxy method only when transact returns false;
             * getDefaultImpl reads it.
             */
            public static ICustomTabsService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // app.customtabs.ICustomTabsService
            public boolean sendKeepAlive(long value) throws RemoteException {
                boolean result;
                // Both Parcels come from the system pool, and the finally block returns them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first because the receiving side checks it before
                    // it reads the long.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(value);
                    // transact returns false when the remote did not handle the code. The call is
                    // redirected only then and only if a default implementation is set; otherwise
                    // the reply is parsed as usual.
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().sendKeepAlive(value);
                    }
                    // readException rethrows any exception the remote wrote into the reply, so the
                    // result int is read only after a successful call.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.customtabs.ICustomTabsService
            public boolean registerCallback(ICustomTabsCallback iCustomTabsCallback) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder. A non-null one is sent as its
                    // Binder, so the service can call back into it through the ICustomTabsCallback
                    // Stub.
                    IBinder iBinder = null;
                    if (iCustomTabsCallback != null) {
                        iBinder = iCustomTabsCallback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerCallback(iCustomTabsCallback);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.customtabs.ICustomTabsService
            public boolean registerCallbackWithData(ICustomTabsCallback iCustomTabsCallback, Bundle bundle) throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    IBinder iBinder = null;
                    if (iCustomTabsCallback != null) {
                        iBinder = iCustomTabsCallback.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    // Presence flag followed by the Bundle, the same int-flag convention that the
                    // callback Stub reads on its side.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Uses code 10, unlike the 2 and 3 of the other two calls, so the remote side
                    // must map 10 to this method.
                    if (!this.mRemote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerCallbackWithData(iCustomTabsCallback, bundle);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static ICustomTabsService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
