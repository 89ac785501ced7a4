package cn.sysavex.wallet.sp.callback;

public interface RegisterCallback {
	/**
	 * 开始注册
	 */
	public void registerOnStart();

	/**
	 * 注册结果
	 * 
	 * @param result
	 */
	public void registerResult(int result);
}
