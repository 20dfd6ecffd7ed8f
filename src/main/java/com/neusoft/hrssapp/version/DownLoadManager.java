/*
 * Downloads a file over HTTP into the app's external files directory under one fixed name, so each
 * download overwrites the last one. The progress dialog is used three ways: its maximum is set to
 * the reported content length, its progress follows the bytes written, and its context picks the
 * target directory. Any I/O failure propagates to the caller after everything is closed.
 */
package com.neusoft.hrssapp.version;

import android.app.ProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能 下载新版本apk
 * */
public class DownLoadManager {

	/**
	 * 从服务器下载apk到应用的外部存储目录,同时更新进度条
	 * @param path apk地址
	 * @param pd 进度条对话框
	 * @return 下载得到的文件
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		// 获取文件的大小
		pd.setMax(conn.getContentLength());
		InputStream is = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		File file = new File(pd.getContext().getExternalFilesDir(null), "hrssapp_update.apk");
		try {
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Progress is the running byte total, not the chunk count; for example, reads of 1024,
			// 1024 and 500 bytes set it to 1024, 2048 and then 2548.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
			}
		} finally {
			// Closes the output file first, then the input streams, then the connection, and the
			// nested finally blocks make each later step run even if an earlier close throws.
			try {
				if (fos != null) fos.close();
			} finally {
				try {
					if (bis != null) bis.close();
					if (is != null) is.close();
				} finally {
					conn.disconnect();
				}
			}
		}
		return file;
	}
}
