/*
 * Binder interface in the form of generated AIDL code. A holder in another process gets a Proxy,
 * which writes each call into a Parcel and transacts it; the listening side extends Stub, whose
 * onTransact reads the arguments back and calls the matching method. Each method has a fixed
 * transaction code from 1 to 5, and its arguments must be written and read in the same order and
 * form on both sides. Calls block until the receiver returns, and an exception written by the
 * receiver is rethrown to the caller.
 */
package cn.com.garrivik.aiananas.kid.keepalive.guard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.com.garrivik.aiananas.kid.keepalive.guard.bean.ParentControlSettings;

/**
 * Binder contract of the listener that ParentControlInterface.registerListener takes: the
 * MonitorService tells it of changes. Built like ParentControlInterface; the descriptor and the
 * transaction codes must match on both sides.
 */
public interface ParentControlSettingListener extends IInterface {

    void onSettingChanged(ParentControlSettings settings) throws RemoteException;

    void onTopAppChanged(String packageName) throws RemoteException;

    void onParentModeChanged(boolean isParentMode) throws RemoteException;

    void onTempUnlock(boolean isTempUnlock) throws RemoteException;

    void onGlobalIgnoreFloatWindowChanged(boolean isGlobalIgnore) throws RemoteException;

    /**
     * Base class of the listening side. Attaching itself under DESCRIPTOR lets asInterface in the
     * same process return the object itself instead of a Proxy.
     */
    abstract class Stub extends Binder implements ParentControlSettingListener {
        private static final String DESCRIPTOR = "cn.com.garrivik.aiananas.kid.keepalive.guard.ParentControlSettingListener";
        /**
         * The codes must stay consecutive from 1: onTransact checks the range 1 to 5 and sends
         * code 5 through its default branch. A new method needs a new code, a wider range check, a
         * case and a Proxy method.
         */
        static final int TRANSACTION_onSettingChanged = 1;
        static final int TRANSACTION_onTopAppChanged = 2;
        static final int TRANSACTION_onParentModeChanged = 3;
        static final int TRANSACTION_onTempUnlock = 4;
        static final int TRANSACTION_onGlobalIgnoreFloatWindowChanged = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local Stub is returned directly, so its calls skip
         * parceling; any other binder is wrapped in a Proxy.
         */
        public static ParentControlSettingListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ParentControlSettingListener ? (ParentControlSettingListener) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1 to 5 go to Binder's own handling, which covers system transactions
            // such as the interface query.
            if (code < TRANSACTION_onSettingChanged || code > TRANSACTION_onGlobalIgnoreFloatWindowChanged) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not this DESCRIPTOR; the Proxy
            // writes that token first, in token().
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onSettingChanged:
                    // readFromParcel must read the fields exactly as the sender's writeToParcel
                    // wrote them; a change to one needs the same change to the other.
                    ParentControlSettings settings = new ParentControlSettings();
                    settings.readFromParcel(data);
                    onSettingChanged(settings);
                    break;
                case TRANSACTION_onTopAppChanged:
                    onTopAppChanged(data.readString());
                    break;
                case TRANSACTION_onParentModeChanged:
                    onParentModeChanged(data.readInt() != 0);
                    break;
                case TRANSACTION_onTempUnlock:
                    onTempUnlock(data.readInt() != 0);
                    break;
                // Only code 5 reaches this branch, given the range check above.
                default:
                    onGlobalIgnoreFloatWindowChanged(data.readInt() != 0);
            }
            // Tells the Proxy that no exception happened; its readException reads this marker
            // first.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ParentControlSettingListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Flags 0 makes a blocking two-way call. Both parcels are recycled in finally, so data
             * must not be used after call, even when transact throws.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Every outgoing Parcel starts with the interface token that enforceInterface checks.
             */
            private static Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onSettingChanged(ParentControlSettings settings) throws RemoteException {
                Parcel data = token();
                settings.writeToParcel(data, 0);
                call(TRANSACTION_onSettingChanged, data);
            }

            @Override
            public void onTopAppChanged(String packageName) throws RemoteException {
                Parcel data = token();
                data.writeString(packageName);
                call(TRANSACTION_onTopAppChanged, data);
            }

            @Override
            public void onParentModeChanged(boolean isParentMode) throws RemoteException {
                Parcel data = token();
                // Booleans travel as 1 or 0, and the Stub reads any nonzero value as true.
                data.writeInt(isParentMode ? 1 : 0);
                call(TRANSACTION_onParentModeChanged, data);
            }

            @Override
            public void onTempUnlock(boolean isTempUnlock) throws RemoteException {
                Parcel data = token();
                data.writeInt(isTempUnlock ? 1 : 0);
                call(TRANSACTION_onTempUnlock, data);
            }

            @Override
            public void onGlobalIgnoreFloatWindowChanged(boolean isGlobalIgnore) throws RemoteException {
                Parcel data = token();
                data.writeInt(isGlobalIgnore ? 1 : 0);
                call(TRANSACTION_onGlobalIgnoreFloatWindowChanged, data);
            }
        }
    }
}
