package com.brisato.lib.controller;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.brisato.lib.BTDevice;

/**
 * Callback the vendor driver service calls with input events and state changes.
 * Hand-written in place of the aidl output (the build has no aidl step). The Stub serves callers in
 * the same process through attachInterface/queryLocalInterface and decodes calls from another
 * process in onTransact; for a binder from another process asInterface returns a Proxy that encodes
 * them. Codes follow the order of the methods below.
 */
public interface IBluexListener extends IInterface {

    public static abstract class Stub extends Binder implements IBluexListener {
        private static final String DESCRIPTOR = "com.brisato.lib.controller.IBluexListener";
        static final int TRANSACTION_onKeyEvent = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onStickEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onControllerStateChange = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onBluetoothStateChange = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onErrorReportReady = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_isEnable = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isIME = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getPackageName = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onAccEvent = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onGyroEvent = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onKeyStateUpdate = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onInputViewResult = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onVirtualServiceState = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_onExternalDeviceUpdate = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setCursorModeForce = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_isCursorReady = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_isEnableLR2 = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_onCursorSpeedChanged = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getCurrentCursorState = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_isCursorShow = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getEnterKeyCode = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_onMotionSenseDataChanged = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_onRevCtrlCmd = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_onTouchEvent = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_onMouseEvent = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getBundleData = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_onSpecicalEvent = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_onPoseEvent = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_onVoiceResult = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_onBodyEvent = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_onSkeletonHand = IBinder.FIRST_CALL_TRANSACTION + 33;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluexListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBluexListener) {
                return (IBluexListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onKeyEvent: {
                data.enforceInterface(DESCRIPTOR);
                ControllerKeyEvent[] _arg0 = data.createTypedArray(ControllerKeyEvent.CREATOR);
                onKeyEvent(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onStickEvent: {
                data.enforceInterface(DESCRIPTOR);
                StickEvent[] _arg0 = data.createTypedArray(StickEvent.CREATOR);
                onStickEvent(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onControllerStateChange: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                BTDevice _arg2 = 0 != data.readInt() ? BTDevice.CREATOR.createFromParcel(data) : null;
                onControllerStateChange(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onBluetoothStateChange: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onBluetoothStateChange(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onErrorReportReady: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                onErrorReportReady(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onError: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                onError(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isEnable: {
                data.enforceInterface(DESCRIPTOR);
                int _result = isEnable();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_isIME: {
                data.enforceInterface(DESCRIPTOR);
                int _result = isIME();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getPackageName: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getPackageName();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_onAccEvent: {
                data.enforceInterface(DESCRIPTOR);
                AccEvent[] _arg0 = data.createTypedArray(AccEvent.CREATOR);
                onAccEvent(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onGyroEvent: {
                data.enforceInterface(DESCRIPTOR);
                GyroEvent[] _arg0 = data.createTypedArray(GyroEvent.CREATOR);
                onGyroEvent(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onKeyStateUpdate: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int[] _arg1 = data.createIntArray();
                onKeyStateUpdate(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onInputViewResult: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                onInputViewResult(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onVirtualServiceState: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onVirtualServiceState(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onExternalDeviceUpdate: {
                data.enforceInterface(DESCRIPTOR);
                BTDevice[] _arg0 = data.createTypedArray(BTDevice.CREATOR);
                onExternalDeviceUpdate(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setCursorModeForce: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = 0 != data.readInt();
                setCursorModeForce(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getToken: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getToken();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_isCursorReady: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isCursorReady();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isEnableLR2: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isEnableLR2();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_onCursorSpeedChanged: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                onCursorSpeedChanged(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getCurrentCursorState: {
                data.enforceInterface(DESCRIPTOR);
                int[] _result = getCurrentCursorState();
                reply.writeNoException();
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_isCursorShow: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isCursorShow();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getEnterKeyCode: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getEnterKeyCode();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_onMotionSenseDataChanged: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                onMotionSenseDataChanged(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getState: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _result = getState();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_onRevCtrlCmd: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                onRevCtrlCmd(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onTouchEvent: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                onTouchEvent(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onMouseEvent: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                onMouseEvent(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getBundleData: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle[] _result = getBundleData(_arg0);
                reply.writeNoException();
                reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_onSpecicalEvent: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                onSpecicalEvent(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onPoseEvent: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                onPoseEvent(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onVoiceResult: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                onVoiceResult(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onBodyEvent: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                onBodyEvent(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSkeletonHand: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                onSkeletonHand(_arg0);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBluexListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onKeyEvent(ControllerKeyEvent[] events) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(events, 0);
                    mRemote.transact(Stub.TRANSACTION_onKeyEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStickEvent(StickEvent[] stickEvent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(stickEvent, 0);
                    mRemote.transact(Stub.TRANSACTION_onStickEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onControllerStateChange(int playerOrder, int state, BTDevice device) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    _data.writeInt(state);
                    if (device != null) {
                        _data.writeInt(1);
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onControllerStateChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBluetoothStateChange(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onBluetoothStateChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onErrorReportReady(int type, String filePath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(filePath);
                    mRemote.transact(Stub.TRANSACTION_onErrorReportReady, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(error);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int isEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isEnable, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int isIME() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isIME, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getPackageName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPackageName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onAccEvent(AccEvent[] events) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(events, 0);
                    mRemote.transact(Stub.TRANSACTION_onAccEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGyroEvent(GyroEvent[] events) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(events, 0);
                    mRemote.transact(Stub.TRANSACTION_onGyroEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onKeyStateUpdate(int keyType, int[] keyState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyType);
                    _data.writeIntArray(keyState);
                    mRemote.transact(Stub.TRANSACTION_onKeyStateUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onInputViewResult(String str, int resCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(str);
                    _data.writeInt(resCode);
                    mRemote.transact(Stub.TRANSACTION_onInputViewResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onVirtualServiceState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onVirtualServiceState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onExternalDeviceUpdate(BTDevice[] devices) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedArray(devices, 0);
                    mRemote.transact(Stub.TRANSACTION_onExternalDeviceUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCursorModeForce(boolean isForce) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isForce ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setCursorModeForce, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getToken, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isCursorReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isCursorReady, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isEnableLR2() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isEnableLR2, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onCursorSpeedChanged(int step, int deltime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(step);
                    _data.writeInt(deltime);
                    mRemote.transact(Stub.TRANSACTION_onCursorSpeedChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getCurrentCursorState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentCursorState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isCursorShow() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isCursorShow, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getEnterKeyCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getEnterKeyCode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onMotionSenseDataChanged(Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onMotionSenseDataChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt() ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onRevCtrlCmd(Bundle serviceState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (serviceState != null) {
                        _data.writeInt(1);
                        serviceState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onRevCtrlCmd, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onTouchEvent(Bundle event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onTouchEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMouseEvent(Bundle event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onMouseEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle[] getBundleData(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getBundleData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onSpecicalEvent(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSpecicalEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPoseEvent(Bundle event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onPoseEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onVoiceResult(Bundle bun) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bun != null) {
                        _data.writeInt(1);
                        bun.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onVoiceResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBodyEvent(Bundle bun) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bun != null) {
                        _data.writeInt(1);
                        bun.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onBodyEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSkeletonHand(Bundle bun) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bun != null) {
                        _data.writeInt(1);
                        bun.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSkeletonHand, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void onKeyEvent(ControllerKeyEvent[] events) throws RemoteException;
    public void onStickEvent(StickEvent[] stickEvent) throws RemoteException;
    public void onControllerStateChange(int playerOrder, int state, BTDevice device) throws RemoteException;
    public void onBluetoothStateChange(int state) throws RemoteException;
    public void onErrorReportReady(int type, String filePath) throws RemoteException;
    public void onError(String error) throws RemoteException;
    public int isEnable() throws RemoteException;
    public int isIME() throws RemoteException;
    public String getPackageName() throws RemoteException;
    public void onAccEvent(AccEvent[] events) throws RemoteException;
    public void onGyroEvent(GyroEvent[] events) throws RemoteException;
    public void onKeyStateUpdate(int keyType, int[] keyState) throws RemoteException;
    public void onInputViewResult(String str, int resCode) throws RemoteException;
    public void onVirtualServiceState(int state) throws RemoteException;
    public void onExternalDeviceUpdate(BTDevice[] devices) throws RemoteException;
    public void setCursorModeForce(boolean isForce) throws RemoteException;
    public String getToken() throws RemoteException;
    public boolean isCursorReady() throws RemoteException;
    public boolean isEnableLR2() throws RemoteException;
    public void onCursorSpeedChanged(int step, int deltime) throws RemoteException;
    public int[] getCurrentCursorState() throws RemoteException;
    public boolean isCursorShow() throws RemoteException;
    public int getEnterKeyCode() throws RemoteException;
    public void onMotionSenseDataChanged(Bundle data) throws RemoteException;
    public Bundle getState() throws RemoteException;
    public void onRevCtrlCmd(Bundle serviceState) throws RemoteException;
    public void onTouchEvent(Bundle event) throws RemoteException;
    public void onMouseEvent(Bundle event) throws RemoteException;
    public Bundle[] getBundleData(Bundle bundle) throws RemoteException;
    public void onSpecicalEvent(Bundle bundle) throws RemoteException;
    public void onPoseEvent(Bundle event) throws RemoteException;
    public void onVoiceResult(Bundle bun) throws RemoteException;
    public void onBodyEvent(Bundle bun) throws RemoteException;
    public void onSkeletonHand(Bundle bun) throws RemoteException;
}
