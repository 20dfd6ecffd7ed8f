/*
 * Shows a web page in a WebView, taking its title and start URL from the detailData map in the
 * launching intent's parameterBundle. Each page start arms a Timer whose task, after timeout
 * milliseconds, posts message 1 to mHandler, which shows a toast and pops the screen; a finished
 * page cancels that timer. A JSObject exposed to page scripts as androidObject returns JSON that
 * carries the stored userid only when the current page's host matches the start URL's host, and it
 * can also show a message box. Back presses walk the WebView history before leaving.
 */
package com.neusoft.hrssapp.home;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.neusoft.hrssapp.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class CommonQueryActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_query);
        // url falls back to an empty string when the map has no url entry; title keeps its empty
        // default only if the whole map is absent.
        HashMap<String, Object> detailMap = (HashMap<String, Object>) getIntent().getBundleExtra("parameterBundle").getSerializable("detailData");
        if (detailMap != null) {
            title = detailMap.get("title").toString();
            url = detailMap.get("url") == null ? "" : detailMap.get("url").toString();
        }
        middletext = (TextView) middleButton;
        createTitle(title);
        initView();

        mHandler = new Handler()
        {
            @Override
			public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // Message 1 comes from the load-timeout task; this Handler was created in
                    // onCreate, so the toast and pop run on the UI thread.
                    case 1: // 接收到1执行的操作
                        showToast("请求超时或取消");
                        pop();
                        break;
                }

            }
        };
    }

    String url;
    WebView wView;
    TextView middletext;
    View view1;
    TextView text;
	private Handler mHandler;
    private Timer timer;
    /**
     * Volatile because onPageStarted writes it on the UI thread while JSObject methods read it
     * through isTrustedPage on the JavaScript bridge thread.
     */
    private volatile String pageUrl;
    private String title = "";
    /**
     * Milliseconds a page may take from onPageStarted to onPageFinished before the timeout message
     * fires.
     */
    private long timeout = 5000;

    public void initView()
    {
        view1 = middleButton;
        text = ((TextView) view1);
        backButtonEnable = false;

        wView = (WebView) findViewById(R.id.webView);
        WebSettings settings= wView.getSettings();

        settings.setSavePassword(false);
        wView.requestFocus();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setTextSize(WebSettings.TextSize.SMALLER);

        //开启webview的javascript调用应用程序固有方法的能力
        settings.setJavaScriptEnabled(true);

        // Page scripts reach JSObject's annotated methods under the name androidObject.
        wView.addJavascriptInterface(new JSObject(), "androidObject");


        //禁用js把一些不需要的接口禁用、安全漏洞
        wView.removeJavascriptInterface("searchBoxJavaBridge_");
        wView.removeJavascriptInterface("accessibility");
        wView.removeJavascriptInterface("accessibilityTraversal");
        // pageUrl is seeded before loading so isTrustedPage has a value before the first
        // onPageStarted.
        pageUrl = url;
        wView.loadUrl(url);

        wView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {

                // Returning false lets the WebView load every link itself, keeping navigation
                // inside this screen.
                return false;
            }

			@Override
			public void onPageFinished(WebView view, String url) {
                // The page loaded in time, so the pending timeout task is dropped.
                timer.cancel();
                timer.purge();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageUrl = url;
                // A timer left from a previous navigation is cancelled, so only the newest page's
                // timeout can fire.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // 网络连接不是特别通畅，需要设置超时
                TimerTask tt = new TimerTask()
                {
                    @Override
					public void run()
                    {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                        // The task cancels its own timer on the first run, so the 1 ms repeat
                        // period never produces a second message.
                        timer.cancel();
                        timer.purge();
                    }
                };
                // 如果超时后请求仍不成功，则取消请求
                timer.schedule(tt, timeout, 1);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
                // Load errors take the same exit path as a timeout.
                showToast("请求超时或取消");
                pop();
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

        });

        wView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView progress runs 0 to 100, while the activity's progress scale runs to
                // 10000, so 45 becomes 4500.
                setProgress(newProgress * 100);

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view,String title)
            {
                // The page's own title replaces the one set from detailMap.
                text.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bool = false;
        // Back goes to the previous page when the WebView has history; otherwise the base activity
        // handles the key.
        if(keyCode == KeyEvent.KEYCODE_BACK &&
                wView.canGoBack()){
        	wView.goBack();
            bool = true;
        }else{
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }
    @Override
    public boolean backKeyDownEvent()
    {
        // Applies the same history walk to the base class's back hook and pops the screen once the
        // history is empty; it returns false on both paths.
        if (wView.canGoBack()) {
        	wView.goBack();
        }else{
            pop();
        }
        return false;
    }

    public void changeTitle(String xx)
    {
        View view1 = middleButton;
        TextView text = ((TextView) view1);
        text.setText(xx);

    }

    private boolean isTrustedPage()
    {
        String current = pageUrl;
        // Hosts are compared ignoring case; a null pageUrl or a URL without a host yields false.
        String host = Uri.parse(url).getHost();
        return current != null && host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    class JSObject
    {
        @JavascriptInterface
        public String queryInfo(String message)
        {
            // userid is read from the private preferences file named lock, defaulting to an empty
            // string.
            SharedPreferences share = getSharedPreferences("lock", MODE_PRIVATE);

            JSONObject tohtml = new JSONObject();
            try
            {
                // 校验传入参数是否为合法JSON
                new JSONObject(message);
                // Invalid JSON in message throws before any field is added, so the script gets an
                // empty object; userId is added only for a matching host, and state 1 whenever
                // message parses.
                if (isTrustedPage()) {
                    tohtml.put("userId", share.getString("userid", ""));
                }
                tohtml.put("state", "1");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }


            return tohtml.toString();
        }

        @JavascriptInterface
        public void showInfo(String checkResult)
        {
            try
            {
                // The message field, or an empty string when it is missing, is shown in a message
                // box; invalid JSON is only printed.
                JSONObject dataJSON = new JSONObject(checkResult);
                showMessageBox(false,dataJSON.optString("message"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    }
}
