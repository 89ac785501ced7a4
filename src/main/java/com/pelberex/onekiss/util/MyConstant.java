/*
 * Shared constants for application and terminal codes, result codes and Chinese status labels,
 * plus two mutable static ticket counters.
 */
package com.pelberex.onekiss.util;

public class MyConstant
{
	public static final String ApplicationNo = "0000";
	
	public static final String TerminalTpyeNo = "00";
	
	public static final String MAC = "1234567812345678";
	
	public static final String DO_SCC = "0000";
	
	public static final String DO_FAIL = "1111";
	
	public static final String SCC = "00";

	/**
	 * Static and not final, so any code can change these counts and every reader sees the same
	 * values.
	 */
	public static int towTicketNum = 0;

	public static int oneTicketNum = 0;
	
	public static final String consumption = "消费";

	public static final String buy = "购买";

	public static final String refundTicket = "退票";
	
	public static final String effective = "有效";

	public static final String invalid = "无效";

	public static final String beOverdue = "过期";

}
