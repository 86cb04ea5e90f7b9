/*
 * Defines a Binder IPC contract for a command service: callers register or unregister listeners,
 * send command Bundles, ask whether a named command is enabled, and fetch commands as single
 * Bundles or Bundle arrays. Stub.asInterface returns either the local implementation or a Proxy.
 * The Proxy packs each call into a Parcel under a numeric transaction code, and the service's
 * Stub.onTransact unpacks it in the same order, calls the abstract method and writes the result
 * back. Proxy writes and Stub reads must stay in step, field by field, or the receiving side reads
 * the wrong values.
 */
package com.brisato.lib.utils;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IBrisatoCmdService extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements IBrisatoCmdService
  {
    /**
     * Interface token that every Proxy call writes and that enforceInterface checks in onTransact;
     * both processes must use the same string, and the constructor attaches the same literal.
     */
    private static final String DESCRIPTOR = "com.brisato.lib.utils.IBrisatoCmdService";
    /**
     * Transaction codes numbered 1 to 8, shared by Proxy and Stub; changing a number here breaks
     * any peer built with the old one.
     */
    static final int TRANSACTION_getCommandById = 6;
    static final int TRANSACTION_getCommandByBundle = 7;
    static final int TRANSACTION_getCommandList = 5;
    static final int TRANSACTION_getCommandListByBundle = 8;
    static final int TRANSACTION_isEnable = 4;
    static final int TRANSACTION_registerListener = 1;
    static final int TRANSACTION_sendCommand = 3;
    static final int TRANSACTION_unregisterListener = 2;

    public Stub()
    {
      // Registers this object under the descriptor so that queryLocalInterface in asInterface
      // finds it when caller and service share a process.
      attachInterface(this, "com.brisato.lib.utils.IBrisatoCmdService");
    }

    /**
     * Cast an IBinder object into an com.brisato.lib.utils.IBrisatoCmdService interface,
     * generating a proxy if needed.
     */
    public static IBrisatoCmdService asInterface(IBinder obj)
    {
      IBrisatoCmdService service;
      // A null binder yields null, not a proxy.
      if (obj == null) {
         service = null;
      } else {
        // In the service's own process this returns the Stub itself, so calls skip Parcel
        // marshalling; otherwise it returns null and a Proxy wraps the raw binder.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof IBrisatoCmdService) {
           service = (IBrisatoCmdService)iin;
        } else {
           service = new Proxy(obj);
        }
      }
      return service;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
      // Answers the framework's descriptor query without calling enforceInterface.
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;

      case TRANSACTION_registerListener:
      {
        // Throws before any argument is read if the parcel's interface token differs from
        // DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        // The listener arrives as a binder; asInterface turns it back into a callable listener, or
        // null when the caller sent none.
        IBrisatoCmdServiceListener _arg0 =
          IBrisatoCmdServiceListener.Stub.asInterface(data.readStrongBinder());
        registerListener(_arg0);
        // Writes the no-exception header that Proxy's readException consumes before it reads any
        // result.
        reply.writeNoException();
        return true;
      }

      case TRANSACTION_unregisterListener:
      {
        data.enforceInterface(DESCRIPTOR);
        IBrisatoCmdServiceListener _arg0 =
          IBrisatoCmdServiceListener.Stub.asInterface(data.readStrongBinder());
        unregisterListener(_arg0);
        reply.writeNoException();
        return true;
      }

      case TRANSACTION_sendCommand:
        data.enforceInterface(DESCRIPTOR);
        Bundle _arg0_;
        // A leading int of 1 means a Bundle follows and 0 means null, matching how
        // Proxy.sendCommand wrote it.
        if (0 != data.readInt())
        	_arg0_ = Bundle.CREATOR.createFromParcel(data);
        else
        	_arg0_ = null;
        sendCommand(_arg0_);
        reply.writeNoException();
        return true;

      case TRANSACTION_isEnable:
      {
        data.enforceInterface(DESCRIPTOR);
        String _arg0 = data.readString();
        boolean _result = isEnable(_arg0);
        reply.writeNoException();
        // Booleans travel as an int, 1 for true and 0 for false, which Proxy.isEnable compares
        // against 0.
        reply.writeInt((_result ? 1 : 0));
        return true;
      }
        
      case TRANSACTION_getCommandList:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        Bundle[] _result3 = this.getCommandList(_arg0);
        reply.writeNoException();
        // writeTypedArray writes a length of -1 for a null array, which createTypedArray on the
        // Proxy side turns back into null.
        reply.writeTypedArray(_result3,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        return true;
      }
      case TRANSACTION_getCommandById:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        // Arguments are read in the order Proxy.getCommandById wrote them: the int first, then the
        // long.
        long _arg1 = data.readLong();
        Bundle _result4 =  this.getCommandById(_arg0,_arg1);
        reply.writeNoException();
        // The same 1/0 presence marker used for arguments, so a null result reaches the caller as
        // null.
        if(_result4 != null ) {
            reply.writeInt(1);
            _result4.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
            reply.writeInt(0);
        }
        return true;
      }
      case TRANSACTION_getCommandByBundle:
      {
        data.enforceInterface(DESCRIPTOR);
        int _arg0 = data.readInt();
        Bundle _arg1_;
        // The command int comes before the Bundle's presence marker, matching the Proxy's write
        // order.
        if (0 != data.readInt())
            _arg1_ = Bundle.CREATOR.createFromParcel(data);
        else
            _arg1_ = null;
        Bundle _result5 = this.getCommandByBundle(_arg0,_arg1_);
        reply.writeNoException();
        if(_result5 != null ) {
            reply.writeInt(1);
            _result5.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
            reply.writeInt(0);
        }
        return true;
      }
      case TRANSACTION_getCommandListByBundle:
        data.enforceInterface(DESCRIPTOR);
        int _arg0__ = data.readInt();
        Bundle _arg1__;
        // Same int, marker, Bundle order as getCommandByBundle; the result array is then sent as
        // in getCommandList.
        if (0 != data.readInt())
            _arg1__ = Bundle.CREATOR.createFromParcel(data);
        else
            _arg1__ = null;
        Bundle[] _result6= this.getCommandListByBundle(_arg0__,_arg1__);
        reply.writeNoException();
        reply.writeTypedArray(_result6,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        return true;
      }
      // Codes not handled above go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Client-side implementation used when the service lives in another process; each method packs
     * its arguments, makes a blocking transact call and unpacks the reply.
     */
    private static class Proxy implements IBrisatoCmdService
    {
      /**
       * Binder of the remote service; every call goes through its transact.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        mRemote = remote;
      }

      public IBinder asBinder()
      {
        return mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      /**
       * register a listener with Brisato
       */
      public void registerListener(IBrisatoCmdServiceListener listener)
          throws RemoteException
      {
        // Both parcels come from the pool and are returned in finally, even when transact or
        // readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the listener's binder crosses processes; the service side rebuilds it with
          // IBrisatoCmdServiceListener.Stub.asInterface.
          _data.writeStrongBinder((listener != null) ? listener.asBinder()
              : null);
          // Flag 0 makes this a two-way call that blocks until the service replies.
          mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
          // Rethrows any exception the service-side Stub reported in the reply.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void unregisterListener(IBrisatoCmdServiceListener listener)
          throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((listener != null) ? listener.asBinder()
              : null);
          mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply,
              0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      /**
       * send msg to Brisato
       */
      public void sendCommand(Bundle cmd) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // cmd may be null; the 1/0 marker tells onTransact whether a Bundle follows.
          if (cmd != null) {
              _data.writeInt(1);
              cmd.writeToParcel(_data, 0);
          } else {
              _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_sendCommand, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }



      /**
       * if the method is enable
       */
      public boolean isEnable(String commandName) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null commandName is written as a null string and read back as null by onTransact.
          _data.writeString(commandName);
          mRemote.transact(Stub.TRANSACTION_isEnable, _data, _reply, 0);
          _reply.readException();
          _result = 0 != _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      
      /*
       * 根据command Id获取系统命令列表
       * @return Bundle[] 数组中的命令均以Bundle形式存放，需要的参数根据Bundle的key获取
       */
      public Bundle[] getCommandList(int cmd ) throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          Bundle[] result = null;
          try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(cmd);
            mRemote.transact(Stub.TRANSACTION_getCommandList, _data, _reply, 0);
            _reply.readException();
            // Returns null when the service returned a null array, otherwise a new array of
            // Bundles.
            result = _reply.createTypedArray(Bundle.CREATOR);
          } finally {
            _reply.recycle();
            _data.recycle();
          }
          return result;
      }
      public Bundle getCommandById(int cmd,long id) throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          Bundle result = null;
          try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(cmd);
            // The int-then-long write order must match onTransact's reads.
            _data.writeLong(id);
            mRemote.transact(Stub.TRANSACTION_getCommandById, _data, _reply, 0);
            _reply.readException();
            // A 0 marker means the service returned null.
            if (0 != _reply.readInt()) {
                result = Bundle.CREATOR.createFromParcel(_reply);
            } else {
                result = null;
            }
          } finally {
            _reply.recycle();
            _data.recycle();
          }
          return result;
      }
      public Bundle getCommandByBundle(int cmd,Bundle bun) throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          Bundle result = null;
          try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(cmd);
            // A null bun is sent as the 0 marker alone.
            if (bun != null) {
                _data.writeInt(1);
                bun.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(Stub.TRANSACTION_getCommandByBundle, _data, _reply, 0);
            _reply.readException();
            if (0 != _reply.readInt()) {
                result = Bundle.CREATOR.createFromParcel(_reply);
            } else {
                result = null;
            }
          } finally {
            _reply.recycle();
            _data.recycle();
          }
          return result;
      }
      public Bundle[] getCommandListByBundle(int cmd ,Bundle bun) throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          Parcel _reply = Parcel.obtain();
          Bundle[] result = null;
          try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(cmd);
            if (bun != null) {
                _data.writeInt(1);
                bun.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            mRemote.transact(Stub.TRANSACTION_getCommandListByBundle, _data, _reply, 0);
            _reply.readException();
            // Decoded as in getCommandList, so a null array from the service comes back as null.
            result = _reply.createTypedArray(Bundle.CREATOR);
          } finally {
            _reply.recycle();
            _data.recycle();
          }
          return result;
      }
    }
  }

  /**
   * Operations a service implements by extending Stub and that Proxy forwards across processes;
   * each may throw RemoteException when the binder call fails.
   */
  public abstract boolean isEnable(String paramString)
      throws RemoteException;

  public abstract void registerListener(
      IBrisatoCmdServiceListener paramIBrisatoCmdServiceListener)
      throws RemoteException;

  public abstract void sendCommand(
      Bundle cmd)
      throws RemoteException;

  public abstract void unregisterListener(
      IBrisatoCmdServiceListener paramIBrisatoCmdServiceListener)
      throws RemoteException;
  public abstract Bundle[] getCommandList(int cmd)
      throws RemoteException;
  public abstract Bundle getCommandById(int cmd,long id)
      throws RemoteException;
  public abstract Bundle getCommandByBundle(int cmd,Bundle bun)
          throws RemoteException;
  public abstract Bundle[] getCommandListByBundle(int cmd,Bundle bun)
          throws RemoteException;

}
