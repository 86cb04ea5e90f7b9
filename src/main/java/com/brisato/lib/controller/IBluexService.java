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
 * Binder contract of the vendor controller driver service (actions com.brisato.service, com.oppo.service,
 * com.brisato.telecom.service).
 * Hand-written in place of the aidl output (the build has no aidl step). The Stub serves callers in
 * the same process through attachInterface/queryLocalInterface and decodes calls from another
 * process in onTransact; for a binder from another process asInterface returns a Proxy that encodes
 * them. Codes follow the order of the methods below.
 */
public interface IBluexService extends IInterface {

    public static abstract class Stub extends Binder implements IBluexService {
        private static final String DESCRIPTOR = "com.brisato.lib.controller.IBluexService";
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_connectController = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_disconnectController = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getDeviceList = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getDeviceByPlayerOrder = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_requestErrorReport = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setPlayerOrder = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_resetCurrentApp = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_configure = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getDeviceKeyMap = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_updateDeviceInfo = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_deleteDevice = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getServiceState = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_setBrisatoPlayer = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_controllMotor = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setSystemCursorMode = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getKeyStateMap = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getKeyState = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getStickState = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getStickState2 = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getServiceVersion = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_sendInputEvent = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_enableGlobalControll = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_switchMod = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_startInputView = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_hideInputView = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getKeyState2 = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_getGyroEvent = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_getAccEvent = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_setMouseSpeed = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getMouseSpeed = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_isSupportInput = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_getClassVersion = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_sendVirtualData = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_startVirtualService = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_stopVietualService = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_connectVirutalService = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_disconnectVirtualService = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_isInputViewShow = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_getServiceToken = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_openDeviceManagerUI = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_handleExternalInput = IBinder.FIRST_CALL_TRANSACTION + 42;
        static final int TRANSACTION_setCursorState = IBinder.FIRST_CALL_TRANSACTION + 43;
        static final int TRANSACTION_controllMotor2 = IBinder.FIRST_CALL_TRANSACTION + 44;
        static final int TRANSACTION_setBrisatoIMEShow = IBinder.FIRST_CALL_TRANSACTION + 45;
        static final int TRANSACTION_notifyBrisatoInput = IBinder.FIRST_CALL_TRANSACTION + 46;
        static final int TRANSACTION_getDeviceDescriptor = IBinder.FIRST_CALL_TRANSACTION + 47;
        static final int TRANSACTION_isSDKClient = IBinder.FIRST_CALL_TRANSACTION + 48;
        static final int TRANSACTION_sendCtrlCmd = IBinder.FIRST_CALL_TRANSACTION + 49;
        static final int TRANSACTION_updateSdkState = IBinder.FIRST_CALL_TRANSACTION + 50;
        static final int TRANSACTION_getServiceState2 = IBinder.FIRST_CALL_TRANSACTION + 51;
        static final int TRANSACTION_isSupportExternalEvent = IBinder.FIRST_CALL_TRANSACTION + 52;
        static final int TRANSACTION_handleExternalInput2 = IBinder.FIRST_CALL_TRANSACTION + 53;
        static final int TRANSACTION_hasDeviceConnected = IBinder.FIRST_CALL_TRANSACTION + 54;
        static final int TRANSACTION_isSupportSdk = IBinder.FIRST_CALL_TRANSACTION + 55;
        static final int TRANSACTION_startVoice = IBinder.FIRST_CALL_TRANSACTION + 56;
        static final int TRANSACTION_stopVoice = IBinder.FIRST_CALL_TRANSACTION + 57;
        static final int TRANSACTION_isVoicing = IBinder.FIRST_CALL_TRANSACTION + 58;
        static final int TRANSACTION_setVoiceParam = IBinder.FIRST_CALL_TRANSACTION + 59;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBluexService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IBluexService) {
                return (IBluexService) iin;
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
            case TRANSACTION_registerListener: {
                data.enforceInterface(DESCRIPTOR);
                IBluexListener _arg0 = IBluexListener.Stub.asInterface(data.readStrongBinder());
                registerListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterListener: {
                data.enforceInterface(DESCRIPTOR);
                IBluexListener _arg0 = IBluexListener.Stub.asInterface(data.readStrongBinder());
                unregisterListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_connectController: {
                data.enforceInterface(DESCRIPTOR);
                BTDevice _arg0 = 0 != data.readInt() ? BTDevice.CREATOR.createFromParcel(data) : null;
                boolean _result = connectController(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_disconnectController: {
                data.enforceInterface(DESCRIPTOR);
                BTDevice _arg0 = 0 != data.readInt() ? BTDevice.CREATOR.createFromParcel(data) : null;
                boolean _result = disconnectController(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getDeviceList: {
                data.enforceInterface(DESCRIPTOR);
                BTDevice[] _result = getDeviceList();
                reply.writeNoException();
                reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_getDeviceByPlayerOrder: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                BTDevice _result = getDeviceByPlayerOrder(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_requestErrorReport: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                requestErrorReport(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setPlayerOrder: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                setPlayerOrder(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resetCurrentApp: {
                data.enforceInterface(DESCRIPTOR);
                resetCurrentApp();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_configure: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                configure(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getDeviceKeyMap: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int[] _result = getDeviceKeyMap(_arg0);
                reply.writeNoException();
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_updateDeviceInfo: {
                data.enforceInterface(DESCRIPTOR);
                BTDevice _arg0 = 0 != data.readInt() ? BTDevice.CREATOR.createFromParcel(data) : null;
                updateDeviceInfo(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_deleteDevice: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                deleteDevice(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getServiceState: {
                data.enforceInterface(DESCRIPTOR);
                ControllerServiceState _result = getServiceState();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setBrisatoPlayer: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = 0 != data.readInt();
                setBrisatoPlayer(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_controllMotor: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                controllMotor(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setSystemCursorMode: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = 0 != data.readInt();
                setSystemCursorMode(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getKeyStateMap: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int[] _result = getKeyStateMap(_arg0);
                reply.writeNoException();
                reply.writeIntArray(_result);
                return true;
            }
            case TRANSACTION_getKeyState: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _result = getKeyState(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getStickState: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                float _result = getStickState(_arg0, _arg1);
                reply.writeNoException();
                reply.writeFloat(_result);
                return true;
            }
            case TRANSACTION_getStickState2: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                StickEvent _result = getStickState2(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getServiceVersion: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getServiceVersion();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_sendInputEvent: {
                data.enforceInterface(DESCRIPTOR);
                BrisatoInputEvent _arg0 = 0 != data.readInt() ? BrisatoInputEvent.CREATOR.createFromParcel(data) : null;
                boolean _result = sendInputEvent(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_enableGlobalControll: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = 0 != data.readInt();
                String _arg1 = data.readString();
                boolean _result = enableGlobalControll(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_switchMod: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                switchMod(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startInputView: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                boolean _result = startInputView(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_hideInputView: {
                data.enforceInterface(DESCRIPTOR);
                hideInputView();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getKeyState2: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = getKeyState2(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getGyroEvent: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                GyroEvent _result = getGyroEvent(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getAccEvent: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                AccEvent _result = getAccEvent(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_setMouseSpeed: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                setMouseSpeed(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getMouseSpeed: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getMouseSpeed();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_isSupportInput: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isSupportInput();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getClassVersion: {
                data.enforceInterface(DESCRIPTOR);
                int _result = getClassVersion();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_sendVirtualData: {
                data.enforceInterface(DESCRIPTOR);
                byte[] _arg0 = data.createByteArray();
                boolean _result = sendVirtualData(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_startVirtualService: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                startVirtualService(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopVietualService: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                stopVietualService(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_connectVirutalService: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                connectVirutalService(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_disconnectVirtualService: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                disconnectVirtualService(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isInputViewShow: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isInputViewShow();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getServiceToken: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getServiceToken();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_openDeviceManagerUI: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                int _result = openDeviceManagerUI(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_handleExternalInput: {
                data.enforceInterface(DESCRIPTOR);
                BrisatoInputEvent _arg0 = 0 != data.readInt() ? BrisatoInputEvent.CREATOR.createFromParcel(data) : null;
                String _arg1 = data.readString();
                int _arg2 = data.readInt();
                int _arg3 = data.readInt();
                boolean _result = handleExternalInput(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_setCursorState: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _arg1 = 0 != data.readInt();
                int _arg2 = data.readInt();
                setCursorState(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_controllMotor2: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                int _arg2 = data.readInt();
                long _arg3 = data.readLong();
                boolean _result = controllMotor2(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_setBrisatoIMEShow: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = 0 != data.readInt();
                setBrisatoIMEShow(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_notifyBrisatoInput: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                notifyBrisatoInput(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getDeviceDescriptor: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                byte[] _result = getDeviceDescriptor(_arg0);
                reply.writeNoException();
                reply.writeByteArray(_result);
                return true;
            }
            case TRANSACTION_isSDKClient: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _result = isSDKClient(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_sendCtrlCmd: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                sendCtrlCmd(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_updateSdkState: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                updateSdkState(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getServiceState2: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                Bundle _arg1 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle[] _result = getServiceState2(_arg0, _arg1);
                reply.writeNoException();
                reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_isSupportExternalEvent: {
                data.enforceInterface(DESCRIPTOR);
                int _result = isSupportExternalEvent();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_handleExternalInput2: {
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                Bundle _arg1 = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                boolean _result = handleExternalInput2(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_hasDeviceConnected: {
                data.enforceInterface(DESCRIPTOR);
                int _result = hasDeviceConnected();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_isSupportSdk: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _result = isSupportSdk(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_startVoice: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = 0 != data.readInt();
                startVoice(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopVoice: {
                data.enforceInterface(DESCRIPTOR);
                stopVoice();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isVoicing: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isVoicing();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_setVoiceParam: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                setVoiceParam(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IBluexService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerListener(IBluexListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(IBluexListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean connectController(BTDevice mDevice) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mDevice != null) {
                        _data.writeInt(1);
                        mDevice.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_connectController, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean disconnectController(BTDevice mDevice) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mDevice != null) {
                        _data.writeInt(1);
                        mDevice.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_disconnectController, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public BTDevice[] getDeviceList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                BTDevice[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceList, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(BTDevice.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public BTDevice getDeviceByPlayerOrder(int order) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                BTDevice _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(order);
                    mRemote.transact(Stub.TRANSACTION_getDeviceByPlayerOrder, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt() ? BTDevice.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void requestErrorReport(int logType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(logType);
                    mRemote.transact(Stub.TRANSACTION_requestErrorReport, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPlayerOrder(int playerOrder, int newOrderId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    _data.writeInt(newOrderId);
                    mRemote.transact(Stub.TRANSACTION_setPlayerOrder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetCurrentApp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resetCurrentApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void configure(int config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(config);
                    mRemote.transact(Stub.TRANSACTION_configure, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getDeviceKeyMap(int playerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    mRemote.transact(Stub.TRANSACTION_getDeviceKeyMap, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void updateDeviceInfo(BTDevice device) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) {
                        _data.writeInt(1);
                        device.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_updateDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteDevice(String address) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    mRemote.transact(Stub.TRANSACTION_deleteDevice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ControllerServiceState getServiceState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ControllerServiceState _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getServiceState, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt() ? ControllerServiceState.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setBrisatoPlayer(boolean isBrisatoPlayer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isBrisatoPlayer ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setBrisatoPlayer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void controllMotor(int playerOrder, int ms, int strength) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    _data.writeInt(ms);
                    _data.writeInt(strength);
                    mRemote.transact(Stub.TRANSACTION_controllMotor, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSystemCursorMode(boolean systemCursorMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(systemCursorMode ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setSystemCursorMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getKeyStateMap(int playerOrder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    mRemote.transact(Stub.TRANSACTION_getKeyStateMap, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getKeyState(int playerOrder, int keyCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    _data.writeInt(keyCode);
                    mRemote.transact(Stub.TRANSACTION_getKeyState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public float getStickState(int playerOrder, int keyCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                float _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    _data.writeInt(keyCode);
                    mRemote.transact(Stub.TRANSACTION_getStickState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public StickEvent getStickState2(int playerOrder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                StickEvent _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    mRemote.transact(Stub.TRANSACTION_getStickState2, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt() ? StickEvent.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getServiceVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getServiceVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean sendInputEvent(BrisatoInputEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendInputEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean enableGlobalControll(boolean isEnabled, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isEnabled ? 1 : 0);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_enableGlobalControll, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void switchMod(int mod, int playerOrder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mod);
                    _data.writeInt(playerOrder);
                    mRemote.transact(Stub.TRANSACTION_switchMod, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean startInputView(String packageName, String description, int showType, int actionType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(description);
                    _data.writeInt(showType);
                    _data.writeInt(actionType);
                    mRemote.transact(Stub.TRANSACTION_startInputView, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void hideInputView() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hideInputView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getKeyState2(int playerOrder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    mRemote.transact(Stub.TRANSACTION_getKeyState2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public GyroEvent getGyroEvent(int playerOrder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                GyroEvent _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    mRemote.transact(Stub.TRANSACTION_getGyroEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt() ? GyroEvent.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public AccEvent getAccEvent(int playerOrder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                AccEvent _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    mRemote.transact(Stub.TRANSACTION_getAccEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt() ? AccEvent.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setMouseSpeed(int speedLevel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(speedLevel);
                    mRemote.transact(Stub.TRANSACTION_setMouseSpeed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMouseSpeed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMouseSpeed, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSupportInput() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isSupportInput, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getClassVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getClassVersion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean sendVirtualData(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_sendVirtualData, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void startVirtualService(int keyType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyType);
                    mRemote.transact(Stub.TRANSACTION_startVirtualService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopVietualService(int keyType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyType);
                    mRemote.transact(Stub.TRANSACTION_stopVietualService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connectVirutalService(String deviceAddress, int keyType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceAddress);
                    _data.writeInt(keyType);
                    mRemote.transact(Stub.TRANSACTION_connectVirutalService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnectVirtualService(int keyType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyType);
                    mRemote.transact(Stub.TRANSACTION_disconnectVirtualService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isInputViewShow() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isInputViewShow, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getServiceToken() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getServiceToken, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int openDeviceManagerUI(Bundle sdkState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sdkState != null) {
                        _data.writeInt(1);
                        sdkState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_openDeviceManagerUI, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean handleExternalInput(BrisatoInputEvent event, String token, int eventsource, int tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(token);
                    _data.writeInt(eventsource);
                    _data.writeInt(tag);
                    mRemote.transact(Stub.TRANSACTION_handleExternalInput, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setCursorState(String token, boolean flag, int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeInt(flag ? 1 : 0);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setCursorState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean controllMotor2(int playerOrder, int ms, int strength, long token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    _data.writeInt(ms);
                    _data.writeInt(strength);
                    _data.writeLong(token);
                    mRemote.transact(Stub.TRANSACTION_controllMotor2, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setBrisatoIMEShow(boolean isShow) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isShow ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setBrisatoIMEShow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyBrisatoInput(String value, int resp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    _data.writeInt(resp);
                    mRemote.transact(Stub.TRANSACTION_notifyBrisatoInput, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getDeviceDescriptor(int playerOrder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerOrder);
                    mRemote.transact(Stub.TRANSACTION_getDeviceDescriptor, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isSDKClient(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_isSDKClient, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void sendCtrlCmd(Bundle ctrlCmd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (ctrlCmd != null) {
                        _data.writeInt(1);
                        ctrlCmd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendCtrlCmd, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateSdkState(Bundle sdkState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (sdkState != null) {
                        _data.writeInt(1);
                        sdkState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_updateSdkState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle[] getServiceState2(int playerId, Bundle param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerId);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getServiceState2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int isSupportExternalEvent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isSupportExternalEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean handleExternalInput2(Bundle event, Bundle sdkState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (sdkState != null) {
                        _data.writeInt(1);
                        sdkState.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_handleExternalInput2, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int hasDeviceConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hasDeviceConnected, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int isSupportSdk(int version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(version);
                    mRemote.transact(Stub.TRANSACTION_isSupportSdk, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void startVoice(boolean isCancel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isCancel ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_startVoice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopVoice() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopVoice, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isVoicing() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isVoicing, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setVoiceParam(int para1, int para2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(para1);
                    _data.writeInt(para2);
                    mRemote.transact(Stub.TRANSACTION_setVoiceParam, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public void registerListener(IBluexListener listener) throws RemoteException;
    public void unregisterListener(IBluexListener listener) throws RemoteException;
    public boolean connectController(BTDevice mDevice) throws RemoteException;
    public boolean disconnectController(BTDevice mDevice) throws RemoteException;
    public BTDevice[] getDeviceList() throws RemoteException;
    public BTDevice getDeviceByPlayerOrder(int order) throws RemoteException;
    public void requestErrorReport(int logType) throws RemoteException;
    public void setPlayerOrder(int playerOrder, int newOrderId) throws RemoteException;
    public void resetCurrentApp() throws RemoteException;
    public void configure(int config) throws RemoteException;
    public int[] getDeviceKeyMap(int playerId) throws RemoteException;
    public void updateDeviceInfo(BTDevice device) throws RemoteException;
    public void deleteDevice(String address) throws RemoteException;
    public ControllerServiceState getServiceState() throws RemoteException;
    public void setBrisatoPlayer(boolean isBrisatoPlayer) throws RemoteException;
    public void controllMotor(int playerOrder, int ms, int strength) throws RemoteException;
    public void setSystemCursorMode(boolean systemCursorMode) throws RemoteException;
    public int[] getKeyStateMap(int playerOrder) throws RemoteException;
    public int getKeyState(int playerOrder, int keyCode) throws RemoteException;
    public float getStickState(int playerOrder, int keyCode) throws RemoteException;
    public StickEvent getStickState2(int playerOrder) throws RemoteException;
    public int getServiceVersion() throws RemoteException;
    public boolean sendInputEvent(BrisatoInputEvent event) throws RemoteException;
    public boolean enableGlobalControll(boolean isEnabled, String packageName) throws RemoteException;
    public void switchMod(int mod, int playerOrder) throws RemoteException;
    public boolean startInputView(String packageName, String description, int showType, int actionType) throws RemoteException;
    public void hideInputView() throws RemoteException;
    public int getKeyState2(int playerOrder) throws RemoteException;
    public GyroEvent getGyroEvent(int playerOrder) throws RemoteException;
    public AccEvent getAccEvent(int playerOrder) throws RemoteException;
    public void setMouseSpeed(int speedLevel) throws RemoteException;
    public int getMouseSpeed() throws RemoteException;
    public boolean isSupportInput() throws RemoteException;
    public int getClassVersion() throws RemoteException;
    public boolean sendVirtualData(byte[] data) throws RemoteException;
    public void startVirtualService(int keyType) throws RemoteException;
    public void stopVietualService(int keyType) throws RemoteException;
    public void connectVirutalService(String deviceAddress, int keyType) throws RemoteException;
    public void disconnectVirtualService(int keyType) throws RemoteException;
    public boolean isInputViewShow() throws RemoteException;
    public String getServiceToken() throws RemoteException;
    public int openDeviceManagerUI(Bundle sdkState) throws RemoteException;
    public boolean handleExternalInput(BrisatoInputEvent event, String token, int eventsource, int tag) throws RemoteException;
    public void setCursorState(String token, boolean flag, int state) throws RemoteException;
    public boolean controllMotor2(int playerOrder, int ms, int strength, long token) throws RemoteException;
    public void setBrisatoIMEShow(boolean isShow) throws RemoteException;
    public void notifyBrisatoInput(String value, int resp) throws RemoteException;
    public byte[] getDeviceDescriptor(int playerOrder) throws RemoteException;
    public boolean isSDKClient(String packageName) throws RemoteException;
    public void sendCtrlCmd(Bundle ctrlCmd) throws RemoteException;
    public void updateSdkState(Bundle sdkState) throws RemoteException;
    public Bundle[] getServiceState2(int playerId, Bundle param) throws RemoteException;
    public int isSupportExternalEvent() throws RemoteException;
    public boolean handleExternalInput2(Bundle event, Bundle sdkState) throws RemoteException;
    public int hasDeviceConnected() throws RemoteException;
    public int isSupportSdk(int version) throws RemoteException;
    public void startVoice(boolean isCancel) throws RemoteException;
    public void stopVoice() throws RemoteException;
    public boolean isVoicing() throws RemoteException;
    public void setVoiceParam(int para1, int para2) throws RemoteException;
}
