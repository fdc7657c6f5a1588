/*
 * Sets up the chat layer on JMessageClient and shared helpers, and wraps login, registration,
 * logout, profile updates and opening a chat. getInstance stores the caller's context in a weak
 * reference and returns one shared object. init then reads that context to configure storage,
 * Fresco, the map SDK, location, JMessage, preferences and the image picker, so getInstance must
 * run before init. After init, onEventMainThread handles login state changes by caching the user's
 * name and avatar, logging out and forwarding the reason to the listener held by Im_Manage_Back.
 */
package jiguang.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.meltenex.base.manage.BaseManage;

import java.io.File;
import java.lang.ref.WeakReference;

import jiguang.chat.activity.ChatActivity;
import jiguang.chat.database.UserEntry;
import jiguang.chat.entity.NotificationClickEventReceiver;
import jiguang.chat.location.service.LocationService;
import jiguang.chat.pickerimage.utils.StorageUtil;
import jiguang.chat.utils.FileHelper;
import jiguang.chat.utils.SharePreferenceManager;
import jiguang.chat.utils.ThreadUtil;
import jiguang.chat.utils.imagepicker.GlideImageLoader;
import jiguang.chat.utils.imagepicker.ImagePicker;
import jiguang.chat.utils.imagepicker.view.CropImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class IM_Manage {
    /**
     * Assigned only in init from the stored context, so it stays null until init has run.
     */
    public static LocationService locationService;
    private static IM_Manage self;
    private static final String JCHAT_CONFIGS = "JChat_configs";
    public static final String TARGET_ID = "targetId";
    public static final String GROUP_ID = "groupId";
    public static final String TARGET_APP_KEY = "targetAppKey";
    public static final String CONV_TITLE = "conv_title";
    /**
     * Set in init to the app's files directory plus /JChatDemo, and null before that.
     */
    public static String THUMP_PICTURE_DIR;
    /**
     * Passed to the image picker only when init runs, so it must be set before init; changing it
     * afterwards does not reach the picker through this class.
     */
    public static int maxImgCount; //图片选择张数
    private Dialog dialog;
    /**
     * Replaced on every getInstance call, so init uses the context from the latest call; the weak
     * reference does not keep that context alive.
     */
    static WeakReference<Context> weakReference;

    public static IM_Manage getInstance(Context context) {

        weakReference = new WeakReference<Context>(context);
        if (self == null) {
            synchronized (new Object()) {
                if (self == null) {
                    self = new IM_Manage();
                }
            }
        }
        return self;
    }

    // 初始化 IM、图片加载、地图和图片选择器
    public void init() {
        // Without this check a second init would register the same subscriber twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Registering with both EventBus and JMessageClient lets onEventMainThread receive login
        // state events from either source.
        JMessageClient.registerEventReceiver(this);
        THUMP_PICTURE_DIR = weakReference.get().getFilesDir().getAbsolutePath() + "/JChatDemo";
        StorageUtil.init(weakReference.get(), null);//初始化存储类
        Fresco.initialize(weakReference.get());//初始化图片加载
        SDKInitializer.initialize(weakReference.get());//地图
        locationService = new LocationService(weakReference.get());//地图
        JMessageClient.init(weakReference.get(), true);//极光存储列表
        JMessageClient.setDebugMode(true);
        SharePreferenceManager.init(weakReference.get(), JCHAT_CONFIGS);//存储本地缓存
        JMessageClient.setNotificationFlag(7);
        new NotificationClickEventReceiver(weakReference.get());
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);//显示拍照按钮
        imagePicker.setCrop(true);//允许裁剪(单选才有效)
        imagePicker.setSaveRectangle(true);//是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);//选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
        imagePicker.setFocusWidth(800);//裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);//裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素

    }


    /**
     * 登录（tranType 为 2）或注册（其他值）
     */
    public static void transmit(int tranType, String username, String password) {
        // tranType 2 logs in, and any other value registers first. When BaseManage.DEBUG is true
        // no login happens here, including the login chained after a registration.
        if (tranType == 2) {
            //debug 中手动登陆
            if (!BaseManage.DEBUG) {
                JMessageClient.login(username, password, new BasicCallback() {
                    @Override
                    public void gotResult(int status, String desc) {
                        // Status 0 is success; the password, the avatar path and a local UserEntry
                        // row are then stored for later use.
                        if (status == 0) {
                            //登录成功
                            SharePreferenceManager.setCachedPsw(password);
                            UserInfo myInfo = JMessageClient.getMyInfo();
                            File avatar = myInfo.getAvatarFile();
                            if (avatar != null) {
                                SharePreferenceManager.setCachedAvatarPath(avatar.getAbsolutePath());
                            } else {
                                // Storing null clears any avatar path cached for an earlier user.
                                SharePreferenceManager.setCachedAvatarPath(null);
                            }
                            String name = myInfo.getUserName();
                            String appkey = myInfo.getAppKey();
                            UserEntry user = UserEntry.getUser(name, appkey);
                            // A UserEntry row is created only the first time a name and app key
                            // pair logs in; later logins reuse the existing row.
                            if (null == user) {
                                user = new UserEntry(name, appkey);
                                user.save();
                            }
                            Log.e(IM_Manage.class.getSimpleName(), "登录成功");
                        } else {
                            Log.e(IM_Manage.class.getSimpleName(), "登陆失败");
                        }
                    }
                });
            }
        } else {
            // 注册，成功或已注册时再执行登录
            JMessageClient.register(username, password, new BasicCallback() {

                @Override
                public void gotResult(int status, String desc) {
                    // On success the credentials are stored and login follows by calling transmit
                    // with 2. Status 898001 skips storing them and logs in directly. Any other
                    // status is dropped with nothing logged.
                    if (status == 0) {
                        //注册成功
                        SharePreferenceManager.setRegisterName(username);
                        SharePreferenceManager.setRegistePass(password);
                        Log.e(IM_Manage.class.getSimpleName(), "注册成功");
                        transmit(2, username, password);

                    } else if (status == 898001) {
                        //已经注册
                        transmit(2, username, password);
                    }
                }
            });
        }

    }

    /**
     * 登出
     */
    public static void logout() {
        JMessageClient.logout();
    }


    /**
     * Pass the caller's pause and resume through to JCoreInterface.
     */
    public static void onPause(Context context) {
        JCoreInterface.onPause(context);
    }

    public static void onResume(Context context) {
        JCoreInterface.onResume(context);
    }


    //登录状态变化事件
    @Subscribe
    public void onEventMainThread(LoginStateChangeEvent event) {
        final LoginStateChangeEvent.Reason reason = event.getReason();
        UserInfo myInfo = event.getMyInfo();
        // The avatar falls back to FileHelper's per-user path when the SDK's file is null or
        // missing on disk. The name and path are cached before logout ends the local session.
        if (myInfo != null) {
            File avatarFile = myInfo.getAvatarFile();
            String avatar = null;
            if (avatarFile != null && avatarFile.exists()) {
                avatar = avatarFile.getAbsolutePath();
            } else {
                avatar = FileHelper.getUserAvatarPath(myInfo.getUserName());
            }
            SharePreferenceManager.setCachedUsername(myInfo.getUserName());
            SharePreferenceManager.setCachedAvatarPath(avatar);
            JMessageClient.logout();
        }

        // The listener is read on each event, so one set later through Im_Manage_Back still
        // receives events; with none set, the reason goes nowhere. The JSON carries the reason
        // enum under the single key "key".
        Im_Manage_Back.OnBackData onBackData = Im_Manage_Back.getInstance().getOnBackData();
        if (onBackData != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even if put threw; the object is then empty.
            onBackData.back(jsonObject);//回传data数据
        }


        // Both listed reasons fall through with no action, leaving all handling to the listener
        // above.
        switch (reason) {
            case user_password_change://用户密码在服务端被更改
                break;
            case user_logout://用户换设备登录或者被管理员登出
                break;
        }

    }

    /**
     * Opens ChatActivity with name as the TARGET_ID extra and a fixed value as the TARGET_APP_KEY
     * extra.
     */
    public static void putChart(Context context, String name) {//聊天页面
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(TARGET_ID, name);
        intent.putExtra(TARGET_APP_KEY, "YOUR_JPUSH_APP_KEY");
        context.startActivity(intent);
    }


    /**
     * Nickname and avatar go out as two independent requests: the nickname through updateMyInfo,
     * and the avatar on a background thread via ThreadUtil.
     */
    public static void updateUserInfo(String nickname, final File file) {//上传用户信息
        UserInfo myInfo = JMessageClient.getMyInfo();
        if (myInfo != null) {
            myInfo.setNickname(nickname);
        }
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // The fix-profile flag is cleared whatever responseCode comes back.
                SharePreferenceManager.setCachedFixProfileFlag(false);
            }
        });

        ThreadUtil.runInThread(new Runnable() {
            @Override
            public void run() {
                // The avatar result is ignored, so a failed upload is not reported.
                JMessageClient.updateUserAvatar(file, new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                    }
                });
            }
        });
    }
}
