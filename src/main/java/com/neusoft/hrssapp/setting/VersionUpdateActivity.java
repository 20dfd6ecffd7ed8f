/*
 * Shows the installed version next to the server's version, and offers to download and install the
 * server's APK when it is newer. Half a second after creation, delayRunAction reads the local
 * versionName, fetches update info from Constant.updateURL and compares the two with
 * versionWeight. The result is posted to handler as a message code that sets the download button's
 * visibility and shows a toast. Clicking the button opens a dialog with the update description,
 * and confirming starts a background download that is installed only if its package name and
 * signatures match the running app.
 */
package com.neusoft.hrssapp.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.version.DownLoadManager;
import com.neusoft.hrssapp.version.UpdataInfo;
import com.neusoft.hrssapp.version.UpdataInfoParser;

import framework.utilBase.uiBase.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 检查更新界面
 * 
 */
@SuppressLint({ "ShowToast", "HandlerLeak" })
public class VersionUpdateActivity extends BaseActivity {

	private final String TAG = this.getClass().getName();

	// Message codes posted to handler; each what value selects one case in handleMessage.
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int DOWN_ERROR = 4;
	private TextView currVersion, newVersion;
	private Button bt_download;

	private String localVersion;

	private UpdataInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_version_update);
		this.createTitle("版本更新");
		this.initView();
		startDelayLanuch(500, "getVersion");
	}

	@Override
	protected void delayRunAction(String tag) {
		super.delayRunAction(tag);
		try {
			localVersion = getVersionName();
			currVersion.setText(localVersion);
			checkVersionUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setActivityId(String id) {
		this.activityId = id;
	}

	/** 初始化界面 **/
	private void initView() {

		currVersion = (TextView) this.findViewById(R.id.currVersion);
		newVersion = (TextView) this.findViewById(R.id.newVersion);
		bt_download = (Button) this.findViewById(R.id.bt_ljxz);
		bt_download.setOnClickListener(onClickListener);

		// The button stays hidden until a check has filled info, so the dialog and the download
		// read a populated info.
		bt_download.setVisibility(View.GONE);

	}

	@Override
	protected void onClickEvent(View v) {
		// The download button is the only view registered here, so every click opens the update
		// dialog.
		showUpdataDialog();
	}

	/**
	 * 获取当前客户端版本名称
	 * 
	 */
	private String getVersionName() throws Exception {
		// 获取package manager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * 访问网络获取服务器端版本信息
	 */
	public void checkVersionUpdate() {

		InputStream is = null;
		try {
			URL url = new URL(Constant.updateURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setRequestMethod("GET");
			// On any other status the stream stays null and is still handed to the parser; any
			// exception from the connection, parsing or comparison is posted as
			// GET_UNDATAINFO_ERROR.
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
			}
			info = UpdataInfoParser.getUpdataInfo(is);

			newVersion.setText(info.getVersion());

			// As on the splash screen, only a newer server version counts as an update.
			if (versionWeight(info.getVersion().trim(), localVersion) <= versionWeight(localVersion, info.getVersion().trim())) {
				Log.i(TAG, "版本号相同");
				Message msg = new Message();
				msg.what = UPDATA_NONEED;
				handler.sendMessage(msg);
				// The visibility set here is followed by the handler's own change once the queued
				// message is processed.
				bt_download.setVisibility(View.VISIBLE);
			} else {
				Log.i(TAG, "版本号不相同 ");
				Message msg = new Message();
				msg.what = UPDATA_CLIENT;
				handler.sendMessage(msg);
				bt_download.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = GET_UNDATAINFO_ERROR;
			handler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	/** SplashScreenActivity's measure: the digits of version, as many as other has, weighted by place. */
	private int versionWeight(String version, String other) {
		// Each part is parsed with Integer.valueOf, so a non-numeric part throws
		// NumberFormatException. Place weights are powers of ten counted back from the last
		// compared part: with size 3, the parts get 100, 10 and 1.
		String[] items = version.split("\\.");
		int size = Math.min(items.length, other.split("\\.").length);
		int weight = 0;
		for (int j = 0; j < size; j++) {
			weight += Integer.valueOf(items[j]) * (int) Math.pow(10, size - 1 - j);
		}
		return weight;
	}

	/**
	 * 
	 * 从服务器中下载APK
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// The progress dialog is handed to DownLoadManager along with the URL from the
					// server info.
					File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
					sleep(3000);
					// A file that fails the check is deleted, and the thrown SecurityException
					// lands in the catch below, which dismisses the progress dialog and posts
					// DOWN_ERROR.
					if (!hasSameSignature(file)) {
						if (file != null) {
							file.delete();
						}
						throw new SecurityException("APK signature does not match installed application");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 校验下载的apk与当前应用的包名及签名一致
	private boolean hasSameSignature(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			// GET_SIGNATURES makes both PackageInfo objects carry their signatures; the archive
			// info is read from the downloaded file without installing it.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			if (!getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals requires the same count and equal signatures in the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK starts the installer as its own task; this app's process is ended
		// right after the installer is started.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// UPDATA_CLIENT is the only code that shows the download button; DOWN_ERROR leaves the
			// visibility unchanged.
			switch (msg.what) {
			case UPDATA_NONEED:
				bt_download.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "不需要更新", Toast.LENGTH_SHORT).show();
				break;
			case UPDATA_CLIENT:
				bt_download.setVisibility(View.VISIBLE);
				break;
			case GET_UNDATAINFO_ERROR:
				bt_download.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
				Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	// 弹出对话框，通知用户更新程序
	protected void showUpdataDialog() {

		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		// info has been assigned by the time this runs, because the button leading here becomes
		// visible only after checkVersionUpdate has set it.
		builer.setMessage(info.getDescription());
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
				downLoadApk();
			}
		});

		AlertDialog dialog = builer.create();
		dialog.show();
	}
}
