/*
 * Splits a card's APDU reply into the trailing two-byte status word and the data before it, for
 * Guang'an merchant card code.
 */
package com.pelberex.onekiss.city.guangan.business;

import com.pelberex.onekiss.nfc.card.CardOwner;

import java.util.Arrays;

/**
 * 广安商户消费的读写卡基类（APDU 工具来自 CardOwner）
 */
public class CardBase extends CardOwner {

	/**
	 * 应答拆为 [状态字, 数据]
	 */
	protected static byte[][] getResponse(byte[] response) {
		int len = response.length;
		// Needs at least two bytes; e.g. {01,02,90,00} gives {{90,00},{01,02}}.
		return new byte[][] { new byte[] { response[len - 2], response[len - 1] }, Arrays.copyOf(response, len - 2) };
	}
}
