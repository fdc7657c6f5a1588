/*
 * Hosts the app's main screen: a bottom tab bar built from MKG_Datas.tabs_actual and four
 * full-size pages stacked in one container, of which only the selected one is visible. onCreate
 * builds the pages before the tabs because initTabs ends by selecting tab 0, which needs both
 * lists. A tab's position, its view id, its JSON index and its page index are the same number
 * throughout. The activity also requests camera, phone and storage permissions. On creation and on
 * every start it reads the device location and posts it, with device and app details, to the user
 * upload endpoint. Two back presses within two seconds open an exit confirmation.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class ACT_Activity_Main extends ActivityBase implements View.OnClickListener {

    /**
     * tabs holds one inflated item per tab entry; center receives the gray icon when the tab being
     * deselected has a title equal to centerTitle.
     */
    LinearLayout tabs, center;

    JSONArray tabDatas;
    ArrayList<LinearLayout> view_array;

    /**
     * The highlighted tab item and the visible page; both are null until the first selectStata
     * call, which is why it checks them before reverting anything.
     */
    View selectTab;
    View selectPage;

    long dateTime = 0;
    /**
     * Time of the back press that armed the exit confirmation; 0 means no press yet.
     */
    private long exitTime = 0;
    String centerTitle = "";
    Util_PermissionsHelper util_permissionsHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plug_activity_main);

        tabs = (LinearLayout) findViewById(R.id.tabs);
        center = (LinearLayout) findViewById(R.id.center);


        // Each entry supplies a title and drawable ids under icon_gray and icon_blue; entry i must
        // line up with page i in view_array, since selectStata indexes both with the same id.
        tabDatas = MKG_Datas.tabs_actual;

        // Page order here sets tab order: index 0, the goods page, is shown first, and index 3 is
        // the me page.
        view_array = new ArrayList() {{
            add(new ACT_Activity_Goods(context));
            add(new ACT_Activity_Familiar(context));
            add(new ACT_Activity_Waybill(context));
            add(new ACT_Activity_Me(context));
        }};

        initPage();

        initTabs();

        initPermission();

        // onStart follows onCreate on launch, so the location upload also runs there and again on
        // every return to the foreground.
        URL_v1_user_uploadInfo();


    }

    @Override
    public void onClick(View v) {
        // Only tab items carry the tag "tab", and each one's view id was set to its index, so the
        // id can go straight to selectStata.
        if (v.getTag() != null && v.getTag().equals("tab")) {
            selectStata(v.getId());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        URL_v1_user_uploadInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the helper can report granted or cancelled; a cancel ends this activity.
        util_permissionsHelper.requestPermissionsResult(this, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the location settings screen (request code 1) also arrive here and are
        // passed to the permission helper.
        util_permissionsHelper.activityResult(this, requestCode);
    }

    /**
     * The builder's three permissions are requested together; granting does nothing more, while
     * cancelling closes the main screen.
     */
    void initPermission() {
        util_permissionsHelper = new Util_PermissionsHelper.Builder()
                .camera()
                .callPhone()
                .writeExternalStorage()
                .bulid();

        util_permissionsHelper.setPermissionsResult(new Util_PermissionsHelper.OnBack() {
            @Override
            public void granted() {

            }

            @Override
            public void cancel() {
                ACT_Activity_Main.this.finish();
            }
        });

        util_permissionsHelper.requestPermissions(this);
    }

    /**
     * Adds every page to the views container at full size but hidden, so switching tabs only
     * toggles visibility and each page keeps its state.
     */
    void initPage() {
        LinearLayout views = (LinearLayout) findViewById(R.id.views);

        for (int i = 0; i < view_array.size(); i++) {
            LinearLayout.LayoutParams ly_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = view_array.get(i);
            view.setLayoutParams(ly_params);
            view.setVisibility(View.GONE);
            views.addView(view);
        }

    }

    /**
     * A zero width with weight 1 gives each tab an equal share of the bar, so four entries take a
     * quarter each; every tab starts gray and then tab 0 is highlighted.
     */
    private void initTabs() {
        for (int i = 0; i < tabDatas.length(); i++) {
            JSONObject dataObject = tabDatas.optJSONObject(i);

            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.plug_tabs_item, null);
            LinearLayout.LayoutParams ly_params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            ly_params.weight = 1;
            item.setLayoutParams(ly_params);

            String tabTitle = dataObject.optString("title");
            TextView image = (TextView) item.findViewById(R.id.image);
            TextView title = (TextView) item.findViewById(R.id.title);
            image.setBackground(getResources().getDrawable(dataObject.optInt("icon_gray")));
            title.setText(tabTitle);

            // The id doubles as the JSON and page index that onClick and selectStata read back.
            item.setId(i);
            item.setTag("tab");
            item.setOnClickListener(this);
            tabs.addView(item);
        }

        selectStata(0);
    }


    /**
     * Hides the keyboard and the old page, returns the old tab to its gray icon and gray text,
     * then shows page selectID, turns its tab blue and remembers it. For example, selecting 2
     * while 0 is active hides view_array[0], grays tab 0, shows view_array[2] and turns tab 2
     * blue.
     */
    private void selectStata(int selectID) {
        Util_Project.SetHidekeyboard(context);
        if (selectPage != null) {
            selectPage.setVisibility(View.GONE);
        }

        if (selectTab != null) {
            int beforeTabID = selectTab.getId();
            JSONObject beforeTab = tabDatas.optJSONObject(beforeTabID);
            String tabTitle = beforeTab.optString("title");
            // When the previous tab's title matches centerTitle, its gray icon goes on the center
            // view instead of on its own item.
            if (tabTitle.equals(centerTitle)) {
                center.setBackground(getResources().getDrawable(beforeTab.optInt("icon_gray")));
            } else {

                TextView title = (TextView) selectTab.findViewById(R.id.title);
                TextView image = (TextView) selectTab.findViewById(R.id.image);
                image.setBackground(getResources().getDrawable(beforeTab.optInt("icon_gray")));
                title.setTextColor(getResources().getColor(R.color.gray));
            }

        }
        JSONObject afterTab = tabDatas.optJSONObject(selectID);
        String tabTitle = afterTab.optString("title");
        int tabIcon_blue = afterTab.optInt("icon_blue");

        selectPage = view_array.get(selectID);
        selectPage.setVisibility(View.VISIBLE);

        // The tab titled 我的 gets a blue status bar to match its header; every other tab gets
        // white.
        if (tabTitle.equals("我的")) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.zk_blue), true);
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        }

        View selectItem = tabs.getChildAt(selectID);
        TextView title = (TextView) selectItem.findViewById(R.id.title);
        TextView image = (TextView) selectItem.findViewById(R.id.image);
        image.setBackground(getResources().getDrawable(tabIcon_blue));
        title.setTextColor(getResources().getColor(R.color.zk_blue));
        selectTab = selectItem;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first back press only stamps exitTime, and a second press within 2000 ms opens the
        // confirm dialog. Presses at 10000 and 11500 ms differ by 1500, so the dialog appears;
        // presses at 10000 and 13000 ms only re-arm. The back key never reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
            } else {
                Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                dialog_tool.showDialog("退出程序", "是否确定退出当前的程序", new JSONArray() {
                    {
                        put("取消");
                        put("确定");
                    }
                }, new Dialog_Tool.OnBackButton() {
                    @Override
                    public void Onback(String index, JSONArray backObject) {
                        // Index 0 is the cancel button and 1 the confirm button, in the order they
                        // were put into the array.
                        if (index.equals("0")) {
                            dialog_tool.dismiss();

                        }
                        if (index.equals("1")) {
                            finish();

                        }
                    }
                });

            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //获取经纬度
    SweetAlertDialog sweetDialog;

    /**
     * Asks AmapUtil for one location result and branches on it. No result shows a toast, and an
     * error code shows a dialog and stops. A longitude of exactly "0.0" is dropped, and anything
     * else is posted to the upload endpoint.
     */
    public void URL_v1_user_uploadInfo() {
        new AmapUtil().getAmapLocation(context, new AmapUtil.OnAmapLocation() {
            @Override
            public void back(JSONObject locationJson) {
                if (locationJson != null && !locationJson.equals("")) {


                    // Error code 12 is handled apart from other errors: its confirm button opens
                    // the system location settings with request code 1.
                    if (locationJson.optInt("errorCode") == 12) {
                        sweetDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(locationJson.optString("errorInfo"))
                                .setContentText(locationJson.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 1);
                                    }
                                });

                        if (!sweetDialog.isShowing()) {
                            sweetDialog.show();

                        }
                        return;
                    }
                    // Any other nonzero code shows the same title and text, with a confirm button
                    // that only closes the dialog.
                    if (locationJson.optInt("errorCode") != 0) {
                        sweetDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(locationJson.optString("errorInfo"))
                                .setContentText(locationJson.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }
                                });

                        if (!sweetDialog.isShowing()) {
                            sweetDialog.show();

                        }
                        return;
                    }


                    // A longitude string of "0.0" ends here with no upload and no message.
                    if (locationJson.optString("lon").equals("0.0")) return;
                    JSONObject object = new JSONObject();
                    try {

                        // userId carries the stored Token value; the area strings are joined with
                        // no separator, district then city, then province for adr.
                        object.put("userId", Util_Shared_Manage.getString(context, "Token"));
                        object.put("hardware", Util_Project.getDeviceBrand() + Util_Project.getSystemModel());
                        object.put("appVersion", Util_Project.getAppVersionCode(context) + "-" + Util_Project.getAppVersionName(context));
                        object.put("lon", locationJson.optString("lon"));
                        object.put("lat", locationJson.optString("lat"));
                        object.put("areaCode", locationJson.optString("adcode"));
                        object.put("areaName", locationJson.optString("district"));
                        object.put("areaNameFull", locationJson.optString("district") + locationJson.optString("city"));
                        object.put("adr", locationJson.optString("district") + locationJson.optString("city") + locationJson.optString("province"));


                    } catch (JSONException e) {
                    }

                    // Neither callback changes the screen or any field, whatever the server
                    // returns.
                    AppUtil.postHttp(BaseManage.URL_v1_user_uploadInfo, object, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            String result = response.body().toString();
                            response.body().close();

                        }
                    });
                } else {
                    // A null result is reported with a toast posted through runOnUiThread.
                    runOnUiThread(new Runnable() {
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
        // Closes a location dialog that is still visible when the activity leaves the screen.
        if (sweetDialog != null && sweetDialog.isShowing()) {
            sweetDialog.cancel();
        }
    }

}
