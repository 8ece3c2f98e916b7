/*
 * Obtains the device advertising identifier by binding to the Google Play services identifier
 * service and calling it over raw Binder transactions, with no client library. The constructor
 * does all the work synchronously: it binds, blocks until the connection hands over the binder,
 * makes two calls through a proxy and unbinds. When no identifier comes back, it falls back to one
 * saved in WudiPre or generates and saves a new one, so getAdvertisingTrackingId returns a
 * non-empty string after construction.
 */
package com.zenrovik.ads.internal.core;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.cache.WudiPre;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(9)
public class GoogleAdvertisingId implements AdvertisingId {

    public static final String TAG = "GoogleAdvertisingId";

    public static final String ADVERTISING_ID_SERVICE_NAME = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public String advertisingIdentifier = null;
    public boolean limitedAdvertisingTracking = false;

    /**
     * Blocks until the service connects; because getBinder waits on a queue filled by
     * onServiceConnected, which Android delivers on the main thread, this must not be called on
     * the main thread or it waits forever.
     */
    public GoogleAdvertisingId(Context context) {
        fetchAdvertisingId(context);
    }

    @Override
    public String getAdvertisingTrackingId() {
        return advertisingIdentifier;
    }

    @Override
    public boolean isLimitedAdTracking() {
        return limitedAdvertisingTracking;
    }

    private void fetchAdvertisingId(Context context) {
        GoogleAdvertisingServiceConnection connection = new GoogleAdvertisingServiceConnection();
        // Action and package pin the bind to the Play services identifier service; if that service
        // is absent bindService returns false and only the fallback below runs.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection,
                    Context.BIND_AUTO_CREATE);
            if (bound) {
                try {
                    // create returns null for a null binder, and the NullPointerException from
                    // getId is then caught here like any remote failure, leaving the identifier
                    // null for the fallback.
                    GoogleAdvertisingInfo info = GoogleAdvertisingInfo.GoogleAdvertisingInfoBinder
                            .create(connection.getBinder());
                    advertisingIdentifier = info.getId();
                    // Transaction code 2 sent with true; its result is stored unchanged as the
                    // limited-tracking flag.
                    limitedAdvertisingTracking = info.getEnabled(true);
                } catch (Throwable throwable) {
                    Log.printStackTrace(throwable);
                }
            }
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
        } finally {
            // Unbinds only when the bind succeeded, after both calls have returned or failed.
            if (bound) {
                context.unbindService(connection);
            }
            Log.d(TAG, "google advertising id = " + advertisingIdentifier);
            // Fallback order is the service value, then the saved one, then "wudi_" plus a random
            // UUID, which is saved so later instances reuse it; a service value is saved too,
            // replacing any earlier one.
            if (TextUtils.isEmpty(advertisingIdentifier)) {
                String localAdvertisingId = WudiPre.getAdvertisingId();
                if (TextUtils.isEmpty(localAdvertisingId)) {
                    advertisingIdentifier = "wudi_" + UUID.randomUUID().toString();
                    WudiPre.setString("advertising_id", advertisingIdentifier);
                } else {
                    advertisingIdentifier = localAdvertisingId;
                }
            } else {
                WudiPre.setString("advertising_id", advertisingIdentifier);
            }
        }
    }

    /**
     * Passes the binder from the connection callback to the blocked constructor through a queue.
     */
    private class GoogleAdvertisingServiceConnection implements ServiceConnection {

        public boolean _consumed = false;
        public final BlockingQueue<IBinder> _binderQueue = new LinkedBlockingQueue<IBinder>();

        /**
         * Single use: a second call throws IllegalStateException, and take() blocks with no
         * timeout until onServiceConnected has put a binder.
         */
        public IBinder getBinder() throws InterruptedException {
            if (_consumed) {
                throw new IllegalStateException();
            }
            _consumed = true;
            return _binderQueue.take();
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            try {
                _binderQueue.put(binder);
            } catch (InterruptedException e) {
                Log.printStackTrace(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

    }

    private interface GoogleAdvertisingInfo extends IInterface {
        public boolean getEnabled(boolean value) throws RemoteException;

        public String getId() throws RemoteException;

        /**
         * Stub side laid out like generated AIDL code; create is the only part this class calls,
         * returning a same-process implementation directly or wrapping a remote binder in the
         * proxy.
         */
        public abstract static class GoogleAdvertisingInfoBinder extends Binder implements
                GoogleAdvertisingInfo {

            public static GoogleAdvertisingInfo create(IBinder binder) {
                if (binder == null) {
                    return null;
                }
                IInterface local = binder.queryLocalInterface(ADVERTISING_ID_SERVICE_NAME);
                if (local instanceof GoogleAdvertisingInfo) {
                    return (GoogleAdvertisingInfo) local;
                }
                return new GoogleAdvertisingInfoImplementation(binder);
            }

            /**
             * Codes 1 and 2 match the proxy's getId and getEnabled: each checks the interface
             * token and writes a no-exception header before the result, and any other code goes to
             * Binder.
             */
            public boolean onTransact(int code, Parcel data, Parcel reply,
                    int flags) throws RemoteException {
                switch (code) {
                    default:
                        break;
                    case 1:
                        data.enforceInterface(ADVERTISING_ID_SERVICE_NAME);
                        String str = getId();
                        reply.writeNoException();
                        reply.writeString(str);
                        return true;
                    case 2:
                        data.enforceInterface(ADVERTISING_ID_SERVICE_NAME);
                        boolean bool = getEnabled(data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(bool ? 1 : 0);
                        return true;
                }
                return super.onTransact(code, data, reply, flags);
            }

            /**
             * Proxy that marshals each call into Parcels and sends it through the service binder.
             */
            private static class GoogleAdvertisingInfoImplementation implements
                    GoogleAdvertisingInfo {
                public final IBinder _binder;

                public GoogleAdvertisingInfoImplementation(IBinder binder) {
                    this._binder = binder;
                }

                public IBinder asBinder() {
                    return this._binder;
                }

                /**
                 * Booleans travel as ints, 1 for true and 0 for false; readException rethrows any
                 * exception the service reported before the result is read, and the finally
                 * recycles both Parcels on every path.
                 */
                public boolean getEnabled(boolean value) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(ADVERTISING_ID_SERVICE_NAME);
                        data.writeInt(value ? 1 : 0);
                        this._binder.transact(2, data, reply, 0);
                        reply.readException();
                        return reply.readInt() != 0;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                /**
                 * Same token-then-transact sequence with code 1 and no arguments, returning the
                 * string from the reply.
                 */
                public String getId() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(ADVERTISING_ID_SERVICE_NAME);
                        this._binder.transact(1, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
        }
    }
}
