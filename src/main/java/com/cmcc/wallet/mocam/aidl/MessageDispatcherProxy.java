/*
 * Client-side half of the MessageDispatcher binder. Each method packs its arguments into a Parcel
 * behind the interface token, sends a synchronous transaction to the wrapped IBinder, and rethrows
 * any exception the far side reported. The order of the writes here must match the order of the
 * reads in MessageDispatcherStub.onTransact. The transaction codes come from that class.
 */
package com.cmcc.wallet.mocam.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class MessageDispatcherProxy implements MessageDispatcher {

	/**
	 * The binder that MessageDispatcherStub.asInterface wraps when the object is not local;
	 * asBinder returns it unchanged.
	 */
	private IBinder remote;

	MessageDispatcherProxy(IBinder remote) {
		this.remote = remote;
	}

	/**
	 * Must equal MessageDispatcherStub.DESCRIPTOR, because the receiver's enforceInterface rejects
	 * a Parcel whose token differs.
	 */
	private static String getInterfaceDescriptor() {
		return "com.cmcc.wallet.mocam.aidl.MessageDispatcher";
	}

	@Override
	public final void sendStatus(int status) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken(getInterfaceDescriptor());
			_data.writeInt(status);
			remote.transact(
					MessageDispatcherStub.TRANSACTION_sendStatus, _data, _reply, 0);
			// readException throws here if the receiving stub wrote an exception instead of
			// writeNoException; the finally block still recycles both Parcels.
			_reply.readException();

		} finally {
			_reply.recycle();
			_data.recycle();
		}

	}

	@Override
	public final void sendMessage(int sessionId, int key, int operation,
			String response) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {

			_data.writeInterfaceToken(getInterfaceDescriptor());
			_data.writeInt(sessionId);
			_data.writeInt(key);
			_data.writeInt(operation);
			_data.writeString(response);
			remote.transact(
					MessageDispatcherStub.TRANSACTION_sendMessage, _data, _reply, 0);
			_reply.readException();

		} finally {

			_reply.recycle();
			_data.recycle();
			
		}

	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final void sendMessageAck(int key, int operation, int appletId,
			String request) throws RemoteException {

		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();

		try {
			
			_data.writeInterfaceToken(getInterfaceDescriptor());
			_data.writeInt(key);
			_data.writeInt(operation);
			_data.writeInt(appletId);
			_data.writeString(request);
			remote.transact(
					MessageDispatcherStub.TRANSACTION_sendMessageAck, _data, _reply, 0);
			_reply.readException();

		} finally {

			_reply.recycle();
			_data.recycle();
			
		}

	}

}
