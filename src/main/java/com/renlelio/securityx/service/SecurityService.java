package com.renlelio.securityx.service;

import com.renlelio.securityx.factory.SecurityxFactory;
import com.renlelio.securityx.tool.SecurityxTool;

public class SecurityService {
	
	/**
	 * 对原信息进行变换
	 * @param phone 用户手机号
	 * @return
	 */
	public static String dealPhone(String phone){
		//将第一个'1'变为'x'
		return phone.replaceFirst("1", "x");
	}
	
	/**
	 * 对原信息进行变换
	 * @param userId 用户编码
	 * @return
	 */
	public static String dealUserId(String userId){
		//在userId前面拼上'x'
		return "x"+userId;
	}
	
	/**
	 * 对原信息进行变换
	 * @param time 时间（年月日时分秒）
	 * @return
	 */
	public static String dealTime(String time){
		//将第一个'-'变为'x'，去掉空格
		return time.replaceFirst("-","x").replaceAll(" ","");
	}
	
	/**
	 * 对MAC进行组合变换
	 * @param mac
	 * @return
	 */
	public static String dealMac(String mac){
		return mac.substring(22)+mac.substring(0,18);
	}
	
	public static void main(String[] args) {
		//用户手机号
		String phone = "13000000001";
		//用户编码
		String userId = "1";
		//当前日期时间
		String time = "2015-01-12 09:31:17";
		
		try {
			// 输出初始密钥
			System.out.println("MACKEY：" + SecurityxFactory.MACKEY);
			// 初始化密钥
			SecurityxTool.initMacKey(phone, userId, time);
			System.out.println("initMacKey...");
			// 检查密钥
			System.out.println("MACKEY：" + SecurityxFactory.MACKEY);
			// 原文1
			String originaltext = "20150113161304847831&MCYSH000031501130005004A&1";
			System.out.println("原文1：" + originaltext);
			// 生成密文
			String ciphertext = SecurityxFactory.genMac(originaltext);
			System.out.println("MAC：" + ciphertext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
