/*
 * Broadcast receiver that, on every intent it receives, creates an IWXAPI through WXAPIFactory and
 * registers BaseManage.WEIXIN_APP_ID with it, without reading the intent.
 */
package com.meltenex.driver.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meltenex.base.manage.BaseManage;

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(BaseManage.WEIXIN_APP_ID);
	}
}
