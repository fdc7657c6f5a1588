/*
 * Shows a full-screen share dialog and, when one of its two targets is tapped, sends a message
 * through IWXAPI of the kind chosen by the static TYPE. Callers fill the static fields through
 * chained static setters and call show. clickListener then routes the tap to one send method and
 * dismisses the dialog. Because the fields are static, every instance shares them and they keep
 * their values between shares. getInstance caches one instance until dismiss clears it. The image
 * kinds attach a 150 x 150 PNG thumbnail built by bmpToByteArray, while weixin_pay builds a signed
 * PayReq from a JSON object instead of a share.
 */
package com.meltenex.base.manage.util;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.R;
import com.meltenex.base.manage.base.ApplicationBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Util_WeiXin
{
	/**
	 * Read only by weixin_image_path; when no file exists there, a toast names the path and
	 * nothing is sent.
	 */
	static String				path;				//本地图片地址

	static String				title		= "";	//网页和文本的标题

	static String				description	= "";	//网页和图片描述 可以为空

	/**
	 * Serves as the page link for weixin_html and as the address weixin_image_url downloads; the
	 * latter reads it only when its thread runs.
	 */
	static String				url			= "";	//网页和图片url

	static String				text		= "";	//文字

	static Bitmap				bitmap;				//bitmap

	/**
	 * Used as both width and height in pixels, so the scaled thumbnails are square.
	 */
	static int					THUMB_SIZE	= 150;	//分享图片的大小限制

	/**
	 * Static, so each constructor call replaces the dialog that show and dismiss act on.
	 */
	private static Dialog		dialog;

	/**
	 * Cached instance returned by getInstance and by every setter; dismiss sets it back to null.
	 */
	private static Util_WeiXin	util_weiXin;

	/**
	 * Overwritten by every getInstance and constructor call, so toasts and resource lookups use
	 * the latest context passed in.
	 */
	private static WeakReference<Context> weakReference;

	/**
	 * The context is recorded on every call, but a dialog is inflated only when no instance is
	 * cached, so a second call with another context keeps the first dialog.
	 */
	public static Util_WeiXin getInstance(Context context)
	{
		weakReference = new WeakReference<>(context);
		if (util_weiXin == null)
		{
			util_weiXin = new Util_WeiXin(weakReference.get());
		}
		return util_weiXin;
	}

	/**
	 * The returned reference is null before getInstance runs or after dismiss, so call getInstance
	 * before chaining into show.
	 */
	public static Util_WeiXin setTYPE(String type)
	{
		TYPE = type;
		return util_weiXin;
	}

	/**
	 * The default empty string matches no case in clickListener, so a tap then only dismisses the
	 * dialog.
	 */
	static String TYPE = "";

	@interface TYPES
	{

	}

	/**
	 * Each constant is one case in clickListener and selects the send method of the matching name.
	 */
	public static final String Type_weixin_Friend	= "Type_weixin_Friend";	//进行微信好友选择

	public static final String Type_weixin_text		= "Type_weixin_text";	//分享文字

	public static final String Type_weixin_image_byte	= "Type_weixin_image_byte";	//bitmap方式分享图片

	public static final String Type_weixin_image_path	= "Type_weixin_image_path";	//本地地址获取图片分享

	public static final String Type_weixin_image_url	= "Type_weixin_image_url";	//URL方式获取图片分享

	public static final String Type_weixin_html		= "Type_weixin_html";		//网页地址分享

	//需要分享的　标题，描述，链接，Bitmap，path
	public static Util_WeiXin setTitle(String title)
	{
		Util_WeiXin.title = title;
		return util_weiXin;
	}

	public static Util_WeiXin setText(String text)
	{
		Util_WeiXin.text = text;
		return util_weiXin;
	}

	public static Util_WeiXin setDescription(String description)
	{
		Util_WeiXin.description = description;
		return util_weiXin;
	}

	public static Util_WeiXin setUrl(String url)
	{
		Util_WeiXin.url = url;
		return util_weiXin;
	}

	public static Util_WeiXin setBitmap(Bitmap bitmap)
	{
		Util_WeiXin.bitmap = bitmap;
		return util_weiXin;
	}

	public static Util_WeiXin setPath(String path)
	{
		Util_WeiXin.path = path;
		return util_weiXin;
	}

	/**
	 * Read only by weixin_Friend; the other kinds use text or buildTransaction instead.
	 */
	public static Util_WeiXin setTransaction(String path)
	{
		Util_WeiXin.transaction = path;
		return util_weiXin;
	}

	static String transaction = "";

	/**
	 * Tapping this layer closes the dialog just as the cancel button does.
	 */
	LinearLayout content;

	/**
	 * Inflates dialog_weixin, sends clicks from its buttons and content layer to clickListener,
	 * then lets setDialog size the window.
	 */
	public Util_WeiXin(Context context)
	{
		weakReference = new WeakReference<>(context);
		dialog = new Dialog(weakReference.get());
		View viewdialog = LayoutInflater.from(weakReference.get()).inflate(R.layout.dialog_weixin, null);
		viewdialog.setOnClickListener(clickListener);
		TextView friend_circle = (TextView) viewdialog.findViewById(R.id.friend_circle);
		TextView friend = (TextView) viewdialog.findViewById(R.id.friend);
		TextView cancle = (TextView) viewdialog.findViewById(R.id.cancle);
		content = (LinearLayout) viewdialog.findViewById(R.id.content);
		friend_circle.setOnClickListener(clickListener);
		friend.setOnClickListener(clickListener);
		cancle.setOnClickListener(clickListener);
		content.setOnClickListener(clickListener);

		dialog.setContentView(viewdialog);
		dialog.setCanceledOnTouchOutside(false);
		// setDialog, which runs next, replaces this with the black_a_45 background.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setDialog();
	}

	/**
	 * Runs the send for TYPE and then dismisses, even when the send fails or, for an image URL, is
	 * still running on its own thread.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int scene;
			int id = v.getId();
			if (id == R.id.friend_circle || id == R.id.friend)
			{
				// Tapping friend gives WXSceneSession; tapping friend_circle gives
				// WXSceneTimeline.
				scene = id == R.id.friend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				//根据分享类型发送对应内容
				switch (TYPE)
				{
					case Type_weixin_Friend:
						weixin_Friend(scene);
						break;
					case Type_weixin_text:
						weixin_text(scene);
						break;
					case Type_weixin_image_byte:
						weixin_image_byte(scene);
						break;
					case Type_weixin_image_path:
						weixin_image_path(scene);
						break;
					case Type_weixin_image_url:
						weixin_image_url(scene);
						break;
					case Type_weixin_html:
						weixin_html(scene);
						break;
				}
				dismiss();
			}
			else if (id == R.id.cancle || id == R.id.content)
			{
				dismiss();
			}
		}
	};

	//微信直接打开
	public static void weixin_Friend(final int scene)
	{
		final IWXAPI api = WXAPIFactory.createWXAPI(ApplicationBase.get(), BaseManage.WEIXIN_APP_ID);
		api.registerApp(BaseManage.WEIXIN_APP_ID);
		ApplicationBase.get().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				api.registerApp(BaseManage.WEIXIN_APP_ID);
			}
		}, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = description;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = transaction;
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	//文字分享
	public static void weixin_text(final int scene)
	{
		final IWXAPI api = WXAPIFactory.createWXAPI(ApplicationBase.get(), BaseManage.WEIXIN_APP_ID);
		api.registerApp(BaseManage.WEIXIN_APP_ID);
		ApplicationBase.get().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				api.registerApp(BaseManage.WEIXIN_APP_ID);
			}
		}, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = text;
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	//bitmap
	public static void weixin_image_byte(int scene)
	{
		IWXAPI api = WXAPIFactory.createWXAPI(ApplicationBase.get(), BaseManage.WEIXIN_APP_ID);
		WXImageObject imgObj = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The full image and the 150 x 150 thumbnail are both taken from bitmap. bitmap itself is
		// not recycled: it stays set for the next share until setBitmap replaces it. The thumbnail
		// ignores aspect ratio, so a 600 x 300 image becomes 150 x 150.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);

		msg.thumbData = bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	//本地地址获取图片分享
	public static void weixin_image_path(int scene)
	{
		IWXAPI api = WXAPIFactory.createWXAPI(ApplicationBase.get(), BaseManage.WEIXIN_APP_ID);

		File file = new File(path);
		if (file.exists() == false)
		{
			Toast.makeText(weakReference.get(), "找不到 path = " + path, Toast.LENGTH_LONG).show();
			return;
		}
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(path);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap bmp = BitmapFactory.decodeFile(path);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		// The full decode can be recycled now because the image object holds the path rather than
		// this bitmap; the thumbnail is recycled inside bmpToByteArray.
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	//url
	public static void weixin_image_url(final int scene)
	{
		final IWXAPI api = WXAPIFactory.createWXAPI(ApplicationBase.get(), BaseManage.WEIXIN_APP_ID);
		// The image is fetched on a thread of its own, as network access on the UI thread throws. Any
		// failure opening, decoding or scaling it is caught and printed, and nothing is sent.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					WXImageObject imgObj = new WXImageObject();
					imgObj.imagePath = url;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					URL URL = new URL(url);
					InputStream inputStream = URL.openStream();
					Bitmap bmp = BitmapFactory.decodeStream(inputStream);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = scene;
					api.sendReq(req);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	//网页地址分享
	public static void weixin_html(int scene)
	{
		IWXAPI api = WXAPIFactory.createWXAPI(ApplicationBase.get(), BaseManage.WEIXIN_APP_ID);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap bmp = BitmapFactory.decodeResource(weakReference.get().getResources(), R.drawable.head);
		msg.thumbData = bmpToByteArray(bmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	/**
	 * Maps server keys to pay fields (mch_id to partnerId, prepay_id to prepayId, nonce_str to
	 * nonceStr), and optString turns a missing key into an empty string. The timestamp is in
	 * seconds: 1700000000123 ms / 1000 gives "1700000000", and that same value goes into both
	 * signParams and the PayReq.
	 */
	public void weixin_pay(final JSONObject jsonObject)
	{

		Long dataTime = new Date().getTime() / 1000;
		JSONObject signParams = new JSONObject(new TreeMap<String, Object>())
		{
			{
				try
				{
					put("appid", jsonObject.optString("appid"));
					put("partnerid", jsonObject.optString("mch_id"));
					put("prepayid", jsonObject.optString("prepay_id"));
					put("package", "Sign=WXPay");
					put("noncestr", jsonObject.optString("nonce_str"));
					put("timestamp", dataTime.toString());
				}
				catch (JSONException e)
				{

				}
			}
		};
		// The sign field of AppUtil.MD5_WeChart's result becomes req.sign. signParams and the
		// PayReq are filled from the same keys, package value and dataTime.
		JSONObject jobject = AppUtil.MD5_WeChart(ApplicationBase.get(), signParams);
		String sign = jobject.optString("sign");
		final IWXAPI api = WXAPIFactory.createWXAPI(ApplicationBase.get(), BaseManage.WEIXIN_APP_ID);
		api.registerApp(BaseManage.WEIXIN_APP_ID);
		ApplicationBase.get().registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				api.registerApp(BaseManage.WEIXIN_APP_ID);
			}
		}, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		PayReq req = new PayReq();
		req.appId = jsonObject.optString("appid");
		req.partnerId = jsonObject.optString("mch_id");
		req.prepayId = jsonObject.optString("prepay_id");
		req.nonceStr = jsonObject.optString("nonce_str");
		req.timeStamp = dataTime.toString();
		req.packageValue = "Sign=WXPay";
		req.sign = sign;
		Toast.makeText(ApplicationBase.get(), "正常调起支付", Toast.LENGTH_SHORT).show();
		api.sendReq(req);
	}

	//通过数据目录判断应用是否安装
	private boolean isInstallByread(String packageName)
	{
		return new File("/data/data/" + packageName).exists();
	}

	//检测当前应用是否安装
	private boolean isAppInstalled(String AppPackageName)
	{
		PackageInfo packageInfo;
		PackageManager pm = weakReference.get().getPackageManager();
		try
		{
			packageInfo = pm.getPackageInfo(AppPackageName, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			packageInfo = null;
		}
		if (packageInfo != null)
		{
			return true;
		}
		return false;
	}

	//将bitmap转成二进制
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
		{
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try
		{
			output.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	//生成拼接名字
	private static String buildTransaction(final String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}

	/**
	 * Closes the dialog and clears the cached instance, so the next getInstance inflates a new
	 * dialog; the static share fields keep their values.
	 */
	public void dismiss()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog.cancel();
			util_weiXin = null;
		}
	}

	/**
	 * Shows nothing once the context held by weakReference has been collected.
	 */
	public void show()
	{
		if (dialog != null && weakReference.get() != null)
		{
			dialog.show();
		}
	}

	/**
	 * Makes the window fill the screen with no decor padding and a black_a_45 background. The
	 * gravity sum 0x01 + 0x10 gives 0x11, the same as Gravity.CENTER, because the two bits do not
	 * overlap.
	 */
	private void setDialog()
	{
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
		lp.gravity = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL;
		dialogWindow.setAttributes(lp);
		Drawable colorDrawable = weakReference.get().getResources().getDrawable(R.color.black_a_45);
		dialogWindow.setBackgroundDrawable(colorDrawable);
	}

}
