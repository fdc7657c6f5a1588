/*
 * Runs the splash screen that decides where the app goes at start-up. A one-second delay leads to
 * check(). check() asks for privacy consent again unless consent was stored for the current app
 * version code. Accepting stores the version and consent, then runs the update check. Declining
 * stores the version with consent false and exits the app. The update check posts a request and
 * compares the server version string with the local version name as integers. It then either shows
 * the download dialog, or hands off to login or to the callback held by Plug_Back_Splash.
 * currentVersionCode is set in check() and later saved by both dialog buttons, so check() must run
 * before the dialog appears.
 */
package shy.zkwl.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;
import com.azhon.appupdate.manager.DownloadManager;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.AppManager;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jiguang.chat.utils.photovideo.takevideo.utils.SPUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnButtonClickListener so it can be passed to the update configuration as its button
 * listener; see onButtonClick.
 */
public class Plug_Activity_Splash extends Activity implements OnButtonClickListener {
    /**
     * Hidden at first; the download listener shows it, fills it and hides it again.
     */
    CustomHorizontalProgresWithNum customProgress;
    Context context = this;
    //SharedPreferences
    private  String SP_PRIVACY ="sp_privacy";
    /**
     * Key for the app version code at which the privacy dialog was last answered, so an app
     * upgrade brings the dialog back.
     */
    private  String SP_VERSION_CODE = "sp_version_code";

    /**
     * Set in check() from the installed app and saved by both privacy buttons.
     */
    private  long currentVersionCode;
    private  long versionCode;
    private  boolean isCheckPrivacy = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the window background to the splash drawable, so it shows behind the layout.
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.splash_bg));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        customProgress = (CustomHorizontalProgresWithNum) findViewById(R.id.customProgress);

        //延时一秒后检查隐私协议与版本
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Plug_Activity_Splash.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        check();
                    }
                });
            }
        },1 * 1000);
    }

    /**
     * Routes the user once the splash is done. With no stored Token or timestamp it opens the
     * login screen. Otherwise it passes UserNameType, Token and timestamp to the callback
     * registered on Plug_Back_Splash. Both paths finish this activity.
     */
    private void startMainActivity() {
        String Token= Util_Shared_Manage.getString(context,"Token");// 保存到首选项中的Token数据

        String timestamp= Util_Shared_Manage.getString(context,"timestamp");

        String UserNameType = Util_Shared_Manage.getString(context,"UserNameType");
        // Null and empty strings count alike as missing; UserNameType is not checked and may reach
        // the callback as null.
        if (Token==null||Token.equals("")||timestamp==null||timestamp.equals("")){
            Intent intentLab = new Intent(this, Plug_Activity_Login.class);
            startActivity(intentLab);
            finish();
        }else{
            Plug_Back_Splash.OnBackData onBackData = Plug_Back_Splash.getInstance().getOnBackData();
            // If no callback is registered, the activity just finishes and nothing else is
            // started.
            if (onBackData!=null){
                onBackData.back(this,UserNameType,Token,timestamp);
            }
            finish();
        }
    }

    /**
     * Both conditions must hold to skip the dialog. For example, consent stored as true at version
     * code 5 with version 6 now installed still shows the dialog again.
     */
    private void check(){
        currentVersionCode = AppUtil.getAppVersionCode(this);
        // Defaults to 0l on first launch, with the type matching the long cast so the stored value
        // reads back as a Long.
        versionCode = (long) SPUtils.get(this,SP_VERSION_CODE,0l);
        isCheckPrivacy = (boolean) SPUtils.get(this,SP_PRIVACY,false);
        if (isCheckPrivacy && versionCode == currentVersionCode){
            //版本更新
            isUpdateVersion();
        }else {
            showPrivacy();
        }
    }

    /**
     * Builds the consent dialog; its tip text holds two clickable phrases that open the terms page
     * and the privacy policy page.
     */
    private void showPrivacy(){
        final PrivacyDialog dialog = new PrivacyDialog(this);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();

        String tips = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);

        // Finds where each key phrase starts in the tip text; each span covers start to start plus
        // length. For example, key1 at index 12 with length 6 covers characters 12 to 17.
        int start1 = tips.indexOf(key1);

        int start2 = tips.indexOf(key2);

        SpannableString spannableString = new SpannableString(tips);
        // Colors both phrases blue; the AbsoluteSizeSpans that follow set them to 15, measured in
        // dp because the second argument is true.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zk_blue)), start1, start1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zk_blue)), start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), start1, start1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(15, true), start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // First phrase opens TermsActivity, leaving the dialog open underneath.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(Plug_Activity_Splash.this, TermsActivity.class);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {//去掉下划线
                ds.setUnderlineText(false);
            }
        }, start1, start1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Second phrase opens PrivacyPolicyActivity in the same way.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Plug_Activity_Splash.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {//去掉下划线
                ds.setUnderlineText(false);
            }
        }, start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_privacy_tips.setHighlightColor(0);//去掉长按选择背景色
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannableString);

        Display d = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Dialog width is 80% of the screen width, e.g. 1080 px gives 864 px.
        p.width = (int) (d.getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining saves the current version with consent false, so check() shows the
                // dialog again on the next launch; then the whole app exits.
                dialog.dismiss();
                SPUtils.put(Plug_Activity_Splash.this,SP_VERSION_CODE,currentVersionCode);
                SPUtils.put(Plug_Activity_Splash.this,SP_PRIVACY,false);
                AppManager.getAppManager().AppExit(context);
                finish();
            }
        });

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting saves consent for this version code, so later launches of the same
                // version go straight to the update check.
                dialog.dismiss();
                SPUtils.put(Plug_Activity_Splash.this,SP_VERSION_CODE,currentVersionCode);
                SPUtils.put(Plug_Activity_Splash.this,SP_PRIVACY,true);
                isUpdateVersion();
            }
        });
    }

    /**
     * 检测版本更新
     */
    private void isUpdateVersion(){
        // Request body naming the app and platform for the version lookup.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("name","车联网Android");
            jsonObject.put("platform","2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtil.getNormalHttp(BaseManage.URL_update_version, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure it shows a toast, waits two seconds, then exits the app and
                // finishes the splash.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Tag", e.getMessage());
                        Util_Toast.show("获取数据失败");
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                cancel();
                                AppManager.getAppManager().AppExit(context);
                                finish();
                            }
                        }, 2000);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a string for logging and
                // parsing.
                String string = response.body().string();
                Log.e(getClass().getName(), "" + string);
                //处理
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    // getJSONObject throws when data is missing, and the catch below still calls
                    // startMainActivity, so a bad or odd reply continues the normal start-up.
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (code==0){
                        //如果返回值为0即成功获取的版本，判断版本号是否与本机相异
                        String version = data.optString("version");//获取服务器版本信息
                        String updateLog = data.optString("updateLog");//获取服务器版本信息更新日志
                        // Turns literal backslash-n pairs sent by the server into real line breaks
                        // for the dialog text.
                        updateLog = updateLog.replace("\\n","\n");

                        String downloadUrl = data.optString("downloadUrl");//获取服务器版本更新地址APK下载地址
                        //获取本机软件版本号
                        String appVersionName = AppUtil.getAppVersionName(Plug_Activity_Splash.this.context);
                        // Packs major.minor.patch into one int. For example, local 1.2.3 gives
                        // 1002003 and server 1.10.0 gives 1010000, so the server is newer. This
                        // holds while minor and patch stay below 1000. A name without exactly
                        // three parts stays 0.
                        String[] appVersionName_s = appVersionName.split("\\.");
                        //把本机版本号转为整数进行比较
                        int l1 = 0;
                        if (appVersionName_s.length==3){
                            l1 = Integer.parseInt(appVersionName_s[0])*1000000+Integer.parseInt(appVersionName_s[1])*1000+Integer.parseInt(appVersionName_s[2]);
                        }
                        String[] version_s = version.split("\\.");
                        //把获取到的服务器版本号转为整数进行比较
                        int l2 = 0;
                        if (version_s.length==3){
                            l2 = Integer.parseInt(version_s[0])*1000000+Integer.parseInt(version_s[1])*1000+Integer.parseInt(version_s[2]);
                        }
                        // Only a strictly higher server version triggers the update; an equal or
                        // lower one goes on to login or the callback.
                        boolean b = l2>l1;
                        if (b){
                            updateDialogShow(updateLog,version,downloadUrl);
                            //执行下载动作
                        }else {
                            //不更新动作，直接登陆
                            startMainActivity();
                        }
                    }else {
                        startMainActivity();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    startMainActivity();
                }
            }
        });

    }

    /**
     * Builds the update configuration and starts the download manager. It runs on the UI thread
     * because it is called from the network callback, and its listener drives customProgress.
     */
    private void updateDialogShow(String updateLog,String version,String downloadUrl){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                final UpdateConfiguration configuration = new UpdateConfiguration()
                        //输出错误日志
                        .setEnableLog(true)
                        //设置是否在下载完成后跳转安装界面
                        .setJumpInstallPage(true)
                        //设置dialog的背景图片
                        .setDialogImage(R.drawable.updatebackground)
                        .setDialogButtonColor(Color.parseColor("#4a90e2"))
                        .setDialogButtonTextColor(Color.WHITE)
                        //设置是否显示通知栏进度
                        .setShowNotification(true)
                        //设置是否提示后台下载toast
                        .setShowBgdToast(true)
                        .setForcedUpgrade(false)
                        //设置下载过程的监听
                        .setOnDownloadListener(new OnDownloadListener() {
                            @Override
                            public void start() {
                                //开始下载
                                customProgress.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void downloading(int max, int progress) {
                                // Converts bytes into a percentage, e.g. progress 500 of max 2000
                                // gives 25.
                                customProgress.setMax(100);
                                customProgress.setProgress((int) (100 * (float) progress / (float) max));
                            }

                            @Override
                            public void done(File apk) {
                                // After the download finishes it waits two seconds, then hides the
                                // bar and closes the splash on the UI thread;
                                // setJumpInstallPage(true) was set for the install step.
                                try {
                                    final Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            timer.cancel();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    customProgress.setVisibility(View.GONE);
                                                    finish();
                                                }
                                            });
                                        }
                                    }, 2000);
                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void error(Exception e) {

                            }
                        })
                        //设置按钮的点击事件
                        .setButtonClickListener(Plug_Activity_Splash.this);
                // Uses the server's download URL, version name and update log for the dialog and
                // download.
                DownloadManager manager = DownloadManager.getInstance(Plug_Activity_Splash.this);
                manager.setApkName("zknext.apk")
                        .setApkUrl(downloadUrl)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setShowNewerToast(true)
                        .setConfiguration(configuration)
                        .setApkVersionCode(10000)
                        .setApkVersionName(version)
                        .setApkDescription(updateLog)
                        .download();
            }
        });
    }

    @Override
    public void onButtonClick(int id) {
        // UPDATE does nothing here, so the download proceeds through the listener; CANCEL exits
        // the whole app, since declining the update ends start-up.
        switch (id) {
            case OnButtonClickListener.UPDATE:
                break;
            case OnButtonClickListener.CANCEL:
                AppManager.getAppManager().AppExit(context);
                finish();
                break;
        }
    }
}
