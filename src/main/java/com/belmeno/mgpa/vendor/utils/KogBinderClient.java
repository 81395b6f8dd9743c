/*
 * Talks to vivo's KOG service through binder transactions built by hand from Parcels.
 * ServiceHolder looks the binder up once and shares one Service wrapper; BinderBridge calls
 * isAlive on it and reads values through getSystemData. register hands the service a
 * RegisterCallback binder to call back on. Each content string then goes to whatever KogCallback
 * is in holder.callbackHolder.callback at that moment, so that field has to be set before the
 * service sends content.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

/**
 * Client of vivo's KOG service, a binder found in the ServiceManager under SERVICE_NAME. The
 * service sends its content (JSON text) to the RegisterCallback it was given, which hands it to
 * holder.callbackHolder.callback.
 */
public final class KogBinderClient {

    private static final String SERVICE_NAME = "kog";
    private static final String DESCRIPTOR = "vivo.kog.IKogService";
    private static final String CALLBACK_DESCRIPTOR = "vivo.kog.IKogCallback";
    /**
     * These codes have to match the order of calls in the service's interface: register is the
     * first call and getSystemData the second. The content call is the first code on the callback
     * interface, so it has the same value as TRANSACTION_REGISTER.
     */
    private static final int TRANSACTION_REGISTER = IBinder.FIRST_CALL_TRANSACTION;
    private static final int TRANSACTION_GET_SYSTEM_DATA = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACTION_CONTENT = IBinder.FIRST_CALL_TRANSACTION;

    public static final KogBinderClient holder = new KogBinderClient();

    public final CallbackHolder callbackHolder = new CallbackHolder();

    public static final class CallbackHolder {
        public KogCallback callback;
    }

    public static final class ServiceHolder {
        /**
         * Class initialization runs this lookup once, on the first call to service(); if the phone
         * has no such service, the null binder is kept and isAlive reports false.
         */
        private static final Service SERVICE = new Service(ServiceManager.getService(SERVICE_NAME));

        public static Service service() {
            return SERVICE;
        }
    }

    /**
     * The service's binder; null when the phone has no such service.
     */
    public static final class Service {
        private final IBinder binder;

        Service(IBinder binder) {
            this.binder = binder;
        }

        public boolean isAlive() {
            // isBinderAlive turns false if the service process dies after the lookup, so the
            // binder is checked on every call and the result is not cached.
            return binder != null && binder.isBinderAlive();
        }

        public void register(String command, int flags, RegisterCallback callback) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token goes first so the receiving side can check it against
                // DESCRIPTOR; the fields after it have to follow the order in which the service
                // reads them.
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(command);
                data.writeInt(flags);
                data.writeStrongBinder(callback);
                binder.transact(TRANSACTION_REGISTER, data, reply, 0);
                reply.readException();
            } catch (RemoteException e) {
                LogUtil.error("vivo kog binder register failed: %s", e);
            } finally {
                // Both parcels come from a pool and are returned to it on every path, including
                // failure.
                reply.recycle();
                data.recycle();
            }
        }

        /** The service's value for key; null when it gives none or the call fails. */
        public String getSystemData(String key) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(key);
                binder.transact(TRANSACTION_GET_SYSTEM_DATA, data, reply, 0);
                reply.readException();
                // A null string written by the service reads back as null, and BinderBridge
                // replaces it with its default value.
                return reply.readString();
            } catch (RemoteException e) {
                LogUtil.error("vivo kog binder get system data failed: %s", e);
                return null;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    /**
     * The binder the service sends its content to.
     */
    public static final class RegisterCallback extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any other code, such as the interface descriptor query, goes to Binder's default
            // handling.
            if (code != TRANSACTION_CONTENT) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException unless the caller wrote CALLBACK_DESCRIPTOR as its token.
            data.enforceInterface(CALLBACK_DESCRIPTOR);
            holder.callbackHolder.callback.onContent(data.readString());
            return true;
        }
    }
}
