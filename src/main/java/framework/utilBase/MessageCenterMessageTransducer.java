/*
 * Keeps its own list of the names it has registered on the shared InternalMessageBus for one
 * callback, so they can be dropped one at a time or all at once. Adding a name twice registers it
 * once, and removing a name that is not in the list leaves the bus untouched.
 */
package framework.utilBase;

import framework.messageCenter.ImessageCallback;
import framework.messageCenter.InternalMessageBus;

import java.util.ArrayList;

/**
 * 消息中转：替一个Activity在消息总线上登记消息名，
 * 收到的消息交给它的ImessageCallback(messageHandler，UIMessageHandler在主线程)。
 */
public class MessageCenterMessageTransducer {

	private ImessageCallback callback = null;
	// 已登记的消息名
	private ArrayList<String> messageNames = new ArrayList<String>();

	/**
	 * @param callback 消息接收者
	 * @param msgName  接收者的网络应答消息名，创建时即登记
	 */
	public MessageCenterMessageTransducer(ImessageCallback callback, String msgName) {
		this.callback = callback;
		addMessage(msgName);
	}

	/**
	 * 登记接收的消息
	 */
	public synchronized void addMessage(String msgName) {
		if (!messageNames.contains(msgName)) {
			messageNames.add(msgName);
			InternalMessageBus.getInstance().registerMessage(msgName, callback);
		}
	}

	/**
	 * 取消接收的消息
	 */
	public synchronized void removeMessage(String msgName) {
		if (messageNames.remove(msgName)) {
			InternalMessageBus.getInstance().unregisterMessage(msgName, callback);
		}
	}

	/**
	 * 取消所有接收的消息
	 */
	public synchronized void removeAllMessage() {
		// Unregisters each tracked name before clearing the list, so none of the names added here
		// keep delivering to the callback.
		for (String msgName : messageNames) {
			InternalMessageBus.getInstance().unregisterMessage(msgName, callback);
		}
		messageNames.clear();
	}
}
