/*
 * Carries the three constructor values in public fields that callers can read or change directly.
 */
package framework.utilBase;

/**
 * 应用入口信息：标题，类型和要启动的Activity类别
 */
public class simpleAppInfBundle {

	public String title = null;
	public int type = 0;
	public Class<?> classType = null;

	public simpleAppInfBundle(String title, int type, Class<?> classType) {
		this.title = title;
		this.type = type;
		this.classType = classType;
	}
}
