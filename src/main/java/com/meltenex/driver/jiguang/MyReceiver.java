/*
 * Handles JPush broadcasts: each intent first asks to start PushService, then is dispatched by its
 * action. Custom messages and arriving notifications both store their EXTRA JSON in a field and
 * pass it to sendMessage. For codes 10 and 22 it shows an invite dialog on the current activity;
 * for other codes it forwards the payload to every callback registered in Util_JiGuang. Opened
 * notifications start an activity chosen by their code. Accepting an invite posts to the server
 * through AppUtil.postHttp and reports the result in a toast.
 */
package com.meltenex.driver.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.service.PushService;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.AppManager;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_JiGuang;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.makecargo.MKG_Activity_Will_Bill_Info;
import shy.zkwl.plug.Plug_Activity_Message;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";
    /**
     * Latest message text and EXTRA JSON string, overwritten by each broadcast that carries them;
     * sendMessage parses the EXTRA_EXTRA field, not its argument.
     */
    String EXTRA_MESSAGE;
    String EXTRA_EXTRA;
    /**
     * Kept from onReceive so the HTTP helpers can read shared preferences after the dialog closes.
     */
    Context context;

    @Override
    public void onReceive( Context context, Intent intent ) {
        this.context = context;

        try {
            // PushService is started on every broadcast, whatever its action.
            Intent pushIntent = new Intent( context, PushService.class );
            pushIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            try {
                // startService throws IllegalStateException when the app may not start a
                // background service; it is logged so the broadcast is still handled.
                context.startService( pushIntent );
            } catch (IllegalStateException e) {
                Logger.w( TAG, "[MyReceiver] 启动PushService失败: " + e );
            }
            // If the intent has no extras, bundle is null and the branches below throw; the outer
            // catch logs that.
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals( intent.getAction() )) {
                Logger.d( TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString( "cn.jpush.android.REGISTRATION_ID" ) );

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals( intent.getAction() )) {
                // The field must be set before sendMessage, because sendMessage reads this field
                // rather than its parameter.
                EXTRA_MESSAGE = bundle.getString( "cn.jpush.android.MESSAGE" );
                EXTRA_EXTRA = bundle.getString( "cn.jpush.android.EXTRA" );
                Logger.d( TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + EXTRA_MESSAGE + "----" + EXTRA_EXTRA );
                // Invalid or missing EXTRA JSON throws JSONException here, ending handling for
                // this broadcast.
                JSONObject jsonObject = new JSONObject( EXTRA_EXTRA );
                String title = jsonObject.optString( "title" );
                String msg = jsonObject.optString( "msg" );
                int code = jsonObject.optInt( "code" );
                sendMessage( EXTRA_EXTRA );
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals( intent.getAction() )) {
                Logger.d( TAG, "[MyReceiver] 接收到推送下来的通知" );
                EXTRA_EXTRA = bundle.getString( "cn.jpush.android.EXTRA" );
                JSONObject jsonObject = new JSONObject( EXTRA_EXTRA );
                int code = jsonObject.optInt( "code" );
                int targetId = jsonObject.optInt( "targetId" );
                sendMessage( EXTRA_EXTRA );

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals( intent.getAction() )) {
                EXTRA_EXTRA = bundle.getString( "cn.jpush.android.EXTRA" );
                JSONObject jsonObject = new JSONObject( EXTRA_EXTRA );
                int code = jsonObject.optInt( "code" );
                int targetId = jsonObject.optInt( "targetId" );
                Logger.d( TAG, "[MyReceiver] 用户点击打开了通知" + "code" + code + "targetId" + targetId );
                // optInt returns 0 when a key is absent, so a payload without "code" opens the
                // message screen. Codes other than 0 and 4 open nothing.
                switch (code) {

                    case 0:
                        Intent messageIntent = new Intent( context, Plug_Activity_Message.class );
                        messageIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity( messageIntent );
                        break;
                    case 1:
                        break;
                    case 4:
                        String UserNameList = Util_Shared_Manage.getString( context, "UserNameList" );

                        Intent billIntent = new Intent( context, MKG_Activity_Will_Bill_Info.class );
                        billIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        Bundle mbundle = new Bundle();
                        // targetId is passed as a string; a payload without targetId gives "0".
                        mbundle.putString( "waybillId", String.valueOf( targetId ) );
                        billIntent.putExtras( mbundle );
                        context.startActivity( billIntent );


                        break;
                }

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals( intent.getAction() )) {
                Logger.d( TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString( "cn.jpush.android.EXTRA" ) );

            } else if ("cn.jpush.android.intent.CONNECTION".equals( intent.getAction() )) {
                boolean connected = intent.getBooleanExtra( "cn.jpush.android.CONNECTION_CHANGE", false );
                Logger.w( TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected );
            } else {
                Logger.d( TAG, "[MyReceiver] Unhandled intent - " + intent.getAction() );
            }
        } catch (Exception e) {
            // Any failure in the handling above, such as missing extras or bad JSON, is only
            // logged, so onReceive never throws.
            Logger.w( TAG, "[MyReceiver] 处理推送失败: " + e );
        }
    }

    void sendMessage( String EXTRA_EXTRA ) throws JSONException {
        JSONObject jsonObject = new JSONObject( this.EXTRA_EXTRA );
        String title = jsonObject.optString( "title" );
        String msg = jsonObject.optString( "msg" );
        int code = jsonObject.optInt( "code" );
        // Code 10 is an invite with three buttons. A result of "1" replies with isAgree 0 and "2"
        // with isAgree 1; any other result sends nothing.
        if (code == 10) {
            // The dialog is attached to whatever activity AppManager reports as current when the
            // broadcast arrives.
            Dialog_Tool.getInstance( AppManager.getAppManager().currentActivity() ).showDialog( "邀请处理", msg, new JSONArray() {{
                put( "取消" );
                put( "拒绝" );
                put( "同意" );
            }}, new Dialog_Tool.OnBackButton() {
                @Override
                public void Onback( String result, JSONArray buttons ) {
                    JSONObject jsonObject = null;
                    try {
                        // The callback re-parses the parameter captured when the dialog was shown,
                        // so a later broadcast that overwrites the field does not change it.
                        jsonObject = new JSONObject( EXTRA_EXTRA );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (result.equals( "1" )) {
                        URL_v1_auth_replyToInvite( jsonObject, 0 );
                    }
                    if (result.equals( "2" )) {
                        URL_v1_auth_replyToInvite( jsonObject, 1 );

                    }
                }
            } );
        } else if (code == 22) {
            // Code 22 is a fleet invitation. Only a result of "1" posts the ownerId read here.
            JSONObject object = new JSONObject( EXTRA_EXTRA );
            String ownerId = object.optString( "ownerId" );

            Dialog_Tool.getInstance( AppManager.getAppManager().currentActivity() ).showDialog( "邀请处理", "车主邀请您加入车队", new JSONArray() {{
                put( "取消" );
                put( "同意" );
            }}, new Dialog_Tool.OnBackButton() {
                @Override
                public void Onback( String result, JSONArray buttons ) {
                    if (result.equals( "1" )) {
                        URL_v1_driver_ownerManager_inviteProcessor( ownerId );
                    }
                }
            } );
        } else {
            // Each registered callback gets its own freshly parsed JSONObject, so one listener
            // changing it cannot affect another.
            HashMap<String, Util_JiGuang.OnBackData> onBack = Util_JiGuang.getInstance().getOnBacks();
            Set<String> onBackList = onBack.keySet();
            for (String key : onBackList) {
                Util_JiGuang.OnBackData onBackData = onBack.get( key );

                onBackData.back( new JSONObject( EXTRA_EXTRA ) );
            }
        }
    }

    /**
     * Reads companyId and inviterId from the "extras" value, itself a JSON string nested inside
     * the payload, and posts them with isAgree (0 or 1).
     */
    private void URL_v1_auth_replyToInvite( JSONObject jssonObject, int isAgree ) {
        String UserNameType = Util_Shared_Manage.getString( context, "UserNameType" );
        String url = BaseManage.URL_v1_driver_auth_replyToInvite;
        JSONObject jsonObject2 = new JSONObject();
        try {
            String extras = jssonObject.optString( "extras" );
            // If "extras" is absent or invalid, the catch leaves the request body with only the
            // fields put before the failure.
            JSONObject extrasJson = new JSONObject( extras );
            String companyId = extrasJson.optString( "companyId" );
            String inviterId = extrasJson.optString( "inviterId" );
            jsonObject2.put( "companyId", companyId );
            jsonObject2.put( "inviterId", inviterId );
            jsonObject2.put( "isAgree", isAgree );
        } catch (JSONException e) {

        }

        AppUtil.postHttp( url, jsonObject2, new Callback() {
            @Override
            public void onFailure( Call call, IOException e ) {

            }

            @Override
            public void onResponse( Call call, Response response ) throws IOException {
                // The response body string can be read only once, so it is stored before parsing.
                String data = response.body().string();
                try {
                    JSONObject result = new JSONObject( data );
                    int code = result.optInt( "code" );
                    // Toasts are posted through runOnUiThread on the current activity, so they
                    // appear on the main thread. A code of 0 is shown as success; anything else
                    // shows the server's "msg".
                    AppManager.getAppManager().currentActivity().runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                Util_Toast.show( "操作成功" );
                            } else {
                                Util_Toast.show( "操作失败" + result.optString( "msg" ) );
                            }

                        }
                    } );

                } catch (JSONException e) {

                }
            }
        } );
    }

    /**
     * Posts the inviting owner's id as {"ownerId": ...} and shows a success toast when the reply's
     * code is 0.
     */
    private void URL_v1_driver_ownerManager_inviteProcessor( String ownerId ) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "ownerId", ownerId );

        } catch (JSONException e) {

        }

        AppUtil.postHttp( BaseManage.URL_v1_driver_ownerManager_inviteProcessor, jsonObject, new Callback() {
            @Override
            public void onFailure( Call call, IOException e ) {

            }

            @Override
            public void onResponse( Call call, Response response ) throws IOException {
                String data = response.body().string();
                JSONObject result = null;
                try {
                    result = new JSONObject( data );
                    int code = result.optInt( "code" );
                        AppManager.getAppManager().currentActivity().runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                if (code == 0) {
                                    Util_Toast.show( "添加成功" );
                                } else {
                                    Util_Toast.show( "添加失败" );
                                }

                            }
                        } );
                } catch (JSONException e) {

                }
            }
        } );
    }

}
