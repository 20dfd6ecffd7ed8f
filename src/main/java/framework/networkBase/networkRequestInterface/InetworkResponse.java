package framework.networkBase.networkRequestInterface;

import android.os.Bundle;

/**
 * 网络请求应答的回调接口
 */
public interface InetworkResponse {

	/**
	 * 数据请求错误
	 */
	public void dataRequestError(Bundle dataResult, dataRequestPackage clientRequestPackage);

	/**
	 * 数据请求接收应答
	 */
	public Boolean receivedResponse(Bundle dataResult, dataRequestPackage clientRequestPackage);

	/**
	 * 下载文件时通知更新UI
	 */
	public void downloadingFile(Bundle dataProgressResult, boolean outOfUnKnown, dataRequestPackage clientRequestPackage);

	/**
	 * 上传文件时通知更新UI
	 */
	public void uploadFile(Bundle dataProgressResult, boolean outOfUnKnown, dataRequestPackage clientRequestPackage);
}
