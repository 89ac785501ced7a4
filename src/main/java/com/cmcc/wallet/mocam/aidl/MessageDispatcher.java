/*
 * Binder callback contract: MessageDispatcherProxy marshals these three calls and
 * MessageDispatcherStub unpacks them, each carrying ints plus at most one String.
 */
package com.cmcc.wallet.mocam.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface MessageDispatcher extends IInterface {
    public void sendStatus(int status) throws RemoteException;
    public void sendMessage(int sessionId, int key, int operation, String response) throws RemoteException;
    public void sendMessageAck(int key, int operation, int appletId, String request) throws RemoteException;
}
