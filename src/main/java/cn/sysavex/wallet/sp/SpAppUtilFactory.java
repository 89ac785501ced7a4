package cn.sysavex.wallet.sp;

import android.content.Context;

/**
 * 
 * 功能描述 SP__业务调用工厂方法
 * 
 */
public class SpAppUtilFactory {
	/**
	 * 
	 * @param context
	 *            上下文
	 * @return SpAppUtil
	 */
	public static SpAppUtil createSpaAppUtil(Context context) {
		return SpAppOSAA.getInstance(context);
	}
}
