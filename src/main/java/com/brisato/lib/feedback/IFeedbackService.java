package com.brisato.lib.feedback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the feedback app's service (action com.brisato.feedback.service). Written in
 * the form of utils.IBrisatoCmdService: the Stub decodes calls, the Proxy encodes them.
 */
public interface IFeedbackService extends IInterface
{
  public static abstract class Stub extends Binder implements IFeedbackService
  {
    private static final String DESCRIPTOR = "com.brisato.lib.feedback.IFeedbackService";
    static final int TRANSACTION_controllMotor2 = 1;
    static final int TRANSACTION_syncFeedbackData = 2;
    static final int TRANSACTION_startEvent = 3;
    static final int TRANSACTION_endEvent = 4;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IFeedbackService asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IFeedbackService) {
        return (IFeedbackService) iin;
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
      case TRANSACTION_controllMotor2:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _arg1 = data.readInt();
        int _arg2 = data.readInt();
        long _arg3 = data.readLong();
        float _arg4 = data.readFloat();
        boolean _result = controllMotor2(_arg0, _arg1, _arg2, _arg3, _arg4);
        reply.writeNoException();
        reply.writeInt(_result ? 1 : 0);
        return true;
      }
      case TRANSACTION_syncFeedbackData:
      {
        data.enforceInterface(DESCRIPTOR);
        Bundle[] _arg0 = data.createTypedArray(Bundle.CREATOR);
        syncFeedbackData(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_startEvent:
      {
        data.enforceInterface(DESCRIPTOR);
        Bundle _arg0;
        if (0 != data.readInt())
          _arg0 = Bundle.CREATOR.createFromParcel(data);
        else
          _arg0 = null;
        startEvent(_arg0);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_endEvent:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        int _arg1 = data.readInt();
        endEvent(_arg0, _arg1);
        reply.writeNoException();
        return true;
      }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IFeedbackService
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

      public boolean controllMotor2(int player, int pos, int mode, long ms, float strength) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(player);
          _data.writeInt(pos);
          _data.writeInt(mode);
          _data.writeLong(ms);
          _data.writeFloat(strength);
          mRemote.transact(Stub.TRANSACTION_controllMotor2, _data, _reply, 0);
          _reply.readException();
          _result = 0 != _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public void syncFeedbackData(Bundle[] data) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedArray(data, 0);
          mRemote.transact(Stub.TRANSACTION_syncFeedbackData, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void startEvent(Bundle event) throws RemoteException
      {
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
          mRemote.transact(Stub.TRANSACTION_startEvent, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void endEvent(int player, int id) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(player);
          _data.writeInt(id);
          mRemote.transact(Stub.TRANSACTION_endEvent, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }

  /** mode 0 starts the motor for ms milliseconds, 1 stops it. */
  public abstract boolean controllMotor2(int player, int pos, int mode, long ms, float strength) throws RemoteException;

  public abstract void syncFeedbackData(Bundle[] data) throws RemoteException;

  public abstract void startEvent(Bundle event) throws RemoteException;

  public abstract void endEvent(int player, int id) throws RemoteException;
}
