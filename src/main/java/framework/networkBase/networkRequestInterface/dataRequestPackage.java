package framework.networkBase.networkRequestInterface;

/**
 * 网络请求包（InetworkResponse回调的参数类型）
 */
public class dataRequestPackage {
}
