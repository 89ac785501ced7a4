/*
 * Holds public string constants written as Unicode escapes. They are named for a wallet
 * notification title and for the titles and texts of the downloading, download-complete and
 * download-failed states, and are compiled into any caller that uses them.
 */
package cn.sysavex.wallet.sp.util;

public class CommonVariables {
	public static final String WALLET_NOTIFICATION_TITLE
	= "\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8";
	public final static String WALLET_DOWNLOADING_TITLE
	= "\u5bee\ufffd\u6fee\u5b29\u7b05\u675e\ufffd";
	public final static String WALLET_DOWNLOADING_CONTENT
	= "\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8";
	public final static String WALLET_DOWNLOAD_COMPLETE_TITLE
	= "\u6d93\u5b2d\u6d47\u7039\u5c7e\u579a";
	public final static String WALLET_DOWNLOAD_COMPLETE_CONTENT
	= "\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8\u6d93\u5b2d\u6d47\u7039\u5c7e\u579a";
	public final static String WALLET_DOWNLOAD_FAILED_TITLE
	= "\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6";
	public final static String WALLET_DOWNLOAD_FAILED_CONTENT
	= "\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6";
	/**
	 * Both numbered variants end, after a comma, with the same escape sequence as
	 * WALLET_DOWNLOAD_FAILED_CONTENT, each behind a different leading phrase.
	 */
	public final static String WALLET_DOWNLOAD_FAILED_CONTENT1
	= "\u93c8\u5d85\u59df\u9363\u3126\u68e4\u935d\u5d85\u7c32,\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6";
	public final static String WALLET_DOWNLOAD_FAILED_CONTENT2
	= "\u7f03\u6220\u7cb6\u5bee\u509a\u7236,\u93b5\u5b2b\u6e80\u95bd\u535e\u5bd8\u6d93\u5b2d\u6d47\u6fb6\u8fab\u89e6";
	
}
