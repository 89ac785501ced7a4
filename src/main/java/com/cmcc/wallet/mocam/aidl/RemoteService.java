/*
 * Binder contract in which process, query, unregister, update and registerWatcher take a long
 * applet id, and queryId takes a String and returns a long; RemoteWatcher is the callback type
 * registered per id.
 */
package com.cmcc.wallet.mocam.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteService extends IInterface {
	int process(long appletId, int key, int action, String info) throws RemoteException;
    long queryId(String name) throws RemoteException;
    String query(long appletId, int size) throws RemoteException;
    void unregister(long appletId) throws RemoteException;
	void update(long appletId, int key, int operation, int flags, String info) throws RemoteException;
    void registerWatcher(long appletId,RemoteWatcher watcher) throws RemoteException;
}
