/*
 * Callback contract passed to RemoteService.registerWatcher; onResult returns an int to the
 * caller, while onEvent returns nothing.
 */
package com.cmcc.wallet.mocam.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteWatcher extends IInterface {
	public int onResult(int operation, int status, String response) throws RemoteException;
	public void onEvent(int code, int reference, int status, String reason) throws RemoteException;
}
