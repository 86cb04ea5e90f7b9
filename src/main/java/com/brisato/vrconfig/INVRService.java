package com.brisato.vrconfig;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the remote VR config service (action com.brisato.vr.sdk.service): the viewer
 * config, the channel, and the listener the service calls back.
 */
public interface INVRService extends IInterface
{
  public static abstract class Stub extends Binder implements INVRService
  {
    private static final String DESCRIPTOR = "com.brisato.vrconfig.INVRService";
    static final int TRANSACTION_getNVRConfig = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_getChannel = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 3;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static INVRService asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof INVRService) {
        return (INVRService) iin;
      }
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_getNVRConfig:
      {
        data.enforceInterface(DESCRIPTOR);
        NVRConfig _result = getNVRConfig();
        reply.writeNoException();
        if (_result != null) {
          reply.writeInt(1);
          _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
          reply.writeInt(0);
        }
        return true;
      }
      case TRANSACTION_getChannel:
      {
        data.enforceInterface(DESCRIPTOR);
        String _result = getChannel();
        reply.writeNoException();
        reply.writeString(_result);
        return true;
      }
      case TRANSACTION_registerListener:
      {
        data.enforceInterface(DESCRIPTOR);
        registerListener(INVRListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_unregisterListener:
      {
        data.enforceInterface(DESCRIPTOR);
        unregisterListener(INVRListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements INVRService
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        mRemote = remote;
      }

      public IBinder asBinder()
      {
        return mRemote;
      }

      public NVRConfig getNVRConfig() throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_getNVRConfig, _data, _reply, 0);
          _reply.readException();
          return 0 != _reply.readInt() ? NVRConfig.CREATOR.createFromParcel(_reply) : null;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public String getChannel() throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(TRANSACTION_getChannel, _data, _reply, 0);
          _reply.readException();
          return _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void registerListener(INVRListener listener) throws RemoteException
      {
        sendListener(TRANSACTION_registerListener, listener);
      }

      public void unregisterListener(INVRListener listener) throws RemoteException
      {
        sendListener(TRANSACTION_unregisterListener, listener);
      }

      private void sendListener(int code, INVRListener listener) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          mRemote.transact(code, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }

  public NVRConfig getNVRConfig() throws RemoteException;

  public String getChannel() throws RemoteException;

  public void registerListener(INVRListener listener) throws RemoteException;

  public void unregisterListener(INVRListener listener) throws RemoteException;
}
