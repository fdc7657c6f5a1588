/*
 * Shows a privacy policy page bundled in the app's assets inside a WebView that is built in code
 * and added to a container from the layout. A back control closes the screen, and onDestroy tears
 * the WebView down.
 */
package shy.zkwl.plug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener {
    private static  final    String TAG = PrivacyPolicyActivity.class.getSimpleName();
    private    final     String          LANGUAGE_CN   = "zh-CN";

    private WebView web_view;
    private LinearLayout base_left;
    private FrameLayout web_view_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initView();
    }

    private void initView() {
        web_view_container = findViewById(R.id.web_view_container);
        // Built from the application Context and added by hand. onDestroy detaches it from the
        // container before destroying it.
        web_view = new WebView(getApplicationContext());
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams(params);
        // With a WebViewClient set, links inside the page load in this WebView instead of being
        // handed to another app.
        web_view.setWebViewClient(new WebViewClient());

        web_view_container.addView(web_view);
        web_view.loadUrl("file:///android_asset/privacy_policy.html");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.meltenex.base.manage.R.id.base_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before destroy() is called on it.
        web_view_container.removeAllViews();
        web_view.destroy();
    }
}
