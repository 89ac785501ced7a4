package cn.sysavex.wallet.sp;

import cn.sysavex.wallet.sp.callback.InitCallback;
import cn.sysavex.wallet.sp.callback.ProgressCallback;
import cn.sysavex.wallet.sp.callback.RegisterCallback;

/**
 * 功能描述 OSAA相关操作接口
 */
public interface SpAppUtil {

	/**
	 * 初始化
	 * 
	 * @param spid
	 *            spid
	 * @param authCode
	 *            授权码
	 * @param initCallback
	 *            初始化回调
	 */
	public void init(final String spid, final String authCode,
			InitCallback initCallback);

	/**
	 * 注册
	 * 
	 * @param registerCallback
	 *            回调
	 */
	public void register(RegisterCallback registerCallback);

	/**
	 * 检测设备信息
	 * 
	 * @return 设备信息
	 */
	public String checkDevice(String msisdn);

	/**
	 * 检测OSA是否已安装
	 * 
	 * @return 检测结果
	 */
	public int detectOSA();

	/**
	 * 释放OSA服务连接
	 */
	public void release();

	/**
	 * 开通OSA应用通道
	 * 
	 * @return OSAA打开的通道号
	 */
	public String openChannel(String para);

	/**
	 * 传输数据
	 * 
	 * @param para
	 *            内容
	 * @return 返回内容
	 */
	public String transmit(String para);

	/**
	 * 关闭与OSA应用通道
	 */
	public void closeChannel();

	/**
	 * 安装OSA
	 * 
	 * @param progressCallback
	 *            下载进度回调
	 */
	public void installOSA(ProgressCallback progressCallback);

	/**
	 * 安装SSD
	 * 
	 * @param para
	 *            AID串
	 * @return 返回码
	 */
	public int installSSD(String para);

	/**
	 * 安装APP
	 * 
	 * @param para
	 *            参数
	 * @return 返回码
	 */
	public int installApp(String para);

	/**
	 * 删除SSD
	 * 
	 * @param para
	 *            AID串信息
	 * @return 返回码
	 */
	public int deleteSSD(String para);

	/**
	 * 删除OSA中的SE安全域应用
	 * 
	 * @param para
	 *            AID串信息
	 * @return 返回码
	 */
	public int deleteAPP(String para);

	/**
	 * 检测OSA中的SE安全域应用
	 * 
	 * @param para
	 *            AID串信息
	 * @return 返回码
	 */
	public int detectApp(String para);

	/**
	 * 设置为默认应用
	 * 
	 * @param para
	 *            AID串
	 * @return 返回码
	 */
	public int setDefault(String para);
}
