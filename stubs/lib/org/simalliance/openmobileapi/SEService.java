/*
 * Stand-in for the SIM Alliance Open Mobile API (org.simalliance.openmobileapi), which a phone's
 * platform provides and no registry serves. It offers only the members the app calls. Its one
 * reader talks to the card that the host plugs in as SEService.card (the simulated SIM card);
 * with no card plugged in there is no reader, as on a phone without a secure element.
 */
package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class SEService {

	/** A secure element: takes a command APDU, answers a response APDU (data and status word). */
	public interface Card {
		byte[] transmit(byte[] command) throws IOException;
	}

	public interface CallBack {
		void serviceConnected(SEService service);
	}

	/** The SIM card of this phone, plugged in by the host; null means none. */
	public static volatile Card card;

	private boolean connected;

	public SEService(final Context context, final CallBack listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				if (listener != null) {
					listener.serviceConnected(SEService.this);
				}
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public Reader[] getReaders() {
		if (!connected) {
			throw new IllegalStateException("service not connected");
		}
		Card c = card;
		return c == null ? new Reader[0] : new Reader[] { new Reader("SIM1", c) };
	}

	public void shutdown() {
		connected = false;
	}
}
