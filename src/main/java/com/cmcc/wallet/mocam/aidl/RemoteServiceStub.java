/*
 * Receiving side of RemoteService. onTransact checks the interface token, then hands the Parcels
 * to one private reader per transaction code. Each reader pulls the arguments in the order
 * RemoteServiceProxy wrote them, calls the abstract method a subclass supplies, and writes
 * writeNoException followed by any return value. asInterface gives callers either this local
 * object or a RemoteServiceProxy around a remote binder.
 */
package com.cmcc.wallet.mocam.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceStub extends Binder
	    implements RemoteService {
		
	private static final String DESCRIPTOR = "com.cmcc.wallet.mocam.aidl.RemoteServiceBinder";
	
	/**
	 * The codes run from 0 to 5 above FIRST_CALL_TRANSACTION in an order unlike the declaration
	 * order in RemoteService; the shared constant, not position in the interface, ties each proxy
	 * call to its reader.
	 */
	static final int TRANSACTION_queryId = (FIRST_CALL_TRANSACTION+0);
	static final int TRANSACTION_registerWatcher = (FIRST_CALL_TRANSACTION+1);
	static final int TRANSACTION_unregister = (FIRST_CALL_TRANSACTION+2);
	static final int TRANSACTION_process = (FIRST_CALL_TRANSACTION+3);
	static final int TRANSACTION_update = (FIRST_CALL_TRANSACTION+4);
	static final int TRANSACTION_query = (FIRST_CALL_TRANSACTION+5);
	
	public RemoteServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}
	
	/**
	 * A binder for an object in this process yields the stub registered by attachInterface, so
	 * calls skip Parcel marshalling; any other binder yields a new RemoteServiceProxy, and null
	 * yields null.
	 */
	public static RemoteService asInterface(IBinder binder) {
		if((binder == null)) {
			return null;
		}
		IInterface iin = (IInterface)binder.queryLocalInterface(DESCRIPTOR);
		if((iin!=null)&&(iin instanceof RemoteService)) {
			return ((RemoteService)iin);
		}
		return new RemoteServiceProxy(binder);
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int handler, Parcel request, Parcel response, int flags) throws RemoteException {
		switch(handler){
			case INTERFACE_TRANSACTION: {
				response.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_process:{
				// enforceInterface throws SecurityException when the caller's token is not
				// DESCRIPTOR, so a mismatched client never reaches the readers.
				request.enforceInterface(DESCRIPTOR);
				return this.onProcess(request, response);
			}
			case TRANSACTION_queryId:{
				request.enforceInterface(DESCRIPTOR);
				return this.onQueryId(request, response);
			}
			case TRANSACTION_registerWatcher:{
				request.enforceInterface(DESCRIPTOR);
				return this.onRegisterWatcher(request, response);
			}
			case TRANSACTION_unregister:{
				request.enforceInterface(DESCRIPTOR);
				return this.onUnregister(request, response);
			}
			case TRANSACTION_update:{
				request.enforceInterface(DESCRIPTOR);
				return this.onUpdate(request, response);
			}
			case TRANSACTION_query:{
				request.enforceInterface(DESCRIPTOR);
				return this.onQuery(request, response);
			}
		}
		return super.onTransact(handler, request, response, flags);
	}
	
	private boolean onQueryId(Parcel request, Parcel response) throws RemoteException {
		String name = request.readString();
		long identifier = queryId(name);
		response.writeNoException();
		response.writeLong(identifier);
		return true;
	}
	
	private boolean onRegisterWatcher(Parcel request, Parcel response) throws RemoteException {
		long identifier = request.readLong();
		IBinder binder = request.readStrongBinder();
		RemoteWatcher watcher;
		if (binder == null) {
			watcher = null;
		} else {
			// Same unwrap as asInterface, applied to a RemoteWatcher: a watcher local to this
			// process is used directly, and any other is wrapped in RemoteWatcherProxy.
			IInterface iin = binder.queryLocalInterface("com.cmcc.wallet.mocam.aidl.RemoteWatcher");
			watcher = (iin != null && iin instanceof RemoteWatcher) ? (RemoteWatcher) iin : new RemoteWatcherProxy(binder);
		}
		registerWatcher(identifier, watcher);
		response.writeNoException();
		return true;
	}
	
	private boolean onUnregister(Parcel request, Parcel response) throws RemoteException {
		long identifier = request.readLong();
		unregister(identifier);
		response.writeNoException();
		return true;
	}
	
	private boolean onProcess(Parcel request, Parcel response) throws RemoteException {
		long identifier = request.readLong();
		int action = request.readInt();
		int type = request.readInt();
		String message = request.readString();
		// Arguments pass by position, so the value read as action becomes the interface's key and
		// type becomes its action; in onUpdate, status likewise lands in flags.
		int status = process(identifier, action, type, message);
		response.writeNoException();
		response.writeInt(status);
		return true;
	}
	
	private boolean onUpdate(Parcel request, Parcel response) throws RemoteException {
		long identifier = request.readLong();
		int action = request.readInt();
		int op = request.readInt();
		int status = request.readInt();
		String params = request.readString();
		update(identifier, action, op, status, params);
		response.writeNoException();
		return true;
	}
	
	private boolean onQuery(Parcel request, Parcel response) throws RemoteException {
		long identifier = request.readLong();
		int limit = request.readInt();
		String msg = query(identifier, limit);
		response.writeNoException();
		response.writeString(msg);
		return true;
	}
}
