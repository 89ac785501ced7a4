/*
 * Binder contract for a large set of wallet calls, grouped by blank lines. Nearly all of them
 * return an int. The parameters are only primitives, Strings, a String array or a
 * MessageDispatcher. Extending IInterface means every implementation must also supply asBinder.
 * Many methods share exactly the same parameter types, so calling the wrong one still compiles.
 */
package com.cmcc.wallet.mocam.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface WalletService extends IInterface {

	/**
	 * getFieldA through getFieldH take no arguments and all return int, so their signatures give
	 * callers nothing to tell them apart by.
	 */
	int getFieldA() throws RemoteException;
	int getFieldB() throws RemoteException;
	int getFieldC() throws RemoteException;
	int getFieldD() throws RemoteException;
	int getFieldE() throws RemoteException;
	int getFieldF() throws RemoteException;
	int getFieldG() throws RemoteException;
	int getFieldH() throws RemoteException;

	/**
	 * The coordinates are doubles. reportRegionDetail differs from reportRegion only by one extra
	 * String after addr, and reportPositionDetail extends reportPosition with two Strings and four
	 * ints.
	 */
	int reportPosition(double x, double y, int frequency) throws RemoteException;
	int reportPositionDetail(double x, double y, int frequency, String name, String hash, int flags, int code, int result, int limit) throws RemoteException;
	int reportRegion(double x, double y, String code, String addr, int value, int level, int result, int limit) throws RemoteException;
	int reportRegionDetail(double x, double y, String code, String addr, String extra, int value, int level, int result, int limit) throws RemoteException;

	int getSlot(int slot, int flags) throws RemoteException;
	int setCodeDetail(int flag, int index, String label, String detail) throws RemoteException;
	int processData(int type, String data) throws RemoteException;
	int setCodeNote(int flag, String label, String detail, String field, String note) throws RemoteException;
	int selectApplet(long token) throws RemoteException;
	int updateApplet(long token, String info) throws RemoteException;
	int getTokenOf(String name) throws RemoteException;
	/**
	 * setOption, setMode and setState all take (String, byte). A byte holds -128 to 127, so an int
	 * must be cast and may wrap; for example, (byte) 200 becomes -56.
	 */
	int setOption(String name, byte value) throws RemoteException;
	int getAccountFlag(String account, int flag) throws RemoteException;
	/**
	 * getAccountTriple, setAccountRange and setAccountLimit share (String, int, int), which only
	 * the method name distinguishes.
	 */
	int getAccountTriple(String account, int flag, int index) throws RemoteException;
	/**
	 * bindAccount, unbindAccount, verifyPassword, changePassword, signData, verifySign,
	 * encryptData and decryptData all take two Strings and return int.
	 */
	int bindAccount(String account, String info) throws RemoteException;
	int setAccountValue(String account, String label, int value) throws RemoteException;
	/**
	 * queryAccountRange, queryRecords, queryTransactions and queryLogs all take (String, String,
	 * int, int); writeRecord adds a trailing byte.
	 */
	int queryAccountRange(String account, String label, int index, int count) throws RemoteException;
	int writeRecord(String account, String label, int index, int count, byte flag) throws RemoteException;
	/**
	 * setAccountQuad, setAccountPairText, setAccountLimitNote, setAccountPairLimitNote and
	 * setAccountTextNote share (String, String, int, int, String); setAccountPairTextNote extends
	 * that shape with two more Strings.
	 */
	int setAccountQuad(String account, String label, int index, int count, String note) throws RemoteException;
	int setAccountPairTextNote(String account, String label, int index, int count, String note, String detail, String field) throws RemoteException;
	int setAccountTriple(String account, String label, String detail) throws RemoteException;
	int setAccountQuadText(String account, String label, String detail, String field) throws RemoteException;
	int setAccountQuint(String account, String label, String detail, String field, String note) throws RemoteException;
	/**
	 * setAccountFullDetail takes twelve Strings, while setAccountFull and setAccountFullExt take
	 * thirteen, with the extra one last. With so many Strings in a row, an argument shifted by one
	 * place still compiles.
	 */
	int setAccountFullDetail(String account, String label, String detail, String field, String note, String desc, String extra, String type, String date, String brand, String value, String code) throws RemoteException;
	int setAccountFull(String account, String label, String detail, String field, String note, String desc, String extra, String type, String date, String brand, String value, String code, String remark) throws RemoteException;
	/**
	 * setEnabledAccount takes (String, boolean) and setAccountEnabled takes (boolean, String), so
	 * swapped arguments fail to compile but calling the other method does not.
	 */
	int setEnabledAccount(String account, boolean enabled) throws RemoteException;
	int setAccountEnabled(boolean enabled, String account) throws RemoteException;
	/**
	 * setEnabledFlags and setVisibleFlags both take two booleans.
	 */
	int setEnabledFlags(boolean first, boolean second) throws RemoteException;
	/**
	 * registerAccounts takes a String array, while setAccounts takes one String.
	 */
	int registerAccounts(String[] accounts) throws RemoteException;

	void checkCodeState() throws RemoteException;
	void setFlags(int flag, int index, String label) throws RemoteException;
	/**
	 * Across a binder, the dispatcher's asBinder is what travels, so the implementation can call
	 * sendStatus, sendMessage and sendMessageAck back on it.
	 */
	void registerListener(MessageDispatcher dispatcher) throws RemoteException;
	boolean checkCode(int value) throws RemoteException;

	int openChannel() throws RemoteException;
	int upgrade(int type, int info) throws RemoteException;
	int removeApplet(long token) throws RemoteException;
	int getWeightOf(String mode) throws RemoteException;
	int setMode(String name, byte value) throws RemoteException;
	int setAccountRange(String account, int flag, int start) throws RemoteException;
	int unbindAccount(String account, String info) throws RemoteException;
	int queryRecords(String account, String label, int index, int count) throws RemoteException;
	int setAccountPairText(String account, String label, int index, int count, String note) throws RemoteException;
	/**
	 * setAccountTriple, setAccountTripleText, setAccountTripleNote and setAccountTripleDetail all
	 * take three Strings.
	 */
	int setAccountTripleText(String account, String label, String detail) throws RemoteException;
	/**
	 * setAccountPairDetail shares four Strings with setAccountQuadText, setAccountQuadNote and
	 * setAccountQuadDetail.
	 */
	int setAccountPairDetail(String account, String label, String detail, String field) throws RemoteException;
	int setAccountFullExt(String account, String label, String detail, String field, String note, String desc, String extra, String type, String date, String brand, String value, String code, String remark) throws RemoteException;
	int setVisibleFlags(boolean first, boolean second) throws RemoteException;

	int closeChannel() throws RemoteException;
	int switchApplet(int type, int info) throws RemoteException;
	int activateApplet(long token) throws RemoteException;
	int setState(String name, byte value) throws RemoteException;
	int setAccountLimit(String account, int flag, int count) throws RemoteException;
	int verifyPassword(String account, String password) throws RemoteException;
	int queryTransactions(String account, String label, int index, int count) throws RemoteException;
	int setAccountLimitNote(String account, String label, int index, int count, String note) throws RemoteException;
	int setAccountTripleNote(String account, String label, String detail) throws RemoteException;
	int setAccountQuadNote(String account, String label, String detail, String field) throws RemoteException;
	void setAccounts(String accounts) throws RemoteException;

	int resetChannel() throws RemoteException;
	int selectSlot(int slot, int flags) throws RemoteException;
	int getLevelOf(String text) throws RemoteException;
	int changePassword(String account, String password) throws RemoteException;
	int queryLogs(String account, String label, int index, int count) throws RemoteException;
	int setAccountPairLimitNote(String account, String label, int index, int count, String note) throws RemoteException;
	int setAccountTripleDetail(String account, String label, String detail) throws RemoteException;
	int setAccountQuadDetail(String account, String label, String detail, String field) throws RemoteException;

	int getChannelStatus() throws RemoteException;
	int getScopeOf(String label) throws RemoteException;
	int signData(String account, String data) throws RemoteException;
	int setAccountTextNote(String account, String label, int index, int count, String note) throws RemoteException;

	int getCardStatus() throws RemoteException;
	int getCodeOf(String detail) throws RemoteException;
	int verifySign(String account, String data) throws RemoteException;

	/**
	 * getChannelOf and the other get…Of and getTokenOf lookups each take one String and return
	 * int.
	 */
	int getChannelOf(String value) throws RemoteException;
	int encryptData(String account, String data) throws RemoteException;
	/**
	 * getName, getVersion, getIccid and getApplets are the only methods returning String, and
	 * their signatures do not rule out null.
	 */
	String getName() throws RemoteException;

	int getRegionOf(String label) throws RemoteException;
	int decryptData(String account, String data) throws RemoteException;
	String getVersion() throws RemoteException;

	int getStateOf(String value) throws RemoteException;
	String getIccid() throws RemoteException;

	int getAppletCount() throws RemoteException;
	int getTypeOf(String value) throws RemoteException;
	int getKeyStatus() throws RemoteException;
	int getIndexOf(String value) throws RemoteException;
	/**
	 * initChannel, initCard, syncApplets, refreshCard and the other no-argument methods here
	 * return int.
	 */
	int initChannel() throws RemoteException;
	int getVersionOf(String value) throws RemoteException;
	int initCard() throws RemoteException;
	int getSizeOf(String value) throws RemoteException;
	int syncApplets() throws RemoteException;
	int getStatusOf(String value) throws RemoteException;
	int refreshCard() throws RemoteException;
	int getBalanceOf(String value) throws RemoteException;
	int checkSecureElement() throws RemoteException;
	int getLimitOf(String value) throws RemoteException;
	int getSessionState() throws RemoteException;
	void setInfo(String info) throws RemoteException;
	int startSession() throws RemoteException;
	int getKeyOf(String value) throws RemoteException;
	int endSession() throws RemoteException;
	int getModeOf(String value) throws RemoteException;
	int cancelOperation() throws RemoteException;
	int getResultOf(String value) throws RemoteException;
	int getOperationState() throws RemoteException;
	int getNetworkState() throws RemoteException;
	String getApplets() throws RemoteException;
	int lockCard() throws RemoteException;
	int unlockCard() throws RemoteException;
	int clearCache() throws RemoteException;
}
