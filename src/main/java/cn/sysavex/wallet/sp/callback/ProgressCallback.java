package cn.sysavex.wallet.sp.callback;

public interface ProgressCallback {

	/**
	 * 下载成功
	 * 
	 * @param para
	 *            下载进度百分比
	 */
	public void success(int para);

	/**
	 * 下载失败
	 * 
	 * @param para
	 *            下载进度百分比
	 */
	public void fail(int para);

}
