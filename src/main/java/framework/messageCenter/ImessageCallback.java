package framework.messageCenter;

import android.os.Message;

/**
 * 消息中心的回调接口
 */
public interface ImessageCallback {

	/**
	 * 接受消息处理消息（在发送消息的线程中调用）
	 */
	public void messageHandler(MessageBundle msg);

	/**
	 * 主线程消息处理，msg.getData()中的"name"为消息名
	 */
	public void UIMessageHandler(Message msg);
}
