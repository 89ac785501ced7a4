package com.renlelio.securityx.tool;

import com.renlelio.securityx.factory.SecurityxFactory;

public class SecurityxTool {
	/**初始化密钥
	 * @param phone 用户手机号
	 * @param userId 用户编码
	 * @param time 时间（年月日时分秒）
	 * @throws Exception
	 */
	public static void initMacKey(String phone, String userId, String time) throws Exception{
		SecurityxFactory.initMacKey(phone, userId, time);
	}
	
	/**生成MAC
	 * @param originaltext 原文
	 * @return MAC
	 * @throws Exception
	 */
	public static String getCiphertext(String originaltext) throws Exception{
		return SecurityxFactory.genMac(originaltext);
	}
	
	/**验证MAC是否正确
	 * @param originaltext 原文
	 * @param ciphertext MAC
	 * @return
	 * @throws Exception
	 */
	public static boolean verifyMac(String originaltext, String ciphertext) throws Exception{
		return SecurityxFactory.verifyMac(originaltext, ciphertext);
	}
	
	public static void main(String[] args) {
		//用户手机号
		String phone = "13000000002";
		//用户编码
		String userId = "111111";
		//当前日期时间
		String time = "2015-01-08 14:57:46";
		try {
			// 输出初始密钥
			System.out.println("MACKEY：" + SecurityxFactory.MACKEY);
			// 初始化密钥
			SecurityxTool.initMacKey(phone, userId, time);
			System.out.println("initMacKey...");
			// 检查密钥
			System.out.println("MACKEY：" + SecurityxFactory.MACKEY);
			// 原文1
			String originaltext = "a=231&b=asda&c=21321321";
			System.out.println("原文：" + originaltext);
			// 生成密文
			String ciphertext = SecurityxTool.getCiphertext(originaltext);
			System.out.println("密文：" + ciphertext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
