package com.brisato.vrconfig;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract the remote VR config service calls on the SDK: head reset, FPS, debug and
 * power settings, and the client's package name and SDK version.
 */
public interface INVRListener extends IInterface
{
  public static abstract class Stub extends Binder implements INVRListener
  {
    private static final String DESCRIPTOR = "com.brisato.vrconfig.INVRListener";
    static final int TRANSACTION_resetTracker = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_setDistortionStat = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_getPackageName = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_setFPS = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_setDebug = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_setLogLev = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_setLowPowerMode = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getSdkVersion = IBinder.FIRST_CALL_TRANSACTION + 7;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static INVRListener asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof INVRListener) {
        return (INVRListener) iin;
      }
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    @SuppressWarnings("deprecation")
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      if (code < TRANSACTION_resetTracker || code > TRANSACTION_getSdkVersion) {
        return super.onTransact(code, data, reply, flags);
      }
      data.enforceInterface(DESCRIPTOR);
      switch (code)
      {
      case TRANSACTION_resetTracker:
        resetTracker();
        reply.writeNoException();
        break;
      case TRANSACTION_setDistortionStat:
        setDistortionStat(data.readInt());
        reply.writeNoException();
        break;
      case TRANSACTION_getPackageName:
      {
        String _result = getPackageName();
        reply.writeNoException();
        reply.writeString(_result);
        break;
      }
      case TRANSACTION_setFPS:
        setFPS(0 != data.readInt());
        reply.writeNoException();
        break;
      case TRANSACTION_setDebug:
        setDebug(0 != data.readInt());
        reply.writeNoException();
        break;
      case TRANSACTION_setLogLev:
        setLogLev(data.readInt());
        reply.writeNoException();
        break;
      case TRANSACTION_setLowPowerMode:
        setLowPowerMode(0 != data.readInt());
        reply.writeNoException();
        break;
      case TRANSACTION_getSdkVersion:
      {
        int _result = getSdkVersion();
        reply.writeNoException();
        reply.writeInt(_result);
        break;
      }
      }
      return true;
    }

    private static class Proxy implements INVRListener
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

      /** Sends one call with at most one int argument and returns the reply for reading. */
      private Parcel call(int code, Integer arg) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if (arg != null) {
            _data.writeInt(arg);
          }
          mRemote.transact(code, _data, _reply, 0);
          _reply.readException();
          return _reply;
        } catch (RemoteException | RuntimeException e) {
          _reply.recycle();
          throw e;
        } finally {
          _data.recycle();
        }
      }

      public void resetTracker() throws RemoteException
      {
        call(TRANSACTION_resetTracker, null).recycle();
      }

      @Deprecated
      public void setDistortionStat(int isEnable) throws RemoteException
      {
        call(TRANSACTION_setDistortionStat, isEnable).recycle();
      }

      public String getPackageName() throws RemoteException
      {
        Parcel _reply = call(TRANSACTION_getPackageName, null);
        String _result = _reply.readString();
        _reply.recycle();
        return _result;
      }

      public void setFPS(boolean isEnable) throws RemoteException
      {
        call(TRANSACTION_setFPS, isEnable ? 1 : 0).recycle();
      }

      public void setDebug(boolean isDebug) throws RemoteException
      {
        call(TRANSACTION_setDebug, isDebug ? 1 : 0).recycle();
      }

      public void setLogLev(int level) throws RemoteException
      {
        call(TRANSACTION_setLogLev, level).recycle();
      }

      public void setLowPowerMode(boolean enable) throws RemoteException
      {
        call(TRANSACTION_setLowPowerMode, enable ? 1 : 0).recycle();
      }

      public int getSdkVersion() throws RemoteException
      {
        Parcel _reply = call(TRANSACTION_getSdkVersion, null);
        int _result = _reply.readInt();
        _reply.recycle();
        return _result;
      }
    }
  }

  public void resetTracker() throws RemoteException;

  /** @deprecated distortion is set by the VR view itself. */
  @Deprecated
  public void setDistortionStat(int isEnable) throws RemoteException;

  public String getPackageName() throws RemoteException;

  public void setFPS(boolean isEnable) throws RemoteException;

  public void setDebug(boolean isDebug) throws RemoteException;

  public void setLogLev(int level) throws RemoteException;

  public void setLowPowerMode(boolean enable) throws RemoteException;

  public int getSdkVersion() throws RemoteException;
}
