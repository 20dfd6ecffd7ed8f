/*
 * Holds one carousel item: an image address that the carousel reads, a content address to open on
 * tap, and an id and text that can be set but have no getter here.
 */
package com.neusoft.hrssapp.util;

/**
 * 轮播广告(资讯图片)信息
 */
public class ADInfo {

	private String id;
	private String url;
	private String content;
	private String contentUrl;

	public void setId(String id) {
		this.id = id;
	}

	/** 图片地址 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** 点击后打开的内容地址 */
	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
}
