/*
 * Keeps one shared registry from message name to receivers, and delivers each posted message twice
 * per receiver: first synchronously on the posting thread, then on the main thread through a
 * Handler. Registration and lookup run under the instance lock, while callbacks run outside it on
 * a snapshot, so a receiver may register or unregister from inside a callback.
 */
package framework.messageCenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 进程内的消息总线
 * 
 * 按消息名登记接收者，postMessage把消息交给登记了该消息名的所有接收者：
 * messageHandler在发送线程中调用，UIMessageHandler转到主线程调用。
 */
public class InternalMessageBus {

	private static InternalMessageBus instance = null;

	// 消息名 -> 接收者
	private HashMap<String, ArrayList<ImessageCallback>> receivers = new HashMap<String, ArrayList<ImessageCallback>>();

	/**
	 * Bound to the main looper, so the posted runnables run on the UI thread whichever thread
	 * calls postMessage.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized InternalMessageBus getInstance() {
		if (instance == null) {
			instance = new InternalMessageBus();
		}
		return instance;
	}

	/**
	 * 登记接收消息
	 */
	public synchronized void registerMessage(String msgName, ImessageCallback receiver) {
		ArrayList<ImessageCallback> list = receivers.get(msgName);
		if (list == null) {
			list = new ArrayList<ImessageCallback>();
			receivers.put(msgName, list);
		}
		// A repeated registration is ignored, so one receiver gets one delivery per message
		// however often it registers.
		if (!list.contains(receiver)) {
			list.add(receiver);
		}
	}

	/**
	 * 取消接收消息
	 */
	public synchronized void unregisterMessage(String msgName, ImessageCallback receiver) {
		ArrayList<ImessageCallback> list = receivers.get(msgName);
		if (list != null) {
			list.remove(receiver);
			// Empty lists are dropped, so the map keeps only names that still have receivers.
			if (list.isEmpty()) {
				receivers.remove(msgName);
			}
		}
	}

	private synchronized boolean isRegistered(String msgName, ImessageCallback receiver) {
		ArrayList<ImessageCallback> list = receivers.get(msgName);
		return list != null && list.contains(receiver);
	}

	/**
	 * 发送消息，可在任意线程调用
	 */
	public void postMessage(final MessageBundle msg) {
		ArrayList<ImessageCallback> targets;
		synchronized (this) {
			ArrayList<ImessageCallback> list = receivers.get(msg.name);
			if (list == null) {
				return;
			}
			// The copy is taken under the lock, so registry changes made during delivery do not
			// disturb this loop.
			targets = new ArrayList<ImessageCallback>(list);
		}

		for (final ImessageCallback receiver : targets) {
			receiver.messageHandler(msg);

			// 每个接收者得到自己的数据：附带的数据加上消息名"name"
			Bundle data = (msg.bundle != null) ? new Bundle(msg.bundle) : new Bundle();
			data.putString("name", msg.name);
			final Message message = new Message();
			message.setData(data);

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// 投递前已取消接收的不再处理
					if (isRegistered(msg.name, receiver)) {
						receiver.UIMessageHandler(message);
					}
				}
			});
		}
	}
}
