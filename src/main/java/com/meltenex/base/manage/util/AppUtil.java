/*
 * Static helpers for an Android client: request signing, HTTP calls through OkHttp, saving login
 * state in shared preferences, version lookups, date formatting and code-to-label tables for
 * vehicle data. Signed requests follow one path. postHttp, or getHttp when no sign is present,
 * adds userName, token and timestamp read from the preference values that saveUserInfomation
 * writes. MD5 then sorts the keys through sortByKey, hashes the joined query with a fixed suffix
 * and adds an uppercase hex sign field. The GET variants serialize the resulting object into an
 * encoded query string, while postHttp sends it as a form body. The class keeps no state of its
 * own; everything shared between calls lives in the preference store.
 */
package com.meltenex.base.manage.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.collection.SimpleArrayMap;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
	
	
    /**
     * Suffixes appended to the path returned by Util_Project.getStorageDirect(); both getters
     * below are plain string concatenation, so each suffix keeps its leading slash.
     */
    public static final String DCIM = "/DCIM";
    public static final String PICTURES = "/Pictures";

    public static String getDCIMDirect() {

        return Util_Project.getStorageDirect() + DCIM;
    }

    public static String getPicturesDirect() {
        return Util_Project.getStorageDirect() + PICTURES;
    }

	/**
	 * Returns only the signature, not a signed object: each key becomes a one-element array for
	 * Sign, which skips any sign key. For an object without a sign key and the same uri, the
	 * result equals the sign value MD5 would add, since both sort keys by String order, join them
	 * as uri?k=v&..., drop the last character and append the same suffix.
	 */
	public static String hex_AppParam_MD5(JSONObject jsonObject, String uri) {
		Map<String, String[]> ParametersMap = new HashMap<>();
		Iterator iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			ParametersMap.put(key, new String[]{jsonObject.optString(key)});
		}
        return AppUtil.Sign(new StringBuffer(uri), ParametersMap);
	}
	
	
	/**
	 * Builds the signed copy used by getHttp and postHttp. The returned object is a new,
	 * key-sorted one whose values are all strings, and the argument itself is not modified. A sign
	 * key already present is hashed like any other field and then overwritten.
	 */
	public static JSONObject MD5(Context context, String urlmethod, JSONObject requstjsonObject) {
		JSONObject toJson = AppUtil.sortByKey(requstjsonObject);
		try {
			
			// The hash depends on keys() following the ascending insertion order that sortByKey
			// produced, which Android's JSONObject preserves.
			Iterator iterator = toJson.keys();
			
			// Example: urlmethod "user/list" with {b:2, a:1} gives "user/list?a=1&b=2&" after the
			// loop; the next step drops the final & and appends the suffix before hashing. With no
			// keys, the character dropped is the ? itself.
			String arg = urlmethod+"?";
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				
				arg = arg + key+ "=" +toJson.optString(key)+"&";
			}
			
			arg = arg.substring(0,arg.length()-1)+"zkwl";
			
			// trim() strips only leading and trailing whitespace, so spaces inside values are
			// hashed as they are; the 16-byte digest becomes 32 hex characters, uppercased below.
			char[] encodeHex = Hex.encodeHex(DigestUtils.md5(arg.trim()));
			
			toJson.put("sign", new String(encodeHex).toUpperCase());
			
			return toJson;
			
		} catch (JSONException jsonexception) {
			return toJson;
		}
	}

	/** 拼接参数sign */
	public static JSONObject MD5_WeChart(Context context, JSONObject requstjsonObject) {
		// Same scheme as MD5 but with no URL prefix and a different fixed suffix joined with
		// &key=. The argument needs at least one key: with none, arg stays empty and substring(0,
		// -1) throws StringIndexOutOfBoundsException, which is not caught here.
		JSONObject toJson = AppUtil.sortByKey(requstjsonObject);
		try {
			Iterator iterator = toJson.keys();

			String arg = "";
			while (iterator.hasNext()) {
				String key = (String) iterator.next();

				arg = arg + key+ "=" +toJson.optString(key)+"&";
			}

			arg = arg.substring(0, arg.length() - 1) + "&key=WECHAT_PAY_KEY_PLACEHOLDER";
			arg = arg.trim();

			char[] encodeHex = Hex.encodeHex(DigestUtils.md5(arg));

			toJson.put("sign", new String(encodeHex).toUpperCase());

			return toJson;

		} catch (JSONException jsonexception) {
			return toJson;
		}
	}
	
	// 进行自然排序
	public static JSONObject sortByKey(JSONObject argSource) {
		// The TreeMap already orders keys by String.compareTo, and the array sort below keeps that
		// order. Every value is flattened with optString, so numbers, booleans and nested objects
		// arrive as their string forms. The result is rebuilt by inserting keys in ascending
		// order, which is the order MD5 and MD5_WeChart iterate.
		Map<String, String> argMap = new TreeMap<>();
		// 获取json中的所有键
		Iterator iterator = argSource.keys();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			argMap.put(key, argSource.optString(key));
		}
		// 对所有键进行排序
		Set<String> keyset = argMap.keySet();
		Object[] keyArray = keyset.toArray();// 存放所有key
		Arrays.sort(keyArray);// 升序排列

		JSONObject Tojson = new JSONObject();
		for (int i = 0; i < keyArray.length; i++) {
			try {
				Tojson.put(keyArray[i].toString(), argMap.get(keyArray[i]));
				System.out.println("键：" + keyArray[i]);
			} catch (JSONException jsonexception) {
			}
		}
		return Tojson;
	}

	/*
	 * @see Map 集合
	 * @see String类型 的链接地址crl
	 * @return key 进行自然排序 获取 字段名 字段值
	 */
	@Deprecated
	public static String Sign(StringBuffer crl, Map<String, String[]> parMap) {
		// -----------升序 字段-------------------
		Map<String, String[]> sortedMap;
		// Multi-valued keys contribute one key=value pair per element, in array order, and the
		// sign entry is left out of the hashed string. The caller's StringBuffer is appended to in
		// place, so afterwards it holds the full uri?...suffix text.
		String zkwl_sign = "";
		sortedMap = sortMapByKey(parMap);
		crl.append("?");
		for (String key : sortedMap.keySet()) {
			if (key.equals("sign")) {
				zkwl_sign = sortedMap.get(key)[0];
				continue;
			} else {
				String[] str = sortedMap.get(key);
				for (String s : str) {
					crl.append(key + "=" + s + "&");
				}
			}
		}
		// Removes the trailing &, or the ? when no pair was appended, mirroring the substring step
		// in MD5.
		crl.deleteCharAt(crl.length() - 1);
		crl.append("zkwl");
		String md5Str = crl.toString();
		char[] encodeHex = Hex.encodeHex(DigestUtils.md5(md5Str.trim()));
		return new String(encodeHex).toUpperCase();
	}

	private static Map<String, String[]> sortMapByKey(Map<String, String[]> oriMap) {
		// Null or empty input gives an empty map, so Sign then hashes just the URL plus the
		// suffix.
		if (oriMap == null || oriMap.isEmpty()) {
			return new TreeMap<String, String[]>();
		}
		Map<String, String[]> sortedMap = new TreeMap<String, String[]>(new Comparator<String>() {
			public int compare(String key1, String key2) {
				/* 升序排列 */
				return key1.compareTo(key2);
			}
		});
		sortedMap.putAll(oriMap);
		return sortedMap;
	}

	/**
	 * URLEncoder uses form encoding, turning spaces into + and a literal + into %2B, so the
	 * replace only affects encoded spaces. Example: "a b+c" becomes "a+b%2Bc" and then
	 * "a%20b%2Bc". If UTF-8 were unsupported, the raw value would be returned.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** 登录用  POST 请求 */
	public static void loginHttp(String methodSuffix, JSONObject jsonObject, Callback callback) {
		// Sends every field as an unsigned form post to BaseManage.URL_P plus the suffix, with no
		// credentials added. A fresh client is built per call with 120-second connect and read
		// timeouts.
		String url = BaseManage.URL_P + methodSuffix;
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
				.readTimeout(120, TimeUnit.SECONDS) // 读取超时
				.build();
		FormBody.Builder builder = new FormBody.Builder();

		Iterator<String> iterator = jsonObject.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			builder.add(key, jsonObject.optString(key));
		}
		FormBody formBody = builder.build();

		Request request = new Request.Builder().url(url).post(formBody).build();
		Call call = client.newCall(request);
		// Without a callback the call runs synchronously on the calling thread and the response is
		// closed unread, so that case must not be used from the Android main thread, where network
		// calls are rejected.
		if (callback != null) {
			call.enqueue(callback);
		} else {
			try {
				call.execute().close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}

	
	/*
	 * GET 请求，未签名时补充用户信息并签名
	 */
	
	public static void getHttp(String methodSuffix, JSONObject jsonObject, Callback callback) {
		// optString returns an empty string for a missing key, so the credential and signing step
		// runs whenever no non-empty sign is supplied. userName, timestamp and token are put into
		// the caller's object, so it is changed even though MD5 then returns a new one.
		try {
			String sign = jsonObject.optString("sign");
			if(sign == null || sign.equals("")) {
				String Token = Util_Shared_Manage.getString(ApplicationBase.get(), "Token");
				String timestamp = Util_Shared_Manage.getString(ApplicationBase.get(), "timestamp");
				String name= Util_Shared_Manage.getString(ApplicationBase.get(), "UserName");
				// The stored string "null" is treated like a missing name, and the saved
				// UserAccount is used instead.
				if(name == null || name.equals("null") || name.equals("")) {
					name = Util_Shared_Manage.getString(ApplicationBase.get(), "UserAccount");
				}
				jsonObject.put("userName", name);
				jsonObject.put("timestamp", timestamp);
				jsonObject.put("token", Token);
				jsonObject.keys();

				jsonObject = AppUtil.MD5(ApplicationBase.get(), methodSuffix, jsonObject);
			}

			String url = BaseManage.URL_P + methodSuffix;
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
					.readTimeout(120, TimeUnit.SECONDS) // 读取超时
					.build();

			// The item counter leaves the & off the last pair. Because MD5 inserts sign last, a
			// freshly signed request ends with sign=. The signature covers the raw values; only
			// the query text is percent-encoded. With an empty object the URL ends in a bare ?.
			String arg = "";
			Iterator<String> iterator = jsonObject.keys();

			int item = 0;

			while (iterator.hasNext()) {
				String key = iterator.next();
				if (item != jsonObject.length() - 1) {
					arg = arg + key + "=" + encodeQueryValue(jsonObject.optString(key)) + "&";
				} else {
					arg = arg + key + "=" + encodeQueryValue(jsonObject.optString(key));
				}
				item = item + 1;
			}

			Util_Log.e("111222请求数据", url);
			final Request request = new Request.Builder().url(url + "?" + arg).get()// 默认就是GET请求，可以不写
					.build();
			final Call call = client.newCall(request);
			if (callback != null) {
				call.enqueue(callback);
			} else {

				// With no callback the request runs on a new thread and its response is discarded;
				// the method returns before the request completes.
				new Thread() {
					@Override
					public void run() {
						try {
							call.execute().close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}.start();
			}
		} catch (JSONException jsonexception) {
		}
	}

	/**
	 * Sends the fields as given, unsigned and without credentials, and logs the full URL including
	 * the query.
	 */
	public static void getNormalHttp(String methodSuffix, JSONObject jsonObject, Callback callback) {

		String url = BaseManage.URL_P + methodSuffix;
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
				.readTimeout(120, TimeUnit.SECONDS) // 读取超时
				.build();

		String arg = "";
		Iterator<String> iterator = jsonObject.keys();
		int item = 0;
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (item != jsonObject.length() - 1) {
				arg = arg + key + "=" + encodeQueryValue(jsonObject.optString(key)) + "&";
			} else {
				arg = arg + key + "=" + encodeQueryValue(jsonObject.optString(key));
			}
			item = item + 1;
		}
		Util_Log.e("请求数据", url + "?" + arg);
		final Request request = new Request.Builder().url(url + "?" + arg).get()// 默认就是GET请求，可以不写
				.build();
		final Call call = client.newCall(request);
		if (callback != null) {
			call.enqueue(callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						call.execute().close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}.start();
		}

	}

	/**
	 * Here methodSuffix is the complete base URL, and BaseManage.URL_P is not prepended. Otherwise
	 * the same as getNormalHttp, minus the log line.
	 */
	public static void getBank(String methodSuffix, JSONObject jsonObject, Callback callback) {
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
				.readTimeout(120, TimeUnit.SECONDS) // 读取超时
				.build();

		String arg = "";
		Iterator<String> iterator = jsonObject.keys();
		int item = 0;
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (item != jsonObject.length() - 1) {
				arg = arg + key + "=" + encodeQueryValue(jsonObject.optString(key)) + "&";
			} else {
				arg = arg + key + "=" + encodeQueryValue(jsonObject.optString(key));
			}
			item = item + 1;
		}
		final Request request = new Request.Builder().url(methodSuffix + "?" + arg).get()// 默认就是GET请求，可以不写
				.build();
		final Call call = client.newCall(request);
		if (callback != null) {
			call.enqueue(callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						call.execute().close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}.start();
		}

	}

	/*
	 * POST 请求
	 */
	public static void postHttp(final String methodSuffix, JSONObject jsonObject, Callback callback) {
		// Unlike getHttp, credentials are always added and the object is always re-signed, even
		// when it already carries a sign. The signed, key-sorted fields are sent as a form body.
		try {
			String Token = Util_Shared_Manage.getString(ApplicationBase.get(), "Token");
			String timestamp = Util_Shared_Manage.getString(ApplicationBase.get(), "timestamp");
			String name= Util_Shared_Manage.getString(ApplicationBase.get(), "UserName");
			if(name == null || name.equals("null") || name.equals("")) {
				name = Util_Shared_Manage.getString(ApplicationBase.get(), "UserAccount");
			}
			jsonObject.put("userName", name);
			jsonObject.put("token", Token);
			jsonObject.put("timestamp", timestamp);
			jsonObject = AppUtil.MD5(ApplicationBase.get(), methodSuffix, jsonObject);
			String url =BaseManage.URL_P+methodSuffix;
			Util_Log.e("请求数据：", url);
			OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
					.readTimeout(120, TimeUnit.SECONDS) // 读取超时
					.build();
			FormBody.Builder builder = new FormBody.Builder();

			Iterator<String> iterator= jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				builder.add(key, jsonObject.optString(key));
			}
			
			FormBody formBody = builder.build();
			Request request = new Request.Builder().url(url).post(formBody).build();
			Call call = client.newCall(request);
			// The request is only executed through a callback. When the callback is null, the call
			// is built but never sent and a toast is shown instead.
			if (callback != null) {
				call.enqueue(callback);
			} else {
				Util_Toast.show("请求失败返回不能为空");
				return;
			}
		} catch (JSONException jsonexception) {
		}
	}

	/**
	 * Unsigned GET like getNormalHttp but with 90-second timeouts; without a callback it executes
	 * synchronously on the calling thread, as loginHttp does.
	 */
	public static void other_requst(String methodSuffix, JSONObject jsonObject, Callback callback) {

		String url = BaseManage.URL_P + methodSuffix;
		OkHttpClient client = new OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS)
				.readTimeout(90, TimeUnit.SECONDS) // 读取超时
				.build();

		String arg = "";
		Iterator<String> iterator = jsonObject.keys();

		int item = 0;

		while (iterator.hasNext()) {
			String key = iterator.next();
			if (item != jsonObject.length() - 1) {
				arg = arg + key + "=" + encodeQueryValue(jsonObject.optString(key)) + "&";
			} else {
				arg = arg + key + "=" + encodeQueryValue(jsonObject.optString(key));
			}
			item = item + 1;
		}
		final Request request = new Request.Builder().url(url + "?" + arg).get()// 默认就是GET请求，可以不写
				.build();
		final Call call = client.newCall(request);
		if (callback != null) {
			call.enqueue(callback);
		} else {
			try {
				call.execute().close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
/*
 * 存取当前最新用户数据
 */
	
	public static void saveUserInfomation(Context ctx, String UserData,String Token, String TimeStamp, String UserAccount, String Password,String UserNameType) {   
	   // 1.保存当前最后一次的用户信息    
		if(Token != null) {
			// Each value is written only when non-null, so passing null keeps the previously
			// stored value.
			Util_Shared_Manage.addData(ctx, "Token", Token);
		}
		if(TimeStamp != null) {
			Util_Shared_Manage.addData(ctx, "timestamp", TimeStamp);
		}
		if(UserAccount != null) {
			Util_Shared_Manage.addData(ctx, "UserAccount", UserAccount);
		}
		if(Password != null) {
			Util_Shared_Manage.addData(ctx, "Password", Password);
		}
		if(UserNameType != null) {
			Util_Shared_Manage.addData(ctx, "UserNameType", UserNameType);
		}
		if(UserData != null) {
			Util_Shared_Manage.addData(ctx, "UserData", UserData);
		}
		// 这里保存当前账号 获取用户账号
		//先判断当前集合中是否存在当前类型用户
		boolean isFlag = false;
		// UserNameList is a JSON array of saved accounts, one object per UserAccount. An entry is
		// appended only when no stored entry has the same account; an existing entry is not
		// updated with the new token or password. When UserAccount is null no match is possible,
		// so every such call appends another entry.
		String UserNameList = Util_Shared_Manage.getString(ctx,"UserNameList");
		JSONArray arr;
		try {
			if (UserNameList == null || UserNameList.equals("")) {
				arr = new JSONArray();
			} else {
				arr = new JSONArray(UserNameList);
				// 判断集合中是否包含当前用户
				for(int i=0 ; i<arr.length() ; i++) {
					if(UserAccount != null && UserAccount.equals(arr.optJSONObject(i).optString("UserAccount"))) {
						isFlag = true;
						break;
					}
				}
			}
			if(!isFlag) {
				// Null arguments leave their keys out, since Android's JSONObject.put removes the
				// mapping for a null value. A stored list that fails to parse raises
				// JSONException, and the stored list is then left as it was.
				arr.put(new JSONObject() {
					{
						put("Token", Token);
						put("timestamp", TimeStamp);
						put("UserAccount", UserAccount);
						put("Password", Password);
						put("UserNameType", UserNameType);
						put("UserData", UserData);
					}
				});
			//存储绑定账号
				Util_Shared_Manage.addData(ctx, "UserNameList",arr.toString());
			}
		} catch (JSONException e) {
		}
		
	}
	
	
   
   /**
	 * 获取本地软件版本号
	 */
	public static long getAppVersionCode(Context ctx) {
		// From API 28 getLongVersionCode is read, which also carries versionCodeMajor in its upper
		// 32 bits; older releases use the int versionCode. A failed package lookup returns 0.
		long versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageManager packageManager = ctx.getApplicationContext().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
			        ctx.getPackageName(),0);
			versionCode =Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 获取本地软件版本号名称
	 */
	public static String getAppVersionName(Context ctx) {
		// Returns an empty string if the package lookup fails; versionName itself may be null when
		// the manifest does not set it.
		String versionName = "";
		try {
			 // ---get the package info---
			PackageManager pm = ctx.getApplicationContext().getPackageManager();	
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	
	/**
	 * 获取时间
	 * 
	 * @return 对应格式下的时间，format 为空时使用 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(Date date, String format) {
		// format must not be null, since equals is called on it. Both formatters use the default
		// locale.
		if (format.equals("")) {
			SimpleDateFormat matter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return matter.format(date);
		} else {
			SimpleDateFormat matter = new SimpleDateFormat(format);
			return matter.format(date);
		}
	}
   

	/**
	 * Strings equal to "null" count as empty, matching the check getHttp applies to the stored
	 * user name. Arrays, collections, maps and the Android sparse containers are empty at size
	 * zero; any other non-null object is treated as non-empty.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		} else if ((obj instanceof CharSequence) && (((CharSequence) obj).length() == 0)) {
			return true;
		} else if ((obj instanceof CharSequence) && ( obj.toString().equals("null"))) {
			return true;
		} else if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
			return true;
		} else if (obj instanceof Collection && ((Collection<?>) obj).isEmpty()) {
			return true;
		} else if (obj instanceof Map && ((Map<?, ?>) obj).isEmpty()) {
			return true;
		} else if (obj instanceof SimpleArrayMap && ((SimpleArrayMap<?, ?>) obj).isEmpty()) {
			return true;
		} else if (obj instanceof SparseArray && ((SparseArray<?>) obj).size() == 0) {
			return true;
		} else if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
			return true;
		} else if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
			return true;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
			return true;
		} else if (obj instanceof LongSparseArray && ((LongSparseArray<?>) obj).size() == 0) {
			return true;
		} else {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && obj instanceof LongSparseArray
					&& ((LongSparseArray) obj).size() == 0;
		}
	}
	
	
	  /** 获取车辆颜色code */
	   public static JSONArray carColor() {
		   // The table is parsed from the literal on every call, so callers receive a fresh array
		   // they can change. Each entry maps a numeric code string in value to a colour name in
		   // label; a parse failure would return null.
		   JSONArray jsonArray =null;
			try {
				jsonArray = new JSONArray("[{\"value\":\"2\", \"label\": \"黄色\"}, "
						+ "{\"value\": \"1\", \"label\": \"蓝色\"}, "
						+ "{\"value\": \"3\", \"label\": \"黑色\"}, "
						+ "{\"value\": \"4\", \"label\": \"白色\"}, "
						+ "{\"value\": \"5\", \"label\": \"绿色\"},"
						+ "{\"value\": \"91\", \"label\": \"农黄色\"}, "
						+ "{\"value\": \"92\", \"label\": \"农绿色\"}, "
						+ "{\"value\": \"93\", \"label\": \"黄绿色\"}, "
						+ "{\"value\": \"94\", \"label\": \"渐变绿\"}, "
						+ "{\"value\": \"9\", \"label\": \"其他\"}]");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonArray;
	   }
	   
		/** 获取车辆能源类型 code */
		public static JSONArray carEnergyType() {
			// Same shape as carColor, with single-letter codes for energy types.
			JSONArray jsonArray =null;
			try {
				jsonArray = new JSONArray("[{\"value\": \"A\", \"label\": \"汽油\"}, "
						+ "{\"value\": \"B\", \"label\": \"柴油\"}, "
						+ "{\"value\": \"C\", \"label\": \"电（电能驱动）\"}, "
						+ "{\"value\": \"D\", \"label\": \"混合油\"}, "
						+ "{\"value\": \"E\", \"label\": \"天然气\"},"
						+ "{\"value\": \"F\", \"label\": \"液化石油气\"}, "
						+ "{\"value\": \"L\", \"label\": \"甲醇\"}, "
						+ "{\"value\": \"M\", \"label\": \"乙醇\"}, "
						+ "{\"value\": \"N\", \"label\": \"太阳能\"}, "
						+ "{\"value\": \"O\", \"label\": \"混合动力\"},"
						+ "{\"value\": \"Y\", \"label\": \"无（仅限全挂车无动力）\"},"
						+ "{\"value\": \"Z\", \"label\": \"其他\"}]") ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonArray;		
		}
		
		
		/**
		 * Linear search by code that reparses the table for both the length check and each
		 * element. Example: "91" returns the label stored with value 91, while an unknown or null
		 * code returns an empty string.
		 */
		public static String getCarColorLabel (String code) {
			
			for(int i= 0;i<carColor().length();i++) {
				try {
					JSONObject object = carColor().getJSONObject(i);
					if (object.optString("value").equals(code)) {
						return object.optString("label");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return "";
				}
			}
			return "";
		}
		
		
		
		/**
		 * Reverse lookup from the exact label text to its letter code. Labels must match character
		 * for character, including the full-width brackets some entries use.
		 */
		public static String getCarEnergyTypeCode(String label) {
			
			for(int i = 0; i<carEnergyType().length(); i++) {
				try { 
					JSONObject object = carEnergyType().getJSONObject(i);
					if (object.optString("label").equals(label)) {
						return object.optString("value");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					return "";
				}
			}
			return "";
		}
		
		
		
		
		/**
		 * Forward lookup over the energy table, mirroring getCarColorLabel; no match yields an
		 * empty string.
		 */
		public static String getCarEnergyTypeLabel (String code) {
			
			for(int i = 0; i<carEnergyType().length(); i++) {
				try { 
					JSONObject object = carEnergyType().getJSONObject(i);
					if (object.optString("value").equals(code)) {
						return object.optString("label");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					return "";
				}
			}
			return "";
		}
		
		
		
		
	   /**
	    *  时间戳转换时间
	    * @param timeStamp
	    * @param pattern
	    * @return
	    */
		 public static String timeStampToDate(long timeStamp, String... pattern){
			// timeStamp is read as milliseconds since the epoch, because SimpleDateFormat formats
			// a Long as that instant. Only the first pattern is used, and the default pattern ends
			// in a space, so its output does too.
			SimpleDateFormat simpleDateFormat;
			if(pattern.length<1)
				simpleDateFormat=new SimpleDateFormat("yyyyMMdd HH:mm:ss ", Locale.getDefault());
			else
				simpleDateFormat=new SimpleDateFormat(pattern[0], Locale.getDefault());
			 
		    return simpleDateFormat.format(timeStamp);
		 }
		
	
		  /**
	     * 特殊符号截取：去掉 open 与 close 之间（含两端）的内容
	     * @param str 待截取字符串
	     * @param open 开始字符串
	     * @param close 结束字符串
	     * @return
	     */
	      public static String subRangeString(String str, String open, String close) {
	        // Each pass removes the first open, the nearest close after it, and everything between
	        // them. Example with [ and ]: "a[b]c[d]e" becomes "ac[d]e" and then "ace". An open
	        // with no later close stops the loop and leaves the rest intact. Because the close
	        // search starts at the open's index, equal markers remove one character per pass, so
	        // "a|b|c" becomes "abc". With both markers empty nothing is removed and the loop never
	        // ends.
	        while (true) {
	          int indexOpen = str.indexOf(open);
	               if (indexOpen == -1) {
	             break;
	           }
	           int indexClose = str.indexOf(close, indexOpen);
	              if (indexClose == -1) {
	             break;
	           }

	           str = str.substring(0, indexOpen) + str.substring(indexClose + close.length(), str.length());
	        }
	        return str;
      }

}
