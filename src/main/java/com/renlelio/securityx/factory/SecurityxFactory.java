package com.renlelio.securityx.factory;

import com.renlelio.securityx.security.SHA1;
import com.renlelio.securityx.security.ThreeDES;
import com.renlelio.securityx.service.SecurityService;

public class SecurityxFactory {
	public static String MACKEY = "";	// 用于MAC计算的密钥

	/**初始化密钥
	 * @param phone 用户手机号
	 * @param userId 用户编码
	 * @param time 时间（年月日时分秒）
	 * @throws Exception
	 */
	public static void initMacKey(String phone, String userId, String time) throws Exception{
		if (null==phone||"".equals(phone))
			throw new Exception("phone is null!");
		
		if (null==userId||"".equals(userId))
			throw new Exception("userId is null!");
		
		if (null==time||"".equals(time))
			throw new Exception("time is null!");
		
		try{
			phone = SecurityService.dealPhone(phone);				// 对原信息进行变换
			userId = SecurityService.dealUserId(userId);			// 对原信息进行变换
			time = SecurityService.dealTime(time);					// 对原信息进行变换
			MACKEY = (phone+userId+time).substring(0, 24);			// 取前24个字符作为密钥
		}catch(Exception e){
			throw new Exception("init mac key exception!", e);
		}
	}
	
	/**验证MAC是否正确
	 * @param originaltext 原文
	 * @param ciphertext MAC
	 * @return
	 * @throws Exception 
	 */
	public static boolean verifyMac(String originaltext, String ciphertext) throws Exception{
		return ciphertext.equalsIgnoreCase(genMac(originaltext));
	}
	
	/**生成MAC
	 * @param originaltext 原文
	 * @return MAC
	 * @throws Exception 
	 */
	public static String genMac(String originaltext) throws Exception{
		try{
		    String encryptedtext = ThreeDES.encode(originaltext);	// 对原文进行3DES加密
		    String mac = SHA1.SHA1(originaltext + encryptedtext);	// 对原加密后串合并进行sha1算法
		    mac = SecurityService.dealMac(mac);						// 对信息进行组合变换
			return  mac;
		}catch (Exception e) {
			throw new Exception("gen mac exception!",e);
		}
	}
}
