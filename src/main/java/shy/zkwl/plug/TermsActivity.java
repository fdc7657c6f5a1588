package shy.zkwl.plug;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * User agreement page: a WebView on an asset page, like PrivacyPolicyActivity.
 */
public class TermsActivity extends Activity implements View.OnClickListener {
    private WebView web_view;
    private FrameLayout web_view_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_static_page);
        ((TextView) findViewById(R.id.base_center_title)).setText(getPageTitle());
        findViewById(R.id.base_left).setOnClickListener(this);
        web_view_container = findViewById(R.id.web_view_container);
        web_view = new WebView(getApplicationContext());
        web_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        web_view.setWebViewClient(new WebViewClient());
        web_view_container.addView(web_view);
        web_view.loadUrl(getPageUrl());
    }

    protected int getPageTitle() {
        return R.string.terms_title;
    }

    protected String getPageUrl() {
        return "file:///android_asset/terms.html";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        web_view_container.removeAllViews();
        web_view.destroy();
    }
}
