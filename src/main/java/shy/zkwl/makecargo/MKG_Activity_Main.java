/*
 * Runs the main screen: five page views share one stacked container, and a bottom tab bar built
 * from the JSON tab table switches between them, showing only one page at a time. onCreate adds
 * the pages, requests permissions, builds the tabs, optionally starts the JiaoTongJu SDK, and then
 * chooses the first page from the launch extras. Every onStart asks the server for the latest
 * version and offers a download when it is newer. It also fetches a location and posts device and
 * area data. Tab index, view ID and page index are the same number throughout, so the tab table
 * and the page list must stay in the same order.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.githang.statusbar.StatusBarCompat;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.AppManager;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_PermissionsHelper;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.JiaoTongJu;
import plug.shy.amap.AmapUtil;

import shy.zkwl.plug.MKG_Activity_User_ImproveInfo;
import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Main extends ActivityBase implements View.OnClickListener{

    LinearLayout center;
    LinearLayout tabs;
    /**
     * Title of the one tab that is drawn on the separate `center` view rather than on an inflated
     * tab item; every title comparison in this class is against this value.
     */
    String     centerTitle   = "货源";
    JSONArray  tabDatas;
    /**
     * The page and the tab that are currently selected. Both are null until the first selectStata
     * call, which is why selectStata checks them before restoring the old tab.
     */
    View       selectPage  ;
    View       selectTab  ;
    Util_PermissionsHelper  util_permissionsHelper;
    /**
     * Pages in tab order: index i is shown when tab i is selected, so this list and tabDatas must
     * have the same length and order.
     */
    ArrayList<LinearLayout> view_array      ;
    /**
     * Kept as fields, not only in view_array, because the permission callback has to refresh their
     * locations.
     */
    MKG_View_Center centerView;
    MKG_View_Source_Goods sourceGoodsView;
    SweetAlertDialog sweetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_car_main);
        tabs                = (LinearLayout)findViewById(R.id.tabs);
        center              = (LinearLayout)findViewById(R.id.center);
        tabDatas            = MKG_Datas.tabs_drive;
        centerView          = new MKG_View_Center(context);
        sourceGoodsView     = new MKG_View_Source_Goods(context);
        view_array          = new ArrayList<LinearLayout>(){{
                                    add(centerView);//MKG_View_Center
                                    add(new MKG_View_Line(context));
                                    add(sourceGoodsView);//MKG_View_Source_Goods
                                    add(new MKG_View_Will_Bill(context));
                                    add(new MKG_View_Me(context));
                              }};
        // initPage must run before initTabs, because initTabs calls selectStata(0), which makes a
        // page visible and expects the pages to already be in the container.
        initPage();
        initPermission();
        initTabs();
        // When the SDK flag is on, a failed init shows a dialog whose confirm button exits the
        // whole app, not only this activity.
        if (BaseManage.ISUSEJIAOTONG){//初始化交通局SDK
            try {
                JiaoTongJu.InitSDK(MKG_Activity_Main.this, JiaoTongJu.INIT);
            }catch (Exception e){
                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("提示")
                        .setContentText("货运平台初始化失败，重新启动")
                        .setConfirmText("  确定  ")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                AppManager.getAppManager().AppExit(MKG_Activity_Main.this.context);
                            }
                        })
                        .show();
            }
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent. A REGISTER launch opens page 4 (the
            // MKG_View_Me entry) and then opens the improve-info screen with the same page_type.
            // Any other launch opens page 2 (the MKG_View_Source_Goods entry). Both replace the
            // page 0 selected by initTabs.
            int page_type = extras.getInt("page_type");
            if (page_type == Plug_Tool.REGISTER){
                                selectStata(4);
                Intent improveIntent        = new Intent();
                improveIntent.putExtra("page_type", Plug_Tool.REGISTER);
                improveIntent.setClass(context, MKG_Activity_User_ImproveInfo.class);
                startActivity(improveIntent);
            }else {
                selectStata(2);
            }
        }else {
            selectStata(2);
        }
     }

     @Override
    protected void onResume() {
        super.onResume();
     }

    @Override
    protected void onStart() {
        // Runs on every start, including a return from another screen, so the version check and
        // the location upload repeat each time the activity becomes visible.
        super.onStart();
        isUpdateVersion         ();
        URL_v1_user_uploadInfo();
    }

    @Override
    public void onClick(View v) {
        // Only views tagged "tab" are handled. Their IDs were set to the tab index in initTabs, so
        // the ID can be passed directly as the position.
        if (v.getTag()!=null&&v.getTag().equals("tab")){
            selectStata(v.getId());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards the grant results to the helper, which then calls the granted or cancel
        // callback set in initPermission.
        util_permissionsHelper.requestPermissionsResult(this,grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only the request code, so the helper can re-check permissions after a return
        // from a settings screen. This also receives request code 1 from the location-settings
        // dialog in URL_v1_user_uploadInfo.
        util_permissionsHelper.activityResult(this,requestCode);
    }

    void initPermission (){
        util_permissionsHelper = new Util_PermissionsHelper
                                            .Builder(context)
                                            .camera                 ()
                                            .callPhone              ()
                                            .writeExternalStorage   ()
                                            .recordAudio            ()
                                            .accessFineLocation     ()
                                            .READ_PHONE_STATE       ()
                                            .bulid();
        // Granting refreshes location on the two pages that use it. Refusing finishes this
        // activity, so the main screen cannot be used without the listed permissions.
        util_permissionsHelper.setPermissionsResult(new Util_PermissionsHelper.OnBack() {
            @Override
            public void granted(){
                centerView.refreshLocation();       //刷新定位
                sourceGoodsView.refreshLocation();  //刷新定位
            }
            @Override
            public void cancel(){
                finish();
            }
        });
        util_permissionsHelper.requestPermissions(this);
    }

    void initPage(){
        LinearLayout.LayoutParams linearParams;
        LinearLayout views = ((LinearLayout)findViewById(R.id.views));
        // Each page fills the container and starts GONE; selectStata later makes exactly one of
        // them VISIBLE.
        for (int i = 0; i < view_array.size(); i++) {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            View view        = view_array.get(i);
                view.setLayoutParams(linearParams);
                view.setVisibility(View.GONE);
            views.addView(view);
        }
    }

    private void initTabs() {
        LinearLayout.LayoutParams linearParams;
        // Every tab item is added to `tabs`, even the center-title one that is drawn on `center`.
        // That keeps child index equal to tab index, which selectStata relies on in
        // tabs.getChildAt(position).
        for (int i = 0; i < tabDatas.length(); i++) {
            JSONObject tabData  = tabDatas.optJSONObject(i);
            LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.plug_tabs_item,null);;
            // Zero width with weight 1 gives every tab item an equal share of the bar's width.
            linearParams       = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.weight=1; // 设置比重
            layout.setLayoutParams(linearParams);
            String title = tabData.optString("title");
            // The center tab gets its gray icon, index ID, tag and click listener on the `center`
            // view, while its inflated item stays in the bar with no icon, title or listener set.
            if (title.equals(centerTitle)){
                center.setBackground(getResources().getDrawable(tabData.optInt("icon_gray")));
                center.setId(i);
                center.setTag("tab");
                center.setOnClickListener(this);
            }else {
                TextView  icon  = (TextView) layout.findViewById(R.id.image);
                TextView  tabTitle  = (TextView)layout.findViewById(R.id.title);
                icon.setBackground(getResources().getDrawable(tabData.optInt("icon_gray")));
                tabTitle.setText(title);
                layout.setId(i);
                layout.setTag("tab");
                layout.setOnClickListener(this);
            }
            tabs.addView(layout);
        }
        selectStata(0);
    }

    /**
     * Switches the visible page and tab highlight in three steps: hide the old page, reset the old
     * tab to gray, then show the new page and highlight its tab. position indexes tabDatas,
     * view_array and the tab bar children alike, so it must be in range for all three.
     */
    private void selectStata(int position) {
        if (selectPage!=null){
            selectPage.setVisibility(View.GONE);
        }
        if (selectTab!=null){
            // The old tab's ID is its tab index, set in initTabs, so it can look up that tab's
            // gray icon in tabDatas.
            int    id      = selectTab.getId();
            JSONObject tabData = tabDatas.optJSONObject(id);
            String title = tabData.optString("title");
            if (title.equals(centerTitle)){
                center.setBackground(getResources().getDrawable(tabData.optInt("icon_gray")));
            }else {
                TextView  tabTitle  = (TextView) selectTab.findViewById(R.id.title);
                TextView  icon  = (TextView) selectTab.findViewById(R.id.image);
                           icon.setBackground(getResources().getDrawable(tabData.optInt("icon_gray")));
                           tabTitle.setTextColor(getResources().getColor(R.color.gray));
            }
        }

        JSONObject tabData = tabDatas.optJSONObject(position);
        String title = tabData.optString("title");
        int img = tabData.optInt("icon_blue");
        selectPage = view_array.get(position);
        selectPage.setVisibility(View.VISIBLE);
        // Only the tab titled "我的" gets a blue status bar; all others get white, so the color is
        // reset each time the user leaves that tab.
        if (title.equals("我的")){
            StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.zk_blue) , true);
        }else {
            StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white) , true);
        }
        // The center tab only changes its background. Other tabs change both the icon and the
        // title color, and selectTab records whichever view was changed so the next call can
        // restore it.
        if (title.equals(centerTitle)){
            center.setBackground(getResources().getDrawable(img));
            selectTab = center;
        }else {
            View v = tabs.getChildAt(position);
            TextView  icon  = (TextView)v.findViewById(R.id.image);
            TextView  tabTitle  = (TextView)v.findViewById(R.id.title);
            icon.setBackground(getResources().getDrawable(img));
            tabTitle.setTextColor(getResources().getColor(R.color.zk_blue));
            selectTab = v;
        }
    }

    /**
     * Time of the last back press that armed the exit prompt, in milliseconds; 0 means no press
     * has been recorded yet.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, or one more than 2000 ms after the last recorded press, only
        // records the time. A press within 2000 ms opens the exit dialog, and exitTime is not
        // updated there, so further quick presses open it again. Because super is skipped for the
        // back key, the default back handling never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
            } else {
                Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                dialog_tool.showDialog("退出程序", "是否确定退出当前的程序", new JSONArray() {{
                    put("取消");
                    put("确定");
                }}, new Dialog_Tool.OnBackButton() {
                    @Override
                    public void Onback(String button, JSONArray editorValues) {
                        // Buttons report their index as a string: "0" is the first entry (cancel)
                        // and "1" is the second (confirm), which exits the app and finishes this
                        // activity.
                        if (button.equals("0")) {
                            dialog_tool.dismiss();
                        }
                        if (button.equals("1")) {
                            AppManager.getAppManager().AppExit(context);
                            finish();
                        }
                    }
                });
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //========================================================================================================================================
    //                                         版本信息及更新
    //========================================================================================================================================
    private void isUpdateVersion (){
        JSONObject param = new JSONObject();
        try {
            // Request body naming the app and platform "2" to the version endpoint; the server
            // picks the release record from these.
            param.put("name"    , "车联网Android");
            param.put("platform", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtil.getNormalHttp(BaseManage.URL_update_version, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so the toast is posted back to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("获取版本数据失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.e(getClass().getName(),""+body);
                try {
                    JSONObject result = new JSONObject(body);
                    int        code   = result.optInt("code");
                    // getJSONObject throws when "data" is missing. That lands in the JSONException
                    // catch below, so no dialog is shown and the failure is only printed.
                    JSONObject data   = result.getJSONObject("data");
                    if (code==0){
                        String version    = data.optString("version");
                        String updateLog  = data.optString("updateLog");
                        String downloadUrl= data.optString("downloadUrl");

                               // Turns the two-character sequence backslash-n in the server text
                               // into real line breaks for the dialog.
                               updateLog = updateLog.replace("\\n","\n");
                        //获取本地版本
                        String   appVersionName     = AppUtil.getAppVersionName(context);
                        String[] appVersionArr      = appVersionName.split("\\.");
                        int      appVersionCode     = 0;
                        // Packs "major.minor.patch" into one integer as major*1000000 + minor*1000
                        // + patch. For example, "2.1.5" gives 2001005. A version string without
                        // exactly three parts leaves the code at 0.
                        if (appVersionArr.length == 3) {
                                 appVersionCode     = Integer.parseInt(appVersionArr[0]) * 1000000
                                                    + Integer.parseInt(appVersionArr[1]) * 1000
                                                    + Integer.parseInt(appVersionArr[2])
                                                    + 0;
                        }
                        //获取服务器版本
                        String[] versionServerArr   = version.split("\\.");
                        int      versionServerCode  = 0;
                        if (versionServerArr.length == 3) {
                            versionServerCode       = Integer.parseInt(versionServerArr[0]) * 1000000
                                                    + Integer.parseInt(versionServerArr[1]) * 1000
                                                    + Integer.parseInt(versionServerArr[2])
                                                    + 0;
                        }
                        // An update is offered only when the server code is strictly greater.
                        // Equal or older server versions do nothing, and a local code of 0 makes
                        // any valid three-part server version count as newer.
                        if (versionServerCode>appVersionCode){
                            // Copies into final locals so the anonymous Runnable can capture them.
                            final String finalUpdateLog = updateLog;
                            final String finalVersion = version;
                            final String finalDownloadUrl = downloadUrl;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateDialogShow(finalUpdateLog, finalVersion, finalDownloadUrl);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Configures the update dialog and starts the download manager with the server's URL, version
     * and change log. The work is posted to the UI thread because the library builds and shows UI.
     */
    private void updateDialogShow(String updateLog, String version, String downloadUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //自定义参数，必须
                UpdateConfiguration configuration = new UpdateConfiguration()
                        .setEnableLog(true)
                        .setJumpInstallPage(true)
                        .setDialogImage(shy.zkwl.plug.R.drawable.updatebackground)
                        .setDialogButtonColor(Color.parseColor("#4a90e2"))
                        .setDialogButtonTextColor(Color.WHITE)
                        .setShowNotification(true)
                        .setShowBgdToast(true)
                        .setForcedUpgrade(false)
                        .setOnDownloadListener(new OnDownloadListener() {
                            @Override
                            public void start() {

                            }

                            @Override
                            public void downloading(int max, int progress) {

                            }

                            @Override
                            public void done(File apk) {
                                // After a finished download the activity closes 2000 ms later. The
                                // timer cancels itself inside its task so its thread ends after
                                // that one run.
                                final Timer timer = new Timer();
                                timer.schedule(
                                        new TimerTask() {
                                            public void run() {
                                                timer.cancel();
                                                MKG_Activity_Main.this.finish();
                                            }
                                        },
                                        2000
                                );
                            }

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void error(Exception e) {

                            }
                        })
                        .setButtonClickListener(new OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int id) {
                                // 1: 取消按钮
                                if (id == 1){
                                    AppManager.getAppManager().AppExit(context);
                                    MKG_Activity_Main.this.finish();
                                }
                            }
                        });

                //manager必须
                DownloadManager manager = DownloadManager.getInstance(MKG_Activity_Main.this.context);
                manager.setApkName("zknext.apk")
                        .setApkUrl(downloadUrl)
                        .setSmallIcon(shy.zkwl.plug.R.mipmap.ic_launcher)
                        .setShowNewerToast(true)
                        .setConfiguration(configuration)
                        .setApkVersionCode(10000)
                        .setApkVersionName(version)
                        .setApkDescription(updateLog)
                        .download();
            }
        });

    }

    //========================================================================================================================================
    //                                         APP数据上传
    //========================================================================================================================================
    public void URL_v1_user_uploadInfo (){
        // Requests one location fix and posts device and area data only when the fix is usable.
        // Error code 12 offers the system location settings, any other nonzero code shows the
        // error text, and a longitude of "0.0" is skipped silently.
        AmapUtil amapUtil        = new AmapUtil();
        amapUtil.getAmapLocation(context, new AmapUtil.OnAmapLocation() {
            @Override
            public void back(JSONObject amapData) {
                if (amapData!=null    &&    !amapData.equals("")){
                    if (amapData.optInt("errorCode")==12){
                        // The dialog is kept in a field so onStop can cancel it if it is still
                        // open when the activity stops.
                        sweetDialog =new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(amapData.optString("errorInfo"))
                                .setContentText(amapData.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                        Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        // Opens the system location-source settings with request
                                        // code 1; the result comes back through onActivityResult
                                        // to the permission helper.
                                        startActivityForResult(settingIntent, 1);
                                    }
                                });
                        if (!sweetDialog.isShowing()) {
                              sweetDialog.show();
                        }
                        return;
                    }
                    if (amapData.optInt("errorCode")!=0){
                            sweetDialog =new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText(amapData.optString("errorInfo"))
                                    .setContentText(amapData.optString("locationDetail"))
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
                    String lon   = amapData.optString("lon");
                    // A longitude of exactly "0.0" is treated as having no position, so nothing is
                    // uploaded.
                    if (lon.equals("0.0")){
                        return;
                    }
                    JSONObject backData = new JSONObject();
                    try {
                        // The user id sent is the stored "Token" value, and appVersion is sent as
                        // "code-name".
                        backData.put("userId", Util_Shared_Manage.getString(MKG_Activity_Main.this.context,"Token"));//用户id
                        backData.put("hardware", Util_Project.getDeviceBrand()+ Util_Project.getSystemModel());//设备型号
                        backData.put("appVersion", Util_Project.getAppVersionCode(MKG_Activity_Main.this.context)+"-"+Util_Project.getAppVersionName(MKG_Activity_Main.this.context));//软件版本
                        backData.put("lon",amapData.optString("lon"));  //经度
                        backData.put("lat",amapData.optString("lat"));    //纬度
                        backData.put("areaCode",amapData.optString("adcode"));//区域编码
                        backData.put("areaName",amapData.optString("district"));//地区
                        // areaNameFull joins district then city, and adr appends province after
                        // those, with no separators.
                        backData.put("areaNameFull",amapData.optString("district")+amapData.optString("city"));//完整地区
                        backData.put("adr",amapData.optString("district")+amapData.optString("city")+amapData.optString("province"));//地址
                    } catch (JSONException e) {

                    }
                    // The upload is fire-and-forget: failures are ignored and the response body is
                    // read but not used.
                    AppUtil.postHttp(BaseManage.URL_v1_user_uploadInfo, backData, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String backData = response.body().string();
                        }
                    });
                }else {
                    // Shown when the location helper returns null, which is the only branch here
                    // that gives no dialog.
                    Util_Toast.show("请重新获取位置信息,打开相应权限");
                }

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels an open location dialog when the activity stops; onStart runs the location check
        // again on return, so the dialog can reappear then.
        if (sweetDialog!=null){
            if (sweetDialog.isShowing()){
                sweetDialog.cancel();
            }
        }
    }
}
