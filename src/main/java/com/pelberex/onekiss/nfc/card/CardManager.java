/*
 * Holds the filters for NFC foreground dispatch: one TECH_DISCOVERED intent filter and a tech list
 * whose inner arrays are separate choices, so a tag matches if it supports any one of IsoDep, NfcA
 * or NfcB.
 */
package com.pelberex.onekiss.nfc.card;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;

/**
 * NFC 前台分发的过滤条件：ISO 14443 (IsoDep) 的 CPU 卡
 */
public class CardManager {

	public static final IntentFilter[] FILTERS = { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };

	public static final String[][] TECHLISTS = { { IsoDep.class.getName() }, { NfcA.class.getName() },
			{ NfcB.class.getName() } };
}
