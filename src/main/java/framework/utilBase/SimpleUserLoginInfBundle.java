/*
 * Gives out one shared instance, created on the first getInstance call under the class lock. The
 * class has no fields.
 */
package framework.utilBase;

/**
 * 用户登陆信息存储对象
 */
public class SimpleUserLoginInfBundle {

	private static SimpleUserLoginInfBundle instance = null;

	public static synchronized SimpleUserLoginInfBundle getInstance() {
		if (instance == null) {
			instance = new SimpleUserLoginInfBundle();
		}
		return instance;
	}
}
