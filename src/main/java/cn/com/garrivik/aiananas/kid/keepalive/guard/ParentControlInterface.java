/*
 * Defines a Binder contract through which one process reads parental-control settings, reports
 * wallpaper state, queries screen size and mode flags, and registers setting listeners in another
 * process. Stub is the service-side base: onTransact matches each transaction code, checks the
 * interface token, calls the abstract method and writes the result into the reply. asInterface
 * gives a caller the local object when it lives in the same process, or else a Proxy that writes
 * the token and arguments into a Parcel, transacts and reads the reply. Codes, argument order and
 * reply layout must match between Proxy and onTransact. Default supplies no-op answers and can be
 * installed once as a fallback for transactions the remote side does not handle.
 */
package cn.com.garrivik.aiananas.kid.keepalive.guard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.com.garrivik.aiananas.kid.keepalive.guard.bean.ParentControlSettings;

public interface ParentControlInterface extends IInterface {
    /**
     * Service-side base class: a concrete subclass implements the eight interface methods, and
     * Binder delivers incoming calls to onTransact.
     */
    public static abstract class Stub extends Binder implements ParentControlInterface{
        /**
         * Token written by Proxy and checked by onTransact; both processes must use the identical
         * string.
         */
        private static final String DESCRIPTOR = "cn.com.garrivik.aiananas.kid.keepalive.guard.ParentControlInterface";
        /**
         * Code numbers must be the same in client and service builds, or a call reaches the wrong
         * case or the default branch.
         */
        static final int TRANSACTION_getSetting = 1;
        static final int TRANSACTION_setIsWallpaperRunning = 2;
        static final int TRANSACTION_getScreenWidth = 3;
        static final int TRANSACTION_getScreenHeight = 4;
        static final int TRANSACTION_isParentMode = 5;
        static final int TRANSACTION_isGlobalIgnoreFloatWindowChanged = 6;
        static final int TRANSACTION_registerListener = 7;
        static final int TRANSACTION_unregisterListener = 8;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ParentControlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // In the same process this returns the Stub itself, so calls run directly with no
                // parceling; otherwise each call goes through a new Proxy.
                return iin != null && iin instanceof ParentControlInterface ? (ParentControlInterface)iin : new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getSetting:
                    // enforceInterface checks the token the Proxy wrote and throws if it differs,
                    // so every case and every Proxy method must use the same DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The caller's settings object is never sent; the service fills a fresh one,
                    // and the reply carries a leading 1 flag followed by its fields, which is the
                    // layout Proxy.getSetting reads back.
                    ParentControlSettings _arg0 = new ParentControlSettings();
                    this.getSetting(_arg0);
                    reply.writeNoException();
                    reply.writeInt(1);
                    _arg0.writeToParcel(reply, 1);
                    return true;
                case TRANSACTION_setIsWallpaperRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, and any nonzero value reads as true.
                    boolean _arg1 = 0 != data.readInt();
                    this.setIsWallpaperRunning(_arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getScreenWidth:
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getScreenWidth();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                case TRANSACTION_getScreenHeight:
                    data.enforceInterface(DESCRIPTOR);
                    long _result1 = this.getScreenHeight();
                    reply.writeNoException();
                    reply.writeLong(_result1);
                    return true;
                case TRANSACTION_isParentMode: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2 = this.isParentMode();
                    reply.writeNoException();
                    // Written as 1 or 0 to match the Proxy's 0 != readInt() decoding.
                    reply.writeInt(_result2 ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isGlobalIgnoreFloatWindowChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3 = this.isGlobalIgnoreFloatWindowChanged();
                    reply.writeNoException();
                    reply.writeInt(_result3 ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a strong binder and is wrapped by
                    // ParentControlSettingListener.Stub.asInterface before the implementation
                    // receives it.
                    ParentControlSettingListener _arg2 = ParentControlSettingListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(_arg2);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    ParentControlSettingListener _arg3 = ParentControlSettingListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterListener(_arg3);
                    reply.writeNoException();
                    return true;
                // Binder's descriptor query; it answers with the token and does not call
                // enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which reports them as not
                    // handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Accepts a fallback only once: after one is stored, any further call throws, even with
         * null; before that, null returns false and stores nothing.
         */
        public static boolean setDefaultImpl(ParentControlInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ParentControlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ParentControlInterface {
            private IBinder mRemote;
            /**
             * Static, so one fallback serves every Proxy in the process.
             */
            public static ParentControlInterface sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void getSetting(ParentControlSettings para) throws RemoteException {
                // Both parcels come from Parcel's pool and are recycled in finally, even when the
                // call throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so it waits for the reply; transact
                    // returns false when the remote side did not handle the code, and only then is
                    // the installed fallback used.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getSetting, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getSetting(para);
                        return;
                    }

                    // readException rethrows an exception the service reported; on success it
                    // consumes the marker that writeNoException wrote.
                    _reply.readException();
                    // para is filled in place from the reply; if the flag is 0 it is left as the
                    // caller passed it.
                    if (0 != _reply.readInt()) {
                        para.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setIsWallpaperRunning(boolean isWallpaperRunning) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0, matching the nonzero test in onTransact.
                    _data.writeInt(isWallpaperRunning ? 1 : 0);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setIsWallpaperRunning, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setIsWallpaperRunning(isWallpaperRunning);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getScreenWidth() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getScreenWidth, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getScreenWidth();
                    }

                    _reply.readException();
                    // The reply holds only the no-exception marker and one long, written in that
                    // order by onTransact.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getScreenHeight() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getScreenHeight, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getScreenHeight();
                    }

                    _reply.readException();
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isParentMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_isParentMode, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isParentMode();
                    }

                    _reply.readException();
                    // Any nonzero int decodes as true, mirroring the 1 or 0 that onTransact
                    // writes.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isGlobalIgnoreFloatWindowChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_isGlobalIgnoreFloatWindowChanged, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isGlobalIgnoreFloatWindowChanged();
                    }

                    _reply.readException();
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(ParentControlSettingListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder instead of failing here.
                    IBinder _arg_iBinder = listener != null ? listener.asBinder() : null;
                    _data.writeStrongBinder(_arg_iBinder);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerListener(listener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(ParentControlSettingListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder again, so the service receives it as a binder,
                    // just as it did for registerListener.
                    IBinder _arg_iBinder = listener != null ? listener.asBinder() : null;
                    _data.writeStrongBinder(_arg_iBinder);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterListener(listener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose getters return 0 or false; as an interface member it is
     * implicitly public and static, so it can be passed to setDefaultImpl.
     */
    class Default implements ParentControlInterface {
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void getSetting(ParentControlSettings settings) throws RemoteException {
        }

        @Override
        public void setIsWallpaperRunning(boolean isWallpaperRunning) throws RemoteException {
        }

        @Override
        public long getScreenWidth() throws RemoteException {
            return 0;
        }

        @Override
        public long getScreenHeight() throws RemoteException {
            return 0;
        }

        @Override
        public boolean isParentMode() throws RemoteException {
            return false;
        }

        @Override
        public boolean isGlobalIgnoreFloatWindowChanged() throws RemoteException {
            return false;
        }

        @Override
        public void registerListener(ParentControlSettingListener listener) throws RemoteException {
        }

        @Override
        public void unregisterListener(ParentControlSettingListener listener) throws RemoteException {
        }
    }

    /**
     * Fills the passed object rather than returning one; over Binder the Proxy copies the reply
     * fields into it.
     */
    void getSetting(ParentControlSettings settings) throws RemoteException;

    void setIsWallpaperRunning(boolean isWallpaperRunning) throws RemoteException;

    long getScreenWidth() throws RemoteException;

    long getScreenHeight() throws RemoteException;

    boolean isParentMode() throws RemoteException;

    boolean isGlobalIgnoreFloatWindowChanged() throws RemoteException;

    /**
     * Across processes the listener is passed as its binder, so the service receives a wrapper
     * around that binder rather than the caller's object.
     */
    void registerListener(ParentControlSettingListener listener) throws RemoteException;

    void unregisterListener(ParentControlSettingListener listener) throws RemoteException;
}
