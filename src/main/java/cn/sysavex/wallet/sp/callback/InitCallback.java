package cn.sysavex.wallet.sp.callback;

public interface InitCallback {
	/**
	 * 初始化回调
	 * 
	 * @param result
	 *            初始化结果
	 */
	public void initEnd(int result);
}
