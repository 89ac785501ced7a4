/*
 * Receiving half of the MessageDispatcher binder. A subclass implements the three methods, and
 * onTransact decodes each incoming Parcel by its transaction code and calls them. attachInterface
 * in the constructor lets asInterface hand a caller in the same process this object directly
 * instead of a MessageDispatcherProxy.
 */
package com.cmcc.wallet.mocam.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MessageDispatcherStub extends Binder
		implements MessageDispatcher {
	private static final String DESCRIPTOR = "com.cmcc.wallet.mocam.aidl.MessageDispatcher";
	/**
	 * The codes are offsets 0, 1 and 2 from FIRST_CALL_TRANSACTION; MessageDispatcherProxy sends
	 * these same constants, so both sides stay in step within one build.
	 */
	static final int TRANSACTION_sendStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_sendMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_sendMessageAck = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

	public MessageDispatcherStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns null for a null binder, the local object when queryLocalInterface finds one with
	 * this descriptor, and otherwise a new MessageDispatcherProxy around the binder.
	 */
	private static MessageDispatcher asInterface(IBinder obj) {
		if (obj == null)
			return null;
		IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
		if ((iin != null) && (iin instanceof MessageDispatcher))
			return (MessageDispatcher) iin;
		return new MessageDispatcherProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// This framework code asks for the descriptor; it is answered without enforceInterface,
		// since its Parcel carries no token.
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_sendStatus: {
			data.enforceInterface(DESCRIPTOR);
			int _arg0;
			_arg0 = data.readInt();
			this.sendStatus(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendMessage: {
			data.enforceInterface(DESCRIPTOR);
			int _arg0;
			_arg0 = data.readInt();
			int _arg1;
			_arg1 = data.readInt();
			int _arg2;
			_arg2 = data.readInt();
			String _arg3;
			_arg3 = data.readString();
			this.sendMessage(_arg0, _arg1, _arg2, _arg3);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendMessageAck: {
			data.enforceInterface(DESCRIPTOR);
			int _arg0;
			_arg0 = data.readInt();
			int _arg1;
			_arg1 = data.readInt();
			int _arg2;
			_arg2 = data.readInt();
			String _arg3;
			_arg3 = data.readString();
			this.sendMessageAck(_arg0, _arg1, _arg2, _arg3);
			reply.writeNoException();
			return true;
		}
		}
		// Codes not handled above fall back to Binder.onTransact, which deals with
		// framework-reserved codes and reports anything else as not handled.
		return super.onTransact(code, data, reply, flags);
	}
}
