/*
 * Plain holder for the three text values read from the server's version info: version, download
 * address and update notes. Each value stays null until its setter is called.
 */
package com.neusoft.hrssapp.version;

/**
 * 功能 服务器端版本信息
 * */
public class UpdataInfo {
	private String version;// 版本号
	private String url;// 新版本apk下载地址
	private String description;// 更新说明

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
