/*
 * Shows the splash screen and, after a one-second delay, starts two start-up jobs: a version check
 * on a worker thread, and a request that registers a new symmetric key when no key id is stored or
 * the stored one is over a week old. The check parses update info from Constant.updateURL into the
 * shared field info. It then either opens the main page or, through handler on the main thread,
 * shows an upgrade dialog. Confirming downloads the package, accepts it only if its package name
 * and signatures match this app, hands it to the installer and ends the process. The key request
 * stores the returned key id, the key and its creation time in the "lock" preferences.
 */
package com.neusoft.hrssapp.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.mainpage.MainPageActivityGroup;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.hrssapp.util.SigEncUtil;
import com.neusoft.hrssapp.version.DownLoadManager;
import com.neusoft.hrssapp.version.UpdataInfo;
import com.neusoft.hrssapp.version.UpdataInfoParser;

import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseNavigationController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "WorldReadableFiles", "HandlerLeak",
		"ShowToast" })
public class SplashScreenActivity extends BaseActivity {
	private final String TAG = getClass().getName();
	public static PublicKey pubkey = null;
	// Set by CheckVersionTask before it posts UPDATA_CLIENT, then read by the dialog and the
	// download thread, so those only run after a successful parse.
	private UpdataInfo info;
	// Filled in delayRunAction before the check thread starts, because that thread splits it for
	// the comparison.
	private String localVersion;
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;
	// Base64 of the DES key created in initCreateSymmetricKey; it is saved to preferences only
	// when the server accepts it.
	private String symmetricKey = "";

	@Override
	@TargetApi(9)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permits every operation under StrictMode on the main thread, where onCreate runs, so
		// network I/O started on that thread is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_splash_screen);

		startDelayLanuch(1000, "change2Mainpage");
	}

	@Override
	protected void delayRunAction(String tag) {
		super.delayRunAction(tag);
		try {

			localVersion = getVersionName();
			// 判断是否有新版本
			CheckVersionTask cv = new CheckVersionTask();
			// Runs on its own thread, so the blocking HTTP check does not hold up the key step
			// below, which this method continues into right away.
			new Thread(cv).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences read = getSharedPreferences("lock", 0);
		String secretkeyid = read.getString("secretkeyid", "");
		long keycreatetime = read.getLong("keycreatetime", 0);
		long currentTime = System.currentTimeMillis();
		// 开机初始化获取对称秘钥,有效时间一个星期
		if ("".equals(secretkeyid)
				|| (currentTime - keycreatetime) > 7 * 24 * 3600 * 1000L) {
			// The window is 7*24*3600*1000 = 604,800,000 ms; e.g. a key stored eight days ago
			// (691,200,000 ms) is past it and gets replaced, and an empty key id also triggers a
			// new request.
			initCreateSymmetricKey();
		}
	}

	/**
	 * 跳转到主页
	 */
	public void JumpToPageInfo() {
		// BaseNavigationController is opened with the main page group as its root view class.
		Intent intent = new Intent(this, BaseNavigationController.class);
		intent.putExtra("rootViewClass", MainPageActivityGroup.class);
		intent.putExtra("isPad", Boolean.valueOf(true));
		intent.putExtra("navBarBackground", R.color.MainColor);
		startActivity(intent);

		// finish removes the splash from the back stack, and the transition override after it sets
		// the slide animation for this switch.
		finish();
		overridePendingTransition(R.anim.my_slide_in_right,
				R.anim.my_slide_out_left); // 设置Activity浮现效果
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名，0表示不附加标志
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// The versionName string, e.g. "2.0.3", which CheckVersionTask splits on dots and compares
		// field by field.
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * 显示更新对话框
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setMessage(info.getDescription());

		// 当点取消按钮时跳转到主页
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button is labelled 取消 and skips the upgrade by going straight to
				// the main page; the negative one, 确定, starts the download.
				JumpToPageInfo();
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

		// 设置点击对话框外部不可取消
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 下载新版本apk并安装
	 */
	protected void downLoadApk() {
		final ProgressDialog pd;
		// 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();

		// Back cannot dismiss the dialog, so it stays until the worker thread dismisses it on
		// success or failure.
		pd.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				try {
					// Blocking download on a new thread, with the progress dialog handed to the
					// download call.
					File file = DownLoadManager.getFileFromServer(
							info.getUrl(), pd);
					sleep(3000);
					// A package that fails the name and signature check is rejected as an
					// exception, so it takes the same DOWN_ERROR path as a failed download.
					if (!isSignedLikeThisApp(file)) {
						throw new SecurityException("apk signature mismatch");
					}
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					// Sent through handler so the toast and the move to the main page happen on
					// the main thread.
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	private boolean isSignedLikeThisApp(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// A null file, an unreadable archive, one with no signatures or one with another package
		// name returns false before this app's own signatures are read.
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so a
			// different count or order of signatures also fails.
			return ownInfo.signatures != null
					&& Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装apk文件
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A file Uri of the downloaded package, typed as an Android package archive so the system
		// installer opens it.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		// The app's own process ends right after the installer is launched.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// Created while the activity is constructed on the main thread, so its messages are handled
	// there; worker threads use it to reach dialogs and toasts.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 版本判断
			case UPDATA_NONEED:
				Toast.makeText(getApplicationContext(), "不需要更新", Toast.LENGTH_SHORT)
						.show();
				break;
			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				// 获取更新信息失败
				Toast.makeText(getApplicationContext(), "获取服务器更新信息失败",
						Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
				// 下载apk失败
				Toast.makeText(getApplicationContext(), "下载新版本失败",
						Toast.LENGTH_LONG).show();
				// After a failed download the user is still taken to the main page.
				JumpToPageInfo();
				break;
			}
		}
	};

	/**
	 * 从服务器获取xml解析并进行比对版本号
	 * 
	 */
	public class CheckVersionTask implements Runnable {
		/**
		 * Stays null when the response code isn't 200 and is then passed to the parser as null;
		 * the finally block closes it only if it was opened.
		 */
		InputStream is;

		public void run() {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(Constant.updateURL);
				// 联网
				conn = (HttpURLConnection) url
						.openConnection();

				// Five-second connect timeout; a timeout or any other exception in the check leads
				// to the main page through the catch below.
				conn.setConnectTimeout(5000);

				// GET提交
				conn.setRequestMethod("GET");
				int responseCode = conn.getResponseCode();
				if (responseCode == 200) {
					// 取服务器数据
					is = conn.getInputStream();
				}

				info = UpdataInfoParser.getUpdataInfo(is);

				// 版本比对按照各字段依次比对，缺少的字段按0处理
				// 为避免服务器遇到2.0.0这样的版本,进行去点点处理
				int serverVersionConver = 0;
				int localVersionConver = 0;
				String serverVersion = info.getVersion();

				String[] serverVersionItems = serverVersion.split("\\.");
				String[] localVersionItems = localVersion.split("\\.");

				int serverVersionSize = serverVersionItems.length;
				int localVersionSize = localVersionItems.length;

				// 取第一个不相同的字段进行对比
				for (int j = 0; j < Math.max(serverVersionSize, localVersionSize); j++) {
					int serverItem = j < serverVersionSize ? Integer
							.valueOf(serverVersionItems[j]) : 0;
					int localItem = j < localVersionSize ? Integer
							.valueOf(localVersionItems[j]) : 0;
					if (serverItem != localItem) {
						serverVersionConver = serverItem;
						localVersionConver = localItem;
						break;
					}
				}

				// 如果服务器上的版本号大，需要下载更新，反之就不需要
				if (serverVersionConver > localVersionConver) {
					Log.i(TAG, "版本号不相同 ");
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				} else {
					// Equal or older server versions go straight to the main page from this worker
					// thread.
					JumpToPageInfo();
				}
			} catch (Exception e) {
				JumpToPageInfo();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * 初始化获取对称秘钥
	 */
	public void initCreateSymmetricKey() {
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setUserid("x"); // 分配给第三方的userid
		packetsObject.setServiceid("9001010001");// 创建对称秘钥的接口号
		packetsObject.setEncryptkeymode("1");// 加密模式（1：用标准RSA来加密与解密 如果是RSA与DES混合，请选择2）
		packetsObject.setBodyencryptedflag("1");// body是否加密 1为加密，0为非加密
		packetsObject.setHeaderencryptedflag("1");// header是否加密 1为加密，0为非加密
		packetsObject.setSrcsysauthtype("1");// 接入系统认证方式（1:无动态令牌方式 2：动态令牌方式）
		packetsObject.setSrcsystoken("YOUR_SRCSYSTOKEN");// 接入系统令牌（Srcsysauthtype为1的情况传这个）
		packetsObject.setUserauthtype("1");// 用户认证方式（1：密码认证 2：USBKEY签名认证 3：手机动态密码认证）
		packetsObject.setSecretkeyid("x");// 密钥编号 密钥编号（如果被加密的根节点有加密属性，则必填，作用为表明此秘钥是根据哪个秘钥创建的，如果没有填写则为根据默认的RSA密钥进行加密）
		packetsObject.setUsertoken("x");// 用户令牌
		packetsObject.setBatchno("x");// 包序号。为去重作用，需要客户端每次更改。
		packetsObject.setSrcmsgid("x");// 消息内部编号。消息在子系统内标识其唯一性，由设计人员确定其格式和规则。
		packetsObject.setDesmsgid("x");// FASP系统全局消息编号。用以标识FASP系统内全局唯一的消息编号。
																	// 消息在FASP全局唯一，也就是说由FASP在接入时赋予一个全局唯一的id。
		HashMap<String, String> bodyData = new HashMap<String, String>();
		// 得到对称秘钥的base64编码
		try {
			// Encodes the fresh DES key without line breaks; if key creation throws, the secretkey
			// field is left out of the body and symmetricKey keeps its earlier value.
			symmetricKey = Base64.encodeToString(SigEncUtil.getDESKey(),
					Base64.NO_WRAP);
			bodyData.put("secretkey", symmetricKey);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 获取手机唯一标示
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String machineid = null;
		try {
			// getDeviceId can throw SecurityException without the phone-state permission, and
			// machineid then goes into the body as null.
			machineid = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		bodyData.put("machineid", machineid);
		// Blocking call on the calling thread; a null reply skips all handling and leaves the
		// stored key untouched.
		JSONObject returnJson = HttpRequestService.sendHttpRequest(this,
				packetsObject, bodyData);
		if (returnJson != null) {
			try {
				JSONObject packetsJson = returnJson.optJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson.optJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.optJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");
					// Only status 900000 is handled as success: its body is decrypted and the
					// first row's secretkeyid is kept, or an empty string if it has none.
					if ("900000".equals(statuscode)) {
						ArrayList<HashMap<String, Object>> dataList = HttpRequestService
								.decryptBodyData(this, pilotJson, bodyJson);
						if (null != dataList && dataList.size() > 0) {
							String s = dataList.get(0).get("secretkeyid") == null ? ""
									: dataList.get(0).get("secretkeyid")
											.toString();
							// Mode 0 is MODE_PRIVATE; the key id, the Base64 key and the current
							// time are committed together, and that time drives the one-week check
							// in delayRunAction.
							SharedPreferences read = getSharedPreferences(
									"lock", 0);
							SharedPreferences.Editor editor = read.edit();
							editor.putString("secretkeyid", s);
							editor.putString("secretkey", symmetricKey);
							editor.putLong("keycreatetime",
									System.currentTimeMillis());
							editor.commit();
						}
					} else {
						// Any other status shows the server's statusmessage as a long toast.
						Toast.makeText(
								this,
								pilotJson.optString("statusmessage") == null ? ""
										: pilotJson.optString("statusmessage"),
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				// Any exception while reading the reply is only logged, and nothing is stored.
				e.printStackTrace();
			}

		}
	}
}
