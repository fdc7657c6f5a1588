/*
 * Lets the user change the account's phone number. The send-code button asks the server for a
 * captcha for the typed number and starts a 60-second countdown on that button. Submit posts the
 * number, the captcha and a stored timestamp to an endpoint chosen by the stored account type. The
 * countdown is a Timer task that posts each tick to the UI thread and reads the shared time field;
 * the captcha callbacks set that field to 0 to end the countdown early. On a code-0 reply to
 * submit, the new number goes back to the caller as the "respond" extra with RESULT_OK.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Me_EditPhone extends ActivityBase implements View.OnClickListener {
	String data;
	public ViewGroup base_left;
	TextView send_code, submit;
	String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_activity_me_editphone);
		// Account type string from shared preferences; submitData parses it with Integer.parseInt
		// to pick the endpoint, so it must hold an integer.
		type = Util_Shared_Manage.getString(context,"UserNameType");
		base_left = findViewById(R.id.base_left);
		base_left.setOnClickListener(this);

		base_center_title = findViewById(R.id.base_center_title);
		base_center_title.setText("修改手机号");

		base_right_message_img = findViewById(R.id.base_right_message_img);
		base_right_message_img.setVisibility(View.GONE);
		send_code = findViewById(R.id.send_code);
		send_code.setOnClickListener(this);
		submit = findViewById(R.id.submit);
		submit.setOnClickListener(this);

		// The "data" extra is read into the field, but nothing further is done with it in this
		// screen.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			data = extras.getString("data");
			if (data != null){
				if (!data.equals("")) {


				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.base_left) {
			finish();
		}
		if (v.getId() == R.id.send_code) {// 发送验证码
			TextView newPhone_ = findViewById(R.id.newPwd);
			if (newPhone_.getText().toString().equals("")) {
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				// The button is disabled and time is reset to 60 before the request goes out, so
				// further taps are ignored until the countdown re-enables the button.
				send_code.setEnabled(false);
				send_code.setTextColor(getResources().getColor(R.color.gray_b));
				time = 60;
				setTime();
				sendCodeData();
			}
		}
		if (v.getId() == R.id.submit) {// 确认
			submitData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the task and the timer stops ticks that would otherwise keep posting updates
		// to send_code after the activity is gone.
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	private void submitData() {
		TextView newPhone_ = findViewById(R.id.newPwd);
		TextView Code_ = findViewById(R.id.Code);
		boolean isOk = true;
		// Phone is checked before captcha, so only the first empty field is reported.
		if (newPhone_.getText().toString().equals("")) {
			isOk = false;
			Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (Code_.getText().toString().equals("")) {
			isOk = false;
			Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			isOk = true;
		}
		if (isOk) {
			String phone = newPhone_.getText().toString();
			String code = Code_.getText().toString();
			// The timestamp is taken from shared preferences and sent as is, alongside the phone
			// and captcha.
			String timestamp = Util_Shared_Manage.getString(context, "timestamp");
			JSONObject JSON = new JSONObject();
			try {
				JSON.put("phoneCaptcha", code);
				JSON.put("phone", phone);
				JSON.put("timestamp", timestamp);
			} catch (JSONException e) {
			}
			// If the parsed account type matches neither the driver nor the consignor type, url
			// stays empty and is still passed to postHttp.
			String url = "";
			if( Plug_Tool.getAccountType(Integer.parseInt(type)).equals(Plug_Tool.DRIVERTYPE) ){
				url = BaseManage.URL_v1_driver_editUser_phone;
			}
			if( Plug_Tool.getAccountType(Integer.parseInt(type)).equals(Plug_Tool.CONSIGNORTYPE) ){
				url = BaseManage.URL_v1_consignor_editUser_phone;
			}
			postHttp(url, JSON, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String data = response.body().string();
					try {
						final JSONObject obj = new JSONObject(data);
						final int code = obj.optInt("code");
						Plug_Tool.forLogin(context, code);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only code 0 closes the screen and returns the typed phone; any
								// other code shows the server's msg and keeps the form open.
								if (code == 0) {
									Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
									Intent i = new Intent();
									i.putExtra("respond", phone);
									setResult(RESULT_OK, i);
									finish();
								}else{
									Util_Toast.show(obj.optString("msg"));
								}
							}
						});
					} catch (JSONException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		}
	}

	private void sendCodeData() {
		TextView newPhone_ = findViewById(R.id.newPwd);
		TextView Code_ = findViewById(R.id.Code);
		boolean isOk = true;
		if (newPhone_.equals("")) {
			isOk = false;
			Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (Code_.equals("")) {
			isOk = false;
			Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			isOk = true;
		}
		if (isOk) {
			String token = Util_Shared_Manage.getString(context, "Token");
			String timestamp = Util_Shared_Manage.getString(context, "timestamp");
			JSONObject JSON = new JSONObject();
			try {
				JSON.put("phone", newPhone_.getText().toString());
				JSON.put("timestamp", timestamp);
			} catch (JSONException e) {
			}
			// The captcha request uses the driver captcha endpoint whatever the account type.
			String url = BaseManage.URL_v1_driver_auth_captcha;
			getHttp(url, JSON, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Setting time to 0 makes the next countdown tick re-enable the
							// button, so the user can retry at once.
							time = 0;
							Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String data = response.body().string();
					try {
						final JSONObject obj = new JSONObject(data);
						int code = obj.optInt("code");
						Plug_Tool.forLogin(context, code);
						// On success the countdown keeps running, so the button stays disabled
						// until it reaches 0.
						if (code == 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									time = 0;
									Toast.makeText(context, obj.optString("msg"), Toast.LENGTH_SHORT).show();

								}
							});
						}
					} catch (JSONException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								time = 0;
								Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Seconds left on the countdown. The timer task, the click handler and the network callbacks
	 * all change it, and each does so on the UI thread.
	 */
	long time = 60;
	Timer timer = new Timer();
	TimerTask timerTask;

	private void setTime() {
		// Records the start time of the countdown, in milliseconds, in the shared
		// BaseManage.DataTime.
		BaseManage.DataTime = new Date().getTime();
		if (timer == null) {
			timer = new Timer();
		}
		// A task is built only when none exists; the tick that ends the countdown cancels it and
		// sets it to null, so the next send builds a fresh one.
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Worked example: starting from 60, the first tick fires at once and
							// shows 59S. The tick after the one showing 0S sees time 0 and
							// restores the button, so a full countdown lasts about 60 seconds.
							if (time <= 0) {
								send_code.setEnabled(true);
								send_code.setTextColor(getResources().getColor(R.color.black));
								send_code.setText("发送验证码");
								timerTask.cancel();
								timerTask = null;
							} else {
								time--;
								send_code.setText(time + "S");

							}
						}
					});
				}
			};
		}
		// Runs the first tick immediately and then every 1000 ms on the Timer's background thread,
		// which is why each tick hops to the UI thread.
		timer.schedule(timerTask, 0, 1000);
	}
}
