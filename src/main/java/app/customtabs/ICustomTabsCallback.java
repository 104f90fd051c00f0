/*
 * Receives Custom Tabs callback calls over Binder. The Stub is registered under the descriptor
 * string, and onTransact unpacks each incoming transaction and forwards it to one of the six
 * abstract callback methods that a subclass implements. Each transaction code from 2 to 7 maps to
 * one method. Arguments are read from the Parcel in the order the sender wrote them, and each
 * nullable object is preceded by an int flag that says whether it follows. After the call the
 * reply gets a no-exception header, and only requestCallbackResult also writes a return value.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ICustomTabsCallback extends IInterface {
    void notifyNavigationEvent(int navigationEvent, Bundle bundle);

    void notifyRelationshipResult(int relation, Uri uri, boolean result, Bundle bundle);

    void notifyReady(Bundle bundle);

    Bundle requestCallbackResult(String name, Bundle bundle);

    void sendNamedCallback(String name, Bundle bundle);

    void sendNamedEvent(String name, Bundle bundle);

    public static abstract class Stub extends Binder implements ICustomTabsCallback {
        public Stub() {
            // attachInterface ties the descriptor to this object, so queryLocalInterface with the
            // same descriptor returns this object itself.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            // Shared by every case and left null when the sender's presence flag is 0, so the
            // callback then receives a null Bundle.
            Bundle bundle = null;
            // INTERFACE_TRANSACTION is the interface descriptor transaction
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case 2:
                        // enforceInterface throws a SecurityException if the token at the head of
                        // data is not this descriptor, before any argument is read.
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        int event = data.readInt();
                        // Presence flag: any nonzero int means a Bundle was written next, and 0
                        // means null and nothing follows.
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        notifyNavigationEvent(event, bundle);
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String callbackName = data.readString();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        sendNamedCallback(callbackName, bundle);
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        notifyReady(bundle);
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String eventName = data.readString();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        sendNamedEvent(eventName, bundle);
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        int relation = data.readInt();
                        // The Uri and the Bundle each carry their own flag, with the boolean int
                        // between them, so reading these fields out of order would misalign every
                        // later one.
                        Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                        if (data.readInt() != 0) {
                            // The boolean travels as an int, where any nonzero value means true.
                            result = true;
                        } else {
                            result = false;
                        }
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        notifyRelationshipResult(relation, uri, result, bundle);
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                        String requestName = data.readString();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        Bundle resultBundle = requestCallbackResult(requestName, bundle);
                        // The exception header has to come before the result so that the caller's
                        // readException consumes it first.
                        reply.writeNoException();
                        if (resultBundle != null) {
                            // Same presence convention as the request: 1 followed by the Bundle,
                            // or a lone 0 for null.
                            reply.writeInt(1);
                            // The flag marks this Bundle as a return value.
                            resultBundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    default:
                        // Codes not listed above go to Binder's default handling, which returns
                        // false for codes it does not know.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Answers the interface query with the descriptor string, and no token is checked
                // first.
                reply.writeString("android.support.customtabs.ICustomTabsCallback");
                return true;
            }
        }
    }
}
