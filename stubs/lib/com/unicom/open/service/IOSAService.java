/*
 * Stand-in for the Unicom OSA service's AIDL interface (com.unicom.open.service), which the
 * carrier's service app defines and no registry serves: the Binder code that aidl would generate
 * for `String transact(String json); void init(String json, IOSAServiceCallback callback);`.
 */
package com.unicom.open.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Marshals transact and init calls over Binder under the interface descriptor, as aidl's generated
 * code does, except that this Proxy lacks the getInterfaceDescriptor method that aidl gives it.
 */
public interface IOSAService extends IInterface {

	String transact(String json) throws RemoteException;

	void init(String json, IOSAServiceCallback callback) throws RemoteException;

	abstract class Stub extends Binder implements IOSAService {
		private static final String DESCRIPTOR = "com.unicom.open.service.IOSAService";
		static final int TRANSACTION_transact = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOSAService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IOSAService ? (IOSAService) local : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case TRANSACTION_transact:
				data.enforceInterface(DESCRIPTOR);
				String answer = transact(data.readString());
				reply.writeNoException();
				reply.writeString(answer);
				return true;
			case TRANSACTION_init:
				data.enforceInterface(DESCRIPTOR);
				init(data.readString(), IOSAServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements IOSAService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String transact(String json) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(json);
					remote.transact(TRANSACTION_transact, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void init(String json, IOSAServiceCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(json);
					data.writeStrongBinder(callback == null ? null : callback.asBinder());
					remote.transact(TRANSACTION_init, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
