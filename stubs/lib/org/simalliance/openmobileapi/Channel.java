/*
 * Stand-in for the Open Mobile API's Channel (see SEService).
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {
	private final SEService.Card card;
	private boolean closed;

	Channel(SEService.Card card) {
		this.card = card;
	}

	public byte[] transmit(byte[] command) throws IOException {
		if (closed) {
			throw new IllegalStateException("channel closed");
		}
		return card.transmit(command);
	}

	public void close() {
		closed = true;
	}
}
