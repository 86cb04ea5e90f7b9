package com.brisato.lib.utils;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of a command-service listener: the service asks for the listener's package and
 * pushes commands to it. Written in the form of IBrisatoCmdService (Stub decodes, Proxy encodes).
 */
public interface IBrisatoCmdServiceListener extends IInterface
{
  public static abstract class Stub extends Binder implements IBrisatoCmdServiceListener
  {
    private static final String DESCRIPTOR = "com.brisato.lib.utils.IBrisatoCmdServiceListener";
    static final int TRANSACTION_getPackage = 1;
    static final int TRANSACTION_onControlCmd = 2;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IBrisatoCmdServiceListener asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IBrisatoCmdServiceListener) {
        return (IBrisatoCmdServiceListener) iin;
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
      case TRANSACTION_getPackage:
      {
        data.enforceInterface(DESCRIPTOR);
        String _result = getPackage();
        reply.writeNoException();
        reply.writeString(_result);
        return true;
      }
      case TRANSACTION_onControlCmd:
      {
        data.enforceInterface(DESCRIPTOR);
        Bundle _arg0;
        if (0 != data.readInt())
          _arg0 = Bundle.CREATOR.createFromParcel(data);
        else
          _arg0 = null;
        onControlCmd(_arg0);
        reply.writeNoException();
        return true;
      }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IBrisatoCmdServiceListener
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

      public String getPackage() throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getPackage, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void onControlCmd(Bundle cmd) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if (cmd != null) {
            _data.writeInt(1);
            cmd.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_onControlCmd, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }

  public abstract String getPackage() throws RemoteException;

  public abstract void onControlCmd(Bundle cmd) throws RemoteException;
}
