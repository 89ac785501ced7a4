/*
 * Server-side binder base for the watcher interface: subclasses implement onResult and onEvent,
 * and onTransact unpacks incoming parcels and dispatches to them by transaction code. The
 * constructor registers this object under the descriptor so that in-process lookups can return it
 * directly.
 */
package com.cmcc.wallet.mocam.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteWatcherStub extends Binder implements
    RemoteWatcher
{
  private static final String DESCRIPTOR =
      "com.cmcc.wallet.mocam.aidl.RemoteWatcher";
  static final int TRANSACTION_onEvent = 1;
  static final int TRANSACTION_onQuery = 2;

  public RemoteWatcherStub()
  {
    attachInterface(this, DESCRIPTOR);
  }

  /**
   * Returns the local object when the binder lives in this process, otherwise wraps it in a
   * RemoteWatcherProxy; a null binder gives null.
   */
  private static RemoteWatcher asInterface(IBinder obj)
  {
    if (obj == null)
    {
      return null;
    }
    IInterface iin =
        obj.queryLocalInterface(DESCRIPTOR);
    if (iin != null && iin instanceof RemoteWatcher)
    {
      return (RemoteWatcher) iin;
    }
    return new RemoteWatcherProxy(obj);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
  {
    switch (code)
    {
    case INTERFACE_TRANSACTION:
    {
      reply.writeString(DESCRIPTOR);
      return true;
    }
    case TRANSACTION_onEvent:
    {
      // Rejects a parcel whose interface token is not this descriptor, before any argument is
      // read.
      data.enforceInterface(DESCRIPTOR);

      onEvent(data.readInt(), data.readInt(), data.readInt(), data.readString());
      reply.writeNoException();
      return true;
    }
    case TRANSACTION_onQuery:
    {
      data.enforceInterface(DESCRIPTOR);

      int result =  onResult(data.readInt(), data.readInt(), data.readString());
      reply.writeNoException();
      reply.writeInt(result);
      return true;
    }
    }
    return super.onTransact(code, data, reply, flags);
  }
}
