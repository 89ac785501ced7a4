/*
 * Stand-in for the Unicom OSA service's AIDL callback interface (com.unicom.open.service), which
 * the carrier's service app defines and no registry serves: the Binder code that aidl would
 * generate for `void onStart(); void result(int code);`.
 */
package com.unicom.open.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Marshals onStart and result callbacks over Binder as aidl's generated code does, except that
 * this Proxy has no getInterfaceDescriptor method, which aidl would generate.
 */
public interface IOSAServiceCallback extends IInterface {

	void onStart() throws RemoteException;

	void result(int code) throws RemoteException;

	abstract class Stub extends Binder implements IOSAServiceCallback {
		private static final String DESCRIPTOR = "com.unicom.open.service.IOSAServiceCallback";
		static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_result = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOSAServiceCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IOSAServiceCallback ? (IOSAServiceCallback) local : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_onStart || code == TRANSACTION_result) {
				data.enforceInterface(DESCRIPTOR);
				if (code == TRANSACTION_onStart) {
					onStart();
				} else {
					result(data.readInt());
				}
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IOSAServiceCallback {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onStart() throws RemoteException {
				call(TRANSACTION_onStart, 0, false);
			}

			@Override
			public void result(int code) throws RemoteException {
				call(TRANSACTION_result, code, true);
			}

			private void call(int transaction, int value, boolean withValue) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (withValue) {
						data.writeInt(value);
					}
					remote.transact(transaction, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
