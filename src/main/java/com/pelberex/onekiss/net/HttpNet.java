/*
 * Sends blocking HTTP GET and POST requests through one shared Commons HttpClient and returns the
 * response body as UTF-8 text, or null when the request fails. The client is created by the
 * private constructor reached through instance(), and each request first reapplies 15-second
 * connect and read timeouts on its connection manager. cdBandPay joins payment fields into one
 * "~~"-separated string and posts it as the single form field Plain to one of two endpoints chosen
 * by an application flag.
 */
package com.pelberex.onekiss.net;

import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.constants.ServiceUrlConstant;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * @description  联网操作类  
 */
public class  HttpNet { 
	/**
	 * Static, so the single instance and both request methods share one client and its connection
	 * manager.
	 */
	private static HttpClient httpclient = null;
	private static HttpConnectionManagerParams connectionManagerParams = null;
	private static HttpNet instance = null;
	
	/**
	 * Synchronized so concurrent first calls create only one client.
	 */
	public static synchronized HttpNet instance() {
		if ( instance == null ) instance = new HttpNet();
		return instance;
	}
	private HttpNet() {
		httpclient = new HttpClient();
	}
	
	/**
	 * Sets the values on the manager's shared params object, so they also hold for every later
	 * connection from this client.
	 */
	private static void outTimeParm() {
		if ( httpclient != null) {
			connectionManagerParams = httpclient.getHttpConnectionManager().getParams();
			// 15000 ms is 15 seconds to open the connection; setSoTimeout limits each wait for
			// incoming data.
			connectionManagerParams.setConnectionTimeout(15000);//设置连接超时时间（单位毫秒）
			connectionManagerParams.setSoTimeout(15000);//设置读数据超时时间（单位毫秒）
		}
	}
	
	/**
	 * post访问接口
	 * @param url
	 * @param data
	 * @return
	 */
	public String post( String url,NameValuePair[] data) {
		
		outTimeParm();
		PostMethod method = null;
		String rtn = null;
		try {
			method = new PostMethod(url);
			Header MIME = new Header("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
			method.setRequestHeader(MIME);
			method.setRequestBody(data);
			// Blocks the calling thread until a reply or a timeout; the status code is not read,
			// so the body of any reply is returned as text.
			httpclient.executeMethod(method);
			byte[]temp = method.getResponseBody();
			rtn = new String(temp, "UTF-8");
		}
		catch (Exception e) {
			// Any failure, a timeout included, leaves rtn null, and that null is returned.
			e.printStackTrace();
		} finally {
			// Runs after exceptions too, handing the connection back to the manager; the body has
			// already been copied into temp.
			if ( method != null ) method.releaseConnection();
		}
		
		System.out.println("result---->"+rtn);
		return rtn;
	}
	
	/**
	 * get 访问接口  参数加在 URL中
	 * @param uri 请求URL
	 * @return 返回JSON字段
	 */
	public String get( String uri ) {
		if ( httpclient == null )  {
			httpclient = new HttpClient();
		}
		GetMethod method = null;
		String rtn = null;
		outTimeParm();
		try {
			method = new GetMethod(uri);
			// Redirects are not followed, so a 3xx reply's own body is what gets returned.
			method.setFollowRedirects(false);
			Header MIME = new Header("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
			
			method.setRequestHeader(MIME);
			httpclient.executeMethod(method);
			byte[]temp = method.getResponseBody();
			rtn = new String(temp, "UTF-8");
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if ( method != null ) method.releaseConnection();
		}
		System.out.println("result--->"+rtn);
		
		
		return rtn;
	}
	
	/**
	 * @param transactionCode 交易流水号
	 * @param merchantNumber 商户号
	 * @param orderNum 订单号
	 * @param tradingDate 交易时间
	 * @param transactionAmount 交易金额
	 * @param nameOfTheOrder 订单名称
	 * @param merchantUrl 商户URL
	 * @param commodityInformation 商品信息
	 * @param phoneNum 电话号码
	 * @param documentType 证件类型
	 * @param documentNumber 证件号码
	 * @param customerUniqueIdentificationCode 用户唯一标识码
	 * @return
	 */
	public String cdBandPay(String transactionCode, String merchantNumber, String orderNum, String tradingDate,
			String transactionAmount, String nameOfTheOrder, String merchantUrl, String commodityInformation, String phoneNum,
			String documentType, String documentNumber, String customerUniqueIdentificationCode){
		//Trans_Id=交易流水号~~Merchant_Id=商户号~~Order_Id=订单号~~Trans_Time=交易时间~~Trans_Amt=交易金额
		//~~Customer_Name=订单名称~~Merchant_Url=商户URL~~Product_Info=商品信息~~Phone_No=电话号码~~Cert_Type=证件类型
		//~~Cert_Id=证件号码~~Cust_Unique_Id=用户唯一标识种，指商户自身系统用户唯一ID
		String Plain = "Trans_Id="+transactionCode+"~~Merchant_Id="+merchantNumber+"~~Order_Id="+orderNum+
				"~~Trans_Time="+tradingDate+"~~Trans_Amt="+transactionAmount+"~~Customer_Name="+nameOfTheOrder+
				"~~Merchant_Url="+merchantUrl+"~~Product_Info="+commodityInformation+"~~Phone_No="+phoneNum+
				"~~Cert_Type="+documentType+"~~Cert_Id="+documentNumber+"~~Cust_Unique_Id="+customerUniqueIdentificationCode;

		// The whole "~~"-joined string goes as one form field named Plain, which post form-encodes
		// for sending.
		NameValuePair[] nameValuePair = new NameValuePair[] {new NameValuePair("Plain", Plain)};
		String result = null;
		// The flag picks the configured service URL; otherwise a fixed endpoint is used.
		if ( ApplicationController.getInstance().isUnionPayPE() ){
			result=post(ServiceUrlConstant.CD_BANK_SERVICE_URL,nameValuePair);
		} else{
			result=post("http://192.168.7.93:8080/gpay/cdbankPay",nameValuePair);
		}
		return result;
	}
}
