/*
 * Shows a main screen with a row of tabs built from CSN_Datas.tabs_views. Each tab is tied by
 * position to one of three page views, so picking a tab hides the previous page and shows its own.
 * The tab index is stored as each tab view's id, and selectStata uses it both to look up the tab's
 * JSON and to reset the previously chosen tab. On creation and on every start, the screen requests
 * a location and, when that succeeds, posts device and area details to the server. Location errors
 * appear as dialogs that onStop dismisses, and back needs two presses within two seconds before an
 * exit confirmation appears.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.githang.statusbar.StatusBarCompat;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_PermissionsHelper;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.amap.AmapUtil;

import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_Main extends ActivityBase implements View.OnClickListener {
    /**
     * Built in initPermission; the permission and activity-result callbacks forward to it, so it
     * must exist before either of them fires.
     */
    Util_PermissionsHelper util_permissionsHelper;
    LinearLayout tabs;
    LinearLayout center;
    /**
     * Tab descriptions: entry i supplies title, icon_gray and icon_blue for tab i, and must line
     * up with entry i of view_array.
     */
    JSONArray tabDatas;
    /**
     * Page views in tab order; selectStata indexes this list with the tab index, so there must be
     * at least as many pages as tab entries.
     */
    ArrayList<LinearLayout> view_array;
    /**
     * Currently shown page and highlighted tab view; both stay null until the first selectStata
     * call, which is why it checks them before resetting.
     */
    View selectPage;
    View selectTab;
    long dateTime = 0;
    /**
     * A tab whose title equals this value is drawn on the separate center view instead of on its
     * inflated row item.
     */
    String centerTitle = "";
    /**
     * Holds only the latest dialog built in URL_v1_user_uploadInfo; onStop cancels it if it is
     * still showing.
     */
    SweetAlertDialog sweetDialog; // 定位错误的对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_main);
        tabs = (LinearLayout) findViewById(R.id.tabs);
        center = (LinearLayout) findViewById(R.id.center);
        tabDatas = CSN_Datas.tabs_views;
        // The order here fixes which page each tab index opens: indexes 0, 1 and 2 map to these
        // three views in turn.
        view_array = new ArrayList<LinearLayout>() {{
            add(new CSN_View_Center(context));
            add(new CSN_View_Will_Bill(context));
            add(new CSN_View_Me(context));
        }};
        // initPage must run before initTabs, because initTabs ends with selectStata(0), which
        // makes page 0 visible after initPage has hidden every page.
        initPage();
        initPermission();
        initTabs();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // When launched after registration, the third tab is selected, and the same intent,
            // extras included, is redirected to CSN_Activity_User_ImproveInfo.
            if (bundle.getInt("page_type") == Plug_Tool.REGISTER) {
                selectStata(2);
                intent.setClass(context, CSN_Activity_User_ImproveInfo.class);
                startActivity(intent);
            } else {
                selectStata(0);
            }
        }
        URL_v1_user_uploadInfo(); // 刷新定位信息
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            // Only views tagged "tab" switch pages; their id was set to the tab index in initTabs.
            if (v.getTag().equals("tab")) {
                selectStata(v.getId());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        URL_v1_user_uploadInfo(); // 刷新定位信息
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        util_permissionsHelper.requestPermissionsResult(this, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded here, including the return from the location settings
        // screen started with request code 1.
        util_permissionsHelper.activityResult(this, requestCode);
    }

    void initPermission() {
        // Requests camera, phone call and external storage write permissions; if the user cancels,
        // the activity finishes, and granting needs no extra step.
        util_permissionsHelper = new Util_PermissionsHelper.Builder().camera().callPhone().writeExternalStorage().bulid();
        util_permissionsHelper.setPermissionsResult(new Util_PermissionsHelper.OnBack() {
            @Override
            public void granted() {
            }

            @Override
            public void cancel() {
                finish();
            }
        });
        util_permissionsHelper.requestPermissions(this);
    }

    void initPage() {
        LinearLayout views = (LinearLayout) findViewById(R.id.views);
        for (int i = 0; i < view_array.size(); i++) {
            // Each page fills the views container and starts hidden; selectStata reveals one page
            // at a time.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout page = view_array.get(i);
            page.setLayoutParams(layoutParams);
            page.setVisibility(View.GONE);
            views.addView(page);
        }
    }

    private void initTabs() {
        for (int i = 0; i < tabDatas.length(); i++) {
            JSONObject tabsJson = tabDatas.optJSONObject(i);
            // Each row item is inflated without a parent, so its layout params are set explicitly
            // below.
            LinearLayout inflate = (LinearLayout) (getLayoutInflater().inflate(R.layout.plug_tabs_item, null));
            // Width 0 with weight 1 divides the row equally, so with n tabs each item gets 1/n of
            // the width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;                                                // 权重调整
            inflate.setLayoutParams(layoutParams);
            String title = tabsJson.optString("title");
            // The center tab uses the center view for its icon and click handling, yet its
            // inflated item is still added below, so child i of tabs stays aligned with tab index
            // i.
            if (title.equals(centerTitle)) {
                center.setBackground(getResources().getDrawable(tabsJson.optInt("icon_gray")));
                center.setId(i);
                center.setTag("tab");
                center.setOnClickListener(this);
            } else {
                TextView image = (TextView) inflate.findViewById(R.id.image);
                TextView titleView = (TextView) inflate.findViewById(R.id.title);
                image.setBackground(getResources().getDrawable(tabsJson.optInt("icon_gray")));
                titleView.setText(title);
                inflate.setId(i);
                inflate.setTag("tab");
                inflate.setOnClickListener(this);
            }
            tabs.addView(inflate);
        }
        // Starts with the first tab highlighted and its page shown.
        selectStata(0);
    }

    private void selectStata(int index) {
        // Hides the soft keyboard so it does not stay over the page being switched away from.
        Util_Project.SetHidekeyboard(context);
        if (selectPage != null) {
            selectPage.setVisibility(View.GONE);
        }
        // Resets the previous tab to its gray icon, and to a gray title for a row item; its tab
        // JSON is found through the view's id, which holds the tab index.
        if (selectTab != null) {
            int id = selectTab.getId();
            JSONObject tab = tabDatas.optJSONObject(id);
            String title = tab.optString("title");
            if (title.equals(centerTitle)) {
                center.setBackground(getResources().getDrawable(tab.optInt("icon_gray")));
            } else {
                TextView titleView = (TextView) selectTab.findViewById(R.id.title);
                TextView image = (TextView) selectTab.findViewById(R.id.image);
                image.setBackground(getResources().getDrawable(tab.optInt("icon_gray")));
                titleView.setTextColor(getResources().getColor(R.color.gray));
            }
        }
        JSONObject tab = tabDatas.optJSONObject(index);
        String title = tab.optString("title");
        int icon_blue = tab.optInt("icon_blue");
        // The same index is used for view_array and tabDatas, so an index beyond view_array raises
        // IndexOutOfBoundsException.
        selectPage = view_array.get(index);
        selectPage.setVisibility(View.VISIBLE);
        // Status bar colour follows the tab title: blue for the "我的" tab and white for every other
        // tab.
        if (title.equals("我的")) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.zk_blue), true);
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        }
        if (title.equals("货源")) { // 隐藏标题栏
            findViewById(R.id.head).setVisibility(View.GONE);
        } else {
            findViewById(R.id.head).setVisibility(View.VISIBLE);
        }
        // Highlights the new tab with icon_blue; for a row item, tabs.getChildAt(index) works only
        // because every tab, the center one included, added one child in order.
        if (title.equals(centerTitle)) {
            center.setBackground(getResources().getDrawable(icon_blue));
            selectTab = center;
        } else {
            View childAt = tabs.getChildAt(index);
            TextView image = (TextView) (childAt.findViewById(R.id.image));
            TextView titleView = (TextView) (childAt.findViewById(R.id.title));
            image.setBackground(getResources().getDrawable(icon_blue));
            titleView.setTextColor(getResources().getColor(R.color.zk_blue));
            selectTab = childAt;
        }
    }


    /**
     * Time of the last back press that did not open the exit dialog; it starts at 0, so the first
     * press only records the time.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: presses at 10,000 ms and 11,500 ms are 1,500 ms apart, so the second one
            // opens the dialog; a gap over 2,000 ms just resets exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
            } else {
                Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                // The callback treats "0" as dismiss and "1" as finish, and the two labels are
                // added in that same order.
                dialog_tool.showDialog("退出程序", "是否确定退出当前的程序", new JSONArray() {{
                    put("取消");
                    put("确定");
                }}, new Dialog_Tool.OnBackButton() {
                    @Override
                    public void Onback(String str, JSONArray data) {
                        if (str.equals("0")) {
                            dialog_tool.dismiss();
                        }
                        if (str.equals("1")) {
                            finish();
                        }
                    }
                });
            }
            // Returns before super.onKeyDown, so the back key never reaches the base class's
            // handling here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 获取定位
    public void URL_v1_user_uploadInfo() {
        // The location arrives through a callback, which sorts the result into five cases: a null
        // result, error code 12, any other non-zero code, a longitude of "0.0", and a usable fix.
        new AmapUtil().getAmapLocation(context, new AmapUtil.OnAmapLocation() {
            @Override
            public void back(JSONObject locaBean) {
                if (locaBean != null && !locaBean.equals("")) {
                    // 如果定位权限没有打开
                    if (locaBean.optInt("errorCode") == 12) {
                        // The dialog is kept in sweetDialog so onStop can cancel it; the return
                        // below ends the callback, so nothing is uploaded.
                        sweetDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(locaBean.optString("errorInfo"))
                                .setContentText(locaBean.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 1); // 设置完成后返回到原来的界面
                                    }
                                });
                        if (!sweetDialog.isShowing()) {
                            sweetDialog.show();
                        }
                        return;
                    }
                    // Any other non-zero error shows the same kind of dialog, whose confirm button
                    // only closes it, and the upload is skipped.
                    if (locaBean.optInt("errorCode") != 0) {
                        sweetDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(locaBean.optString("errorInfo"))
                                .setContentText(locaBean.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                    }
                                });
                        if (!sweetDialog.isShowing()) {
                            sweetDialog.show();
                        }
                        return;
                    }
                    // A longitude string of "0.0" is treated as having no fix, and nothing is
                    // sent.
                    if (locaBean.optString("lon").equals("0.0")) {
                        return;
                    }
                    // Area fields are concatenations of the location parts: for district A, city B
                    // and province C, areaNameFull is "AB" and adr is "ABC".
                    JSONObject param = new JSONObject();
                    try {
                        // The userId value is read from Util_Shared_Manage under the key "Token".
                        param.put("userId", Util_Shared_Manage.getString(context, "Token"));
                        param.put("hardware", Util_Project.getDeviceBrand() + Util_Project.getSystemModel());
                        // appVersion joins the version code and name with a hyphen; for example,
                        // code 12 and name 1.2.0 give "12-1.2.0".
                        param.put("appVersion", Util_Project.getAppVersionCode(context) + "-" + Util_Project.getAppVersionName(context));
                        param.put("lon", locaBean.optString("lon"));
                        param.put("lat", locaBean.optString("lat"));
                        param.put("areaCode", locaBean.optString("adcode"));
                        param.put("areaName", locaBean.optString("district"));
                        param.put("areaNameFull", locaBean.optString("district") + locaBean.optString("city"));
                        param.put("adr", locaBean.optString("district") + locaBean.optString("city") + locaBean.optString("province"));
                    } catch (JSONException e) {
                    }
                    // The upload result is not used: a failure is ignored and a response is just
                    // closed.
                    AppUtil.postHttp(BaseManage.URL_v1_user_uploadInfo, param, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            response.body().toString();
                            response.close();
                        }
                    });
                } else {
                    // Without a location result, the user is told on the UI thread to fetch the
                    // location again with permissions enabled.
                    CSN_Activity_Main.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util_Toast.show("请重新获取位置信息,打开相应权限");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the latest location dialog when the screen is no longer visible; onStart then
        // requests the location again, which may show a new dialog.
        if (sweetDialog != null) {
            if (sweetDialog.isShowing()) {
                sweetDialog.cancel();
            }
        }
    }
}
