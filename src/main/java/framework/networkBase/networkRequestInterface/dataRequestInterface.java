/*
 * Gives out one shared instance, created on the first call to getInstance under the class lock.
 */
package framework.networkBase.networkRequestInterface;

/**
 * 异步网络请求管理
 * 
 * 应用的请求都经HttpRequestService同步发出，这里没有进行中的请求，取消请求无事可做。
 */
public class dataRequestInterface {

	private static dataRequestInterface instance = null;

	public static synchronized dataRequestInterface getInstance() {
		if (instance == null) {
			instance = new dataRequestInterface();
		}
		return instance;
	}

	/**
	 * 取消请求
	 * @param requestMd5 请求标识
	 */
	public void cancenRequest(String requestMd5) {
	}
}
