/*
 * Stand-in for the Open Mobile API's Reader (see SEService).
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Reader {
	private final String name;
	final SEService.Card card;

	Reader(String name, SEService.Card card) {
		this.name = name;
		this.card = card;
	}

	public String getName() {
		return name;
	}

	public Session openSession() throws IOException {
		return new Session(this);
	}
}
