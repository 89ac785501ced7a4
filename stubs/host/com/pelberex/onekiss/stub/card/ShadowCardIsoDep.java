/*
 * The NFC radio under Robolectric (the host's part): an IsoDep whose commands reach the simulated
 * card that the host held to the phone (tap), instead of the phone's NFC service.
 */
package com.pelberex.onekiss.stub.card;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowBasicTagTechnology {

	private static final Map<String, PurseCard> CARDS = new HashMap<String, PurseCard>();

	private Tag tag;
	private boolean connected;
	private int timeout;

	/** Holds the card to the phone: the tag that Android hands the app for it. */
	public static Tag tap(PurseCard card) {
		byte[] id = com.pelberex.onekiss.stub.server.PurseKeys.hex(card.cardNo.substring(8));
		CARDS.put(card.cardNo.substring(8), card);
		return Tag.createMockTag(id, new int[] { TagTechnology.ISO_DEP }, new Bundle[] { new Bundle() }, 0L);
	}

	@Implementation
	protected void __constructor__(Tag tag) {
		this.tag = tag;
	}

	private PurseCard card() {
		return CARDS.get(com.pelberex.onekiss.stub.server.PurseKeys.hex(tag.getId()));
	}

	@Implementation
	protected void connect() throws IOException {
		PurseCard card = card();
		if (card == null || card.removed) {
			throw new TagLostException();
		}
		connected = true;
	}

	@Implementation
	protected void close() {
		connected = false;
	}

	@Implementation
	protected boolean isConnected() {
		return connected;
	}

	@Implementation
	protected byte[] transceive(byte[] data) throws IOException {
		if (!connected) {
			throw new IllegalStateException("not connected");
		}
		PurseCard card = card();
		if (card == null || card.removed) {
			throw new TagLostException();
		}
		return card.transmit(data);
	}

	@Implementation
	protected void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Implementation
	protected int getTimeout() {
		return timeout;
	}

	@Implementation
	protected int getMaxTransceiveLength() {
		return 261;
	}
}
