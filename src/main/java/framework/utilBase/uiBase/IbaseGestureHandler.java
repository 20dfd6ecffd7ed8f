package framework.utilBase.uiBase;

/**
 * 手势处理接口
 */
public interface IbaseGestureHandler {

	/**
	 * 左右滑动
	 */
	public void horizontalFling(boolean leftToRight);

	/**
	 * 上下滑动
	 */
	public void verticalFling(boolean bottomToTop);
}
