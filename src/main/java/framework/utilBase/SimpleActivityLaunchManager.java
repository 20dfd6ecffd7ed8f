/*
 * Turns launch and exit requests into messages on the InternalMessageBus under two names defined
 * by BaseNavigationController, so whoever registered those names does the work. If no receiver is
 * registered, postMessage returns and nothing happens.
 */
package framework.utilBase;

import android.os.Bundle;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseNavigationController;

/**
 * 启动Activity和退出系统：通过消息总线交给BaseNavigationController处理
 */
public class SimpleActivityLaunchManager {

	private static SimpleActivityLaunchManager instance = null;

	public static synchronized SimpleActivityLaunchManager getInstance() {
		if (instance == null) {
			instance = new SimpleActivityLaunchManager();
		}
		return instance;
	}

	/**
	 * 在导航堆栈上启动Activity
	 * @param classType       Activity的类别
	 * @param parameterBundle 参数，被启动的Activity以"parameterBundle"取得，可为空
	 */
	public void lanunch(Class<?> classType, Bundle parameterBundle) {
		Bundle bundle = (parameterBundle != null) ? parameterBundle : new Bundle();
		// The caller's bundle is changed in place: it gains a "classType" entry, which can be
		// stored because Class is Serializable.
		bundle.putSerializable("classType", classType);

		MessageBundle msg = new MessageBundle();
		msg.name = BaseNavigationController.MESSAGE_NAVIGATION_CONTROLLER_LAUNCH_ACTIVITY;
		msg.bundle = bundle;
		InternalMessageBus.getInstance().postMessage(msg);
	}

	/**
	 * 退出系统
	 */
	public void exitSys() {
		MessageBundle msg = new MessageBundle();
		msg.name = BaseNavigationController.MESSAGE_NAVIGATION_CONTROLLER_EXIT_SYSTEM;
		InternalMessageBus.getInstance().postMessage(msg);
	}
}
