/*
 * Part of the stand-in for the Unicom wallet SDK (see SPApplication): the binding listener.
 */
package cn.sysavex.wallet.sp;

public interface OnServiceConnectedListener {
	void onConnected();

	void onDisconnected();

	void onConnectFailed();
}
