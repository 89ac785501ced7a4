/*
 * Stand-in for the Open Mobile API's Session (see SEService): a channel is opened by a SELECT by
 * name on the card.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.NoSuchElementException;

public class Session {
	private final Reader reader;
	private boolean closed;

	Session(Reader reader) {
		this.reader = reader;
	}

	public Channel openLogicalChannel(byte[] aid) throws IOException {
		if (closed) {
			throw new IllegalStateException("session closed");
		}
		byte[] select = new byte[5 + aid.length];
		select[1] = (byte) 0xA4;
		select[2] = 0x04;
		select[4] = (byte) aid.length;
		System.arraycopy(aid, 0, select, 5, aid.length);
		byte[] response = reader.card.transmit(select);
		int n = response.length;
		if (n < 2 || response[n - 2] != (byte) 0x90 || response[n - 1] != 0x00) {
			throw new NoSuchElementException("applet not found");
		}
		return new Channel(reader.card);
	}

	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}
}
