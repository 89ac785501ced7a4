/*
 * Client-side binder proxy for the watcher interface. Each call packs its arguments into a Parcel
 * after the interface token, sends it through the wrapped IBinder with a transaction code from
 * RemoteWatcherStub, and unpacks the reply. The write order in each method must match the read
 * order in RemoteWatcherStub.onTransact.
 */
package com.cmcc.wallet.mocam.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteWatcherProxy implements RemoteWatcher
{
  private IBinder remote;

  RemoteWatcherProxy(IBinder remoteInstance)
  {
    remote = remoteInstance;
  }

  private static String getDescriptor()
  {
    return "com.cmcc.wallet.mocam.aidl.RemoteWatcher";
  }

  @Override
  public final int onResult(int requestId, int code, String msg)
      throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    int _result = 0;
    try
    {
      _data.writeInterfaceToken("com.cmcc.wallet.mocam.aidl.RemoteWatcher");
      _data.writeInt(requestId);
      _data.writeInt(code);
      _data.writeString(msg);

      // onResult travels under TRANSACTION_onQuery, the code whose stub branch calls onResult.
      // Flags 0 makes the call block until the reply arrives.
      remote.transact(RemoteWatcherStub.TRANSACTION_onQuery, _data, _reply, 0);

      // Rethrows any exception the remote side wrote into the reply, before the int result is
      // read.
      _reply.readException();
      _result = _reply.readInt();
    } finally
    {
      _reply.recycle();
      _data.recycle();
    }

    return _result;
  }

  @Override
  public final void onEvent(int reqId, int type, int status, String message)
      throws RemoteException
  {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try
    {
      _data.writeInterfaceToken("com.cmcc.wallet.mocam.aidl.RemoteWatcher");
      _data.writeInt(reqId);
      _data.writeInt(type);
      _data.writeInt(status);
      _data.writeString(message);

      remote.transact(RemoteWatcherStub.TRANSACTION_onEvent, _data, _reply, 0);

      _reply.readException();
    } finally
    {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public final IBinder asBinder()
  {
    return remote;
  }
}
