package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.util.AppUtil;

/**
 * "关于我们": the about asset page with the installed version under the title.
 */
public class Plug_Activity_About extends TermsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView version = findViewById(R.id.static_page_version);
        version.setText(getString(R.string.about_version, AppUtil.getAppVersionName(this)));
        version.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getPageTitle() {
        return R.string.about_title;
    }

    @Override
    protected String getPageUrl() {
        return "file:///android_asset/about.html";
    }
}
