/*
 * Opens the url extra in a WebView titled by the title extra, with a spinning HUD shown until the
 * page first reports full progress. Pages can close the screen through the JavaScript bridge named
 * android. Every resource load is watched, and when a URL contains a specific image file name,
 * "success" is sent to the listener of Plug_Activity_WebView_Back if the type extra is "1",
 * otherwise to that of MKG_Activity_Earnest_Money_Back. SSL errors cancel the load.
 */
package shy.zkwl.plug;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.ocr.sdk.utils.LogUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.meltenex.base.manage.base.ActivityBase;

public class Plug_Activity_WebView_JSBack extends ActivityBase implements View.OnClickListener {

    WebView webView;

    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_webview_js);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        webView = findViewById(R.id.webView);

        // Page scripts reach backClick as android.backClick(...).
        webView.addJavascriptInterface(new JavaScriptinterface(this), "android");

        // 设置WebView
        WebSettings webSettings = webView.getSettings();
        // 设置支持Javascript脚本；默认为否false
        webSettings.setJavaScriptEnabled(true);
        // 设置WebView支持通过Javascript打开新页面   默认为false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启 DOM storage 和 database storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 保存密码
        webSettings.setSavePassword(true);
        // 设置布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 适应屏幕
        webSettings.setUseWideViewPort(true);

        // Shown before the page is requested and cancellable by the user, so it can be hidden
        // early.
        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setCancellable(true)
                .show();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 获取load进度
                if (newProgress == 100) {
                    // Progress can reach 100 again on later loads; the isShowing check keeps those
                    // hits from dismissing twice.
                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is always cancelled; on API 21 and above, mixed content is also
                // forbidden for later loads in this view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.e("hao" ,"WebView3:"+view.getUrl()+"\\n   URL3:"+url);
                // The match is a substring test that runs on every resource load, so each matching
                // load fires the listener again.
                if (url.contains("checked.24cb2e73.png")) {
                    // Only the exact value "1" selects the WebView_Back listener; "" and any other
                    // value go to the MKG listener.
                    if (type.equals("1")) {
                        Plug_Activity_WebView_Back.getInstance().getOnBackData().back("success");
                    } else {
                        MKG_Activity_Earnest_Money_Back.getInstance().getOnBackData().back("success");
                    }
                }
                super.onLoadResource(view, url);
            }
        });

        Bundle b = getIntent().getExtras();
        if (b != null) {
            String url = b.getString("url");
            if (url != null) {
                if (!url.equals("")) {
                    webView.loadUrl(url);
                }
            }

            String title = b.getString("title");
            if (title != null) {
                if (!title.equals("")) {
                    base_center_title.setText(title);
                }
            }

            // Assigned after loadUrl is issued; load callbacks arrive after onCreate returns, so
            // onLoadResource sees this value.
            type = b.getString("type");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * webview content js交互
     */
    class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        /**
         * 与js交互时用到的方法，在js里直接调用的
         */
        @JavascriptInterface
        public void backClick(String id) {
          // The id argument is ignored; any call closes the screen.
          finish();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_left) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
