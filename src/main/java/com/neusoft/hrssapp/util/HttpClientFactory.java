/*
 * Builds a new HTTP client on each call, with a single-connection manager that accepts only plain
 * http and a 30-second connect and read timeout.
 */
package com.neusoft.hrssapp.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * 功能 生成HttpClient
 * 服务地址均为http(见Constant),只注册http;不使用默认的SSL工厂,
 * 因为android框架自带的同名org.apache.http.conn.ssl类与httpclient 4.5不兼容
 * */
public class HttpClientFactory {
	/**
	 * 30 * 1000 = 30000 ms, used both for connecting and for the longest wait between incoming
	 * data.
	 */
	private static final int TIMEOUT = 30 * 1000;// 连接及读取超时(毫秒)

	/**
	 * 每次请求新建一个HttpClient
	 * @return
	 */
	public static HttpClient getHttpClient() {
		// With only "http" registered, an https address fails when connecting instead of falling
		// back to a default TLS setup.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build();
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT)
				.build();
		// BasicHttpClientConnectionManager holds one connection at a time, so a client from this
		// factory serves one request at a time.
		return HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config)
				.build();
	}
}
