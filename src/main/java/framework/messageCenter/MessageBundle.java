package framework.messageCenter;

import android.os.Bundle;

/**
 * 消息对象：消息名和附带的数据
 */
public class MessageBundle {

	// 消息名
	public String name = null;
	// 附带的数据，可为空
	public Bundle bundle = null;
}
