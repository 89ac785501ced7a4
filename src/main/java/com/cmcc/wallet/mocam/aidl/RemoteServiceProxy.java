/*
 * Client-side RemoteService. Each call writes the interface token and its arguments, transacts
 * synchronously on the wrapped binder, then reads back any remote exception and after it any
 * return value. The field order in each method must match the matching on* reader in
 * RemoteServiceStub. Both Parcels are recycled in finally, whether or not the call threw.
 */
package com.cmcc.wallet.mocam.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteServiceProxy implements RemoteService {

    private IBinder remote;
    
    RemoteServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * RemoteServiceStub checks the token against its DESCRIPTOR, which is this same string; a
     * mismatch makes enforceInterface throw on the receiving side.
     */
    private static String getInterfaceDescriptor() {
        return "com.cmcc.wallet.mocam.aidl.RemoteServiceBinder";
    }

	@Override
	public final int process(long appletId, int key, int operation,
			String request) throws RemoteException {
		int result = 0;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			// The order long, int, int, String matches what onProcess reads; parameter names
			// differ between the interface, this proxy and the stub, so only position links them.
			data.writeLong(appletId);
			data.writeInt(key);
			data.writeInt(operation);
			data.writeString(request);
			remote.transact(RemoteServiceStub.TRANSACTION_process,data,reply,0);
			reply.readException();
			// The result is read only after readException, matching onProcess, which writes
			// writeNoException before writeInt.
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final long queryId(String subject) throws RemoteException {
		long identifier = 0L;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(subject);
			remote.transact(RemoteServiceStub.TRANSACTION_queryId, data, reply, 0);
			reply.readException();
			identifier = reply.readLong();
		}finally {
			reply.recycle();
			data.recycle();
		}
		return identifier;
	}

	@Override
	public final String query(long appletId, int type) throws RemoteException {
		String result = null;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeLong(appletId);
			// The single int is the interface's size argument; it is sent as is, and onQuery reads
			// it into limit.
			data.writeInt(type);
			remote.transact(RemoteServiceStub.TRANSACTION_query, data, reply, 0);
			reply.readException();
			result = reply.readString();
		}finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final void unregister(long appletId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeLong(appletId);
			remote.transact(RemoteServiceStub.TRANSACTION_unregister,data,reply,0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void update(long appletId, int key, int operation, int status,
			String response) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeLong(appletId);
			data.writeInt(key);
			data.writeInt(operation);
			data.writeInt(status);
			data.writeString(response);
			remote.transact(RemoteServiceStub.TRANSACTION_update,data,reply,0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void registerWatcher(long appletId, RemoteWatcher watcher)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeLong(appletId);
			// A null watcher goes out as a null binder, which onRegisterWatcher turns back into a
			// null RemoteWatcher; otherwise its binder is sent so the receiver can call onResult
			// and onEvent on it.
			data.writeStrongBinder((watcher != null) ? watcher.asBinder() : null);
			remote.transact(RemoteServiceStub.TRANSACTION_registerWatcher,data,reply,0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}
}
