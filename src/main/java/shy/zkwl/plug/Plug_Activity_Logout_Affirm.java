/*
 * Runs the account deletion screen. On creation it loads the user's wallet balance and the
 * withdrawal fee. On submit, a user with a wallet must first withdraw the balance to a bank card.
 * That path is: check the card with an external lookup, check the amount, ask for the payment
 * password, verify it, withdraw, and only then delete the account. A user whose profile returned
 * no data skips straight to deletion. The `wallet_layout` tag records whether the profile request
 * succeeded, and submit is refused until it has.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.base.Dialog_Sheet_PassSecurity;
import com.meltenex.base.manage.base.activitylauncher.ActivityLauncher;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销
 * 
 * */
public class Plug_Activity_Logout_Affirm extends ActivityBase implements
		View.OnClickListener {
	/**
	 * `user`, `bank` and `bankRecordBtn` are only looked up; `bank_user` and `bank_card` are
	 * filled by hand or from the card record screen.
	 */
	LinearLayout user, bank;
	Button bankRecordBtn;
	EditText bank_user, bank_card, phone_edit, money;
	/**
	 * `dataObject` is replaced by the profile response's `data` object; `bankObj` holds the card
	 * lookup's `result` object, which `submitRoll` reads for the bank name.
	 */
	JSONObject dataObject = new JSONObject(), bankObj;
	String data;
	/**
	 * The tag holds "0" until a profile request returns code 0, then "1". Visibility decides
	 * whether a withdrawal is needed before deletion.
	 */
	LinearLayout wallet_layout;

	/**
	 * Builds the screen, then starts the profile and fee requests; their results arrive later and
	 * update the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_activity_logout_affirm);
		// 头部控制
		base_center_title = (TextView) findViewById(R.id.base_center_title);
		base_center_title.setText("注销");
		base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
		base_right_message_img.setVisibility(View.GONE);
		// 左侧点击
		base_left = (ViewGroup) findViewById(R.id.base_left);
		base_left.setOnClickListener(this);
		findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
		bank_user = (EditText) findViewById(R.id.bank_user);
		bank_card = (EditText) findViewById(R.id.bank_card);
		bankRecordBtn = (Button) findViewById(R.id.bank_record);
		bankRecordBtn.setOnClickListener(this);
		bank = (LinearLayout) findViewById(R.id.bank);
		user = (LinearLayout) findViewById(R.id.user);
		// 头部控制
		base_right_message = (TextView) findViewById(R.id.base_right_message);
		base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
		base_right_message_img.setVisibility(View.GONE);
		// 左侧点击
		base_left = (ViewGroup) findViewById(R.id.base_left);
		base_left.setOnClickListener(this);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		money = (EditText) findViewById(R.id.money);
		wallet_layout = (LinearLayout) findViewById(R.id.wallet_layout);
		// The stored account type string is parsed as an int and mapped by `Plug_Tool`. A
		// consignor loads the consignor detail and a driver loads driver information; another type
		// loads neither, so the tag stays "0".
		String UserNameType = Util_Shared_Manage.getString(context,
				"UserNameType");
		wallet_layout.setTag("0");
		int accountType = Integer.valueOf(UserNameType).intValue();
		if (Plug_Tool.getAccountType(accountType).equals(Plug_Tool.CONSIGNORTYPE)) {
			Url_v1_consignor_consignorInfo_detail();
		}
		if (Plug_Tool.getAccountType(accountType).equals(Plug_Tool.DRIVERTYPE)) {
			URL_v1_driver_userDriver_getInformation();
		}
		getSysParamAll();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.base_left) {
			finish();
		} else if (id == R.id.bank_record) {
			// The picked record returns `cardHolder` and `cardNum` extras, which are copied into
			// the two fields only on `RESULT_OK`.
			ActivityLauncher
					.init(this)
					.startActivityForResult(
							Plug_Activity_Wallet_Roll_Record.class,
							new ActivityLauncher.Callback() {
								public void onActivityResult(int resultCode,
										Intent data) {
									if (resultCode == RESULT_OK) {
										String cardHolder = data
												.getStringExtra("cardHolder");
										String cardNum = data
												.getStringExtra("cardNum");
										bank_user.setText(cardHolder);
										bank_card.setText(cardNum);
									}
								}
							});
		} else if (id == R.id.submit) {
			// Submit before the profile answer, or after a failed one, is refused here.
			if(wallet_layout.getTag().toString().equals("0")) 
			{
				Util_Toast.show("注销有误，请联系管理员");
				return;
			}
			if (wallet_layout.getVisibility() == View.VISIBLE) {
				// Spaces are stripped only for the card lookup, so "6222 0200" is checked as
				// "62220200".
				String card = bank_card.getText().toString().replaceAll(" ", "");
				URL_detectionBankCard_bankCard(card);
			} else {
				submitLogoutAffirm();
			}
		}
	}

	/**
	 * Runs after the card lookup succeeds. It requires holder, card number and amount, and an
	 * amount no larger than the shown balance. It then opens the password sheet, whose callback
	 * continues to password verification.
	 */
	private void submitBankCard() {
		String user = bank_user.getText().toString();
		String card = bank_card.getText().toString();
		if (user.equals("")) {
			Util_Toast.show("请输入持卡人");
		} else if (card.equals("")) {
			Util_Toast.show("请输入卡号");
		} else {
			if (money.getText().toString().equals("")) {
				Util_Toast.show("请输入转账金额");
				return;
			}
			TextView moneyall = (TextView) findViewById(R.id.moneyall);
			String moneyalls = moneyall.getText().toString();
			String moneyExt = money.getText().toString();
			// The balance label holds a number followed by 元, e.g. "120.50元" becomes 120.5; an
			// entry or label that does not parse is refused with a toast.
			float moneyalland;
			float moneyExtf;
			try {
				moneyalland = Float.valueOf(moneyalls.replace("元", ""));
				moneyExtf = Float.valueOf(moneyExt);
			} catch (NumberFormatException e) {
				Util_Toast.show("请输入正确的金额");
				return;
			}
			// Example: balance "120.50元" and entry "130" gives 130 > 120.5, so the withdrawal is
			// refused.
			if (moneyExtf > moneyalland) {
				Util_Toast.show("转账金额不能大于余额");
				return;
			}
			final Dialog_Sheet_PassSecurity dialog_sheet_passSecurity = new Dialog_Sheet_PassSecurity(
					context);
			// The sheet is given the amount text to display.
			dialog_sheet_passSecurity.setMessage(money.getText().toString());
			dialog_sheet_passSecurity
					.setOnDialogBack(new Dialog_Sheet_PassSecurity.OnDialog_SheetBack() {
						@Override
						public void back(String payPwd, View view) {
							// The dialog hands back the entered password; it is sent as
							// payPwd.
							URL_driver_finace_verifyPayPwd(payPwd);
							dialog_sheet_passSecurity.dismiss();
						}
					});
			dialog_sheet_passSecurity.show();
		}
	}

	/**
	 * 检测支付密码是否正确
	 */
	private void URL_driver_finace_verifyPayPwd(String payPwd) {
		// Sends the password as `payPwd`; a correct answer moves on to `submitRoll`.
		final JSONObject object = new JSONObject();
		try {
			object.put("payPwd", payPwd);
		} catch (JSONException e) {
		}
		getHttp(BaseManage.URL_v1_driver_finace_verifyPayPwd, object,
				new Callback() {
					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String data = response.body().string();
						try {
							final JSONObject bodyObj = new JSONObject(data);
							// `code` is read on the network callback and captured for the
							// UI-thread check below.
							int code = bodyObj.optInt("code");
							Plug_Tool.forLogin(context,code);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									int data = bodyObj.optInt("data");//0=正确 1=错误
									// Only code 0 together with data 0 counts as a correct
									// password; a non-zero code shows the server's message.
									if (code == 0 && data == 0) {
										submitRoll();
									} else {
										String msg = bodyObj
												.optString("msg");
										Util_Toast.show(code == 0 ? "密码错误" : msg);
									}
								}
							});
						} catch (JSONException e) {
							// An unparsable body is treated like a network failure.
							showFailure("密码校验失败，请重试");
						}
					}

					// Network failures show a message, and submit can be pressed again.
					@Override
					public void onFailure(Call call, IOException e) {
						showFailure("密码校验失败，请重试");
					}
				});
	}

	/**
	 * Posts the withdrawal with holder, card number, amount, the stored account name and the bank
	 * name from the card lookup. Only code 0 proceeds to account deletion, so a failed withdrawal
	 * leaves the account in place.
	 */
	private void submitRoll() {
		JSONObject object = new JSONObject();
		String url_ = "";
		try {
			url_ = BaseManage.URL_v1_driver_finace_withDraw;
			String user = bank_user.getText().toString();
			String card = bank_card.getText().toString();
			object.put("createUser ",
					Util_Shared_Manage.getString(ApplicationBase.get(),"UserAccount"));
			object.put("bankName", Plug_Tool.optString(this.bankObj, "bank"));
			object.put("cardHolder", user);
			object.put("cardNo", card);
			object.put("money", money.getText());
		} catch (JSONException e) {
		}
		postHttp(url_, object, new Callback() {
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String data = response.body().string();
				try {
					final JSONObject bodyObj = new JSONObject(data);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int code = bodyObj.optInt("code");
							Plug_Tool.forLogin(context,code);
							if (code == 0) {
								Toast.makeText(context, "转账成功",
										Toast.LENGTH_SHORT).show();
								submitLogoutAffirm();
							} else {
								String msg = bodyObj.optString("msg");
								Util_Toast.show(msg);
							}
						}
					});

				} catch (JSONException e) {
					// Whether the withdrawal went through cannot be known here, so the message
					// points the user to the transfer records rather than inviting a plain retry.
					showFailure("转账结果未知，请核对转账记录");
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				showFailure("转账结果未知，请核对转账记录");
			}
		});
	}

	/**
	 * Fetches the consignor profile. On code 0 it marks the tag, shows the `availableBalance` with
	 * a 元 suffix and reveals the wallet section; a null `data` shows "0元" and hides the section,
	 * which lets submit skip the withdrawal.
	 */
	private void Url_v1_consignor_consignorInfo_detail() {
		JSONObject object = new JSONObject();
		getHttp(BaseManage.Url_v1_consignor_consignorInfo_detail, object,
				new Callback() {
					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String responseBody = response.body().string();
						try {
							final JSONObject responseObj = new JSONObject(
									responseBody);
							int code = responseObj.optInt("code");
							Plug_Tool.forLogin(context,code);
							if (code == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										wallet_layout.setTag("1");
										dataObject = responseObj
												.optJSONObject("data");
										if (dataObject == null) 
										{
											((TextView) findViewById(R.id.moneyall))
											.setText("0元");
											wallet_layout.setVisibility(View.GONE);
										}else
										{
											wallet_layout
											.setVisibility(View.VISIBLE);
											Plug_Tool.setTextInsert(findViewById(R.id.moneyall),
												dataObject, "availableBalance", "", "元");
										}
									
									}
								});
							} else if (code == 200) {
								Util_Toast.show(responseObj
										.optString("msg"));
							}
						} catch (JSONException e) {
						}
					}
					@Override
					public void onFailure(Call call, IOException e) {
					}
				});
	}
	/**
	 * Same as the consignor request, but for drivers.
	 */
	private void URL_v1_driver_userDriver_getInformation() {
		JSONObject object = new JSONObject();
		getHttp(BaseManage.URL_v1_driver_userDriver_getInformation, object,
				new Callback() {
					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String responseBody = response.body().string();
						try {
							final JSONObject responseObj = new JSONObject(
									responseBody);
							int code = responseObj.optInt("code");
							Plug_Tool.forLogin(context,code);
							if (code == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										wallet_layout.setTag("1");
										dataObject = responseObj
												.optJSONObject("data");
										
										if (dataObject == null) 
										{
											((TextView) findViewById(R.id.moneyall))
											.setText("0元");
											wallet_layout.setVisibility(View.GONE);
										}else
										{
											wallet_layout
											.setVisibility(View.VISIBLE);
											// The driver response spells the balance key
											// `available_balance`, unlike the consignor key.
											Plug_Tool.setTextInsert(findViewById(R.id.moneyall),
												dataObject, "available_balance", "", "元");
										}
									}
								});
							} else if (code == 200) {
								Util_Toast.show(responseObj
										.optString("msg"));
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Call call, IOException e) {
					}
				});
	}

	/**
	 * Loads system parameters and shows `withdraw_fee` in the fee label; a value formatted as "0"
	 * leaves the label unchanged.
	 */
	private void getSysParamAll() {
		JSONObject param = new JSONObject();
		getHttp(BaseManage.URL_v1_sysParam_all, param, new Callback() {
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String data = response.body().string();
				try {
					final JSONObject bodyObj = new JSONObject(data);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String string = Plug_Tool.optDouble(bodyObj,"withdraw_fee");
							TextView waybill_fee = (TextView) findViewById(R.id.waybill_fee);
							if (!string.equals("0")) {
								waybill_fee.setText("手续费:" + string + "元");
							}
						}
					});
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
	}

	/**
	 * Looks up the stripped card number with the service key. A valid `result` continues to
	 * `submitBankCard`; otherwise the card field is cleared and the service's reason or the parse
	 * error is shown.
	 */
	private void URL_detectionBankCard_bankCard(String card) {
		final JSONObject object = new JSONObject();
		try {
			object.put("bankcard", card);
			object.put("key", BaseManage.Bank_key);
		} catch (JSONException e1) {
		}
		AppUtil.getBank(BaseManage.URL_detectionBankCard_bankCard, object,
				new Callback() {
					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String data = response.body().string();
						try {
							final JSONObject bodyObj = new JSONObject(data);
							int error_code = bodyObj.optInt("error_code");
							// Both `error_code` 0 and a non-null `result` are needed, so `bankObj`
							// is never set to null on this path.
							if (error_code == 0 && bodyObj.optJSONObject("result") != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										bankObj = bodyObj
												.optJSONObject("result");
										submitBankCard();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String reason = bodyObj
												.optString("reason");
										bank_card.setText("");
										Toast.makeText(context, reason,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (JSONException e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bank_card.setText("");
									Toast.makeText(context,
											e.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

					// A network failure here ends the chain silently; submit can be pressed again.
					@Override
					public void onFailure(Call call, IOException e) {
					}
				});
	}

	// 注销
	private void submitLogoutAffirm() {
		// Requests account deletion. On code 0 it clears the stored user information and shows a
		// one-button dialog; other codes show nothing.
		JSONObject param = new JSONObject();
		getHttp(BaseManage.URL_v1_logout, param, new Callback() {
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String data = response.body().string();
				try {
					final JSONObject bodyObj = new JSONObject(data);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							int code = bodyObj.optInt("code");
							if(code == 0)
							{
								// 清除用户信息
								AppUtil.saveUserInfomation(context, "", "", "", "", "", "");
								// The dialog has one button, "确定", whose tag is checked as "0".
								Dialog_Tool.getInstance(context).showDialog("注销成功",
										"", new JSONArray() {
											{
												put("确定");
											}
										}, new Dialog_Tool.OnBackButton() {
											@Override
											public void Onback(String tag,
													JSONArray data) {
												// The splash screen is started before this screen
												// finishes.
												if (tag.equals("0")) {
													Intent intent = new Intent(
															context,
															Plug_Activity_Splash.class);
													startActivity(intent);
													finish();
												}
											}
										});
							}
						}
					});
				} catch (JSONException e) {
					showFailure("注销请求失败，请重试");
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				showFailure("注销请求失败，请重试");
			}
		});
	}

	/**
	 * Shared by the password, withdrawal and deletion failure paths; every caller passes a fixed
	 * message.
	 */
	private void showFailure(final String msg) {
		Util_Toast.show(msg);
	}
}
