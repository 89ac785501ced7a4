/*
 * Base for card readers and writers. It builds APDU commands as hex text and converts between hex
 * and bytes through HexCodec. The READ RECORD command lists for three file identifiers are built
 * once at class load. Subclasses override the read and write hooks, whose base versions return
 * null.
 */
package com.pelberex.onekiss.nfc.card;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.pelberex.onekiss.simCardtools.HexCodec;

/**
 * 读卡器、写卡器的基类：APDU 构造与十六进制转换，交易明细的读取命令
 */
public abstract class CardOwner {

	/** 成功状态字 90 00 */
	protected static final byte[] SELECT_OK_SW = { (byte) 0x90, 0x00 };

	/** 读交易明细：READ RECORD 1..10，SFI 0x18 */
	protected static final String[] SAMPLE_COMMAND_LOG = readRecords(0x18);
	/** 自贡：READ RECORD 1..10，SFI 0x1A */
	protected static final String[] ZIGONG_SAMPLE_COMMAND_LOG = readRecords(0x1A);
	/** 绵阳：READ RECORD 1..10，SFI 0x09 */
	protected static final String[] MIANYANG_SAMPLE_COMMAND_LOG = readRecords(0x09);

	private static String[] readRecords(int sfi) {
		String[] commands = new String[10];
		for (int i = 0; i < commands.length; i++) {
			// P1 is the record number 1..10, P2 is (SFI << 3) | 4, and 17 asks for 23 bytes; for
			// SFI 0x18 the first command is 00B201C417.
			commands[i] = String.format("00B2%02X%02X17", i + 1, (sfi << 3) | 4);
		}
		return commands;
	}

	/**
	 * SELECT by name：00A40400 + 长度 + AID
	 */
	public static byte[] BuildSelectApdu(String aid) {
		// Lc is the hex character count halved, so a 14-character AID gives 07; the AID must be
		// even-length hex with no spaces.
		return HexStringToByteArray("00A40400" + String.format("%02X", aid.length() / 2) + aid);
	}

	public static String ByteArrayToHexString(byte[] bytes) {
		return HexCodec.hexEncode(bytes);
	}

	public static byte[] HexStringToByteArray(String hex) {
		return HexCodec.hexDecode(hex);
	}

	/**
	 * 读卡：卡号、余额与交易明细，由各城市的读卡器实现
	 */
	public RecordMessage tagDiscoveredWithIsoDep(Context context, IsoDep isoDep, String aid, String serviceId) {
		// A reader that does not override this reports null, meaning no result.
		return null;
	}

	/**
	 * 写卡的一步，由各城市的写卡器实现
	 */
	protected String load(int step, Tag tag) {
		return null;
	}
}
