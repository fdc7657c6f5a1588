/*
 * Moves wallet balance either to another user found by an 11-digit phone number or to a bank card,
 * chosen by a two-tab selector that sets select_index. On create it loads the available balance
 * into moneyall, using the consignor or driver endpoint picked from zkwl_type, and loads the
 * withdrawal fee. On submit, the user tab checks the fields and the balance, then asks for the pay
 * password. The bank tab first validates the card through AppUtil.getBank, stores the result in
 * bankObj, and only then runs the same checks in submitBankCard. A password accepted by
 * URL_driver_finace_verifyPayPwd leads to submitRoll, and network callbacks hand view work to
 * runOnUiThread.
 */
package shy.zkwl.plug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.base.Dialog_Sheet_PassSecurity;
import com.meltenex.base.manage.base.activitylauncher.ActivityLauncher;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.JKSPUtils;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Head_Select_Button;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Wallet_Roll extends ActivityBase implements View.OnClickListener
{

	/**
	 * Recipient phone for the user tab; its watcher starts a user lookup when the text reaches
	 * exactly 11 characters.
	 */
	EditText phone_edit;
	/**
	 * Amount field shared by both tabs; it is compared against the parsed moneyall text and sent
	 * as "money".
	 */
	EditText money;
	String data;
	/**
	 * Read from the launch extras and passed to Plug_Tool.getAccountType to choose which balance
	 * endpoint and which balance key to use.
	 */
	int zkwl_type;
	/**
	 * Latest account detail from a balance response; each response replaces it, and it may become
	 * null when the response has no "data" object.
	 */
	JSONObject dataObject=new JSONObject();
	View_Head_Select_Button view_head_selectButton;
	/**
	 * Containers for the bank-card form and the user-transfer form; the tab callback shows exactly
	 * one of them.
	 */
	LinearLayout bank,user;
	EditText bank_user,bank_card;
	Button bankRecordBtn;
	/**
	 * Result object of the bank-card check; its "bank" field becomes bankName in the withdrawal
	 * request. It is set just before submitBankCard runs, so the bank path of submitRoll always
	 * follows a successful check.
	 */
	JSONObject bankObj;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_activity_wallet_roll);
		base_right_message_img=findViewById(R.id.base_right_message_img);
		base_right_message_img.setVisibility(View.GONE);

		user=findViewById(R.id.user);
		bank=findViewById(R.id.bank);
		bank_user=findViewById(R.id.bank_user);
		bank_card=findViewById(R.id.bank_card);


		view_head_selectButton=findViewById(R.id.view_head_selectButton);
		// Tab labels are matched by their exact text in the callback below, so a label changed
		// here must also be changed in the comparisons.
		view_head_selectButton.AddTextViews(new JSONArray()
		{
			{
				put("转给用户");
				put("转到银行卡");
			}
		}, new View_Head_Select_Button.OnBack()
		{
			@Override
			public void back(String message)
			{

					// User tab: index 1, hides the bank form, the bank_view block and the fee
					// line.
					if (message.equals("转给用户")){
						select_index=1;
						user.setVisibility(View.VISIBLE);
						bank.setVisibility(View.GONE);
						findViewById(R.id.bank_view).setVisibility(View.GONE);
						findViewById(R.id.waybill_fee).setVisibility(View.GONE);
					}

					// Bank tab: index 2. It hides the looked-up user card without clearing it
					// (false), so its values survive a switch back, and it shows the fee line.
					if (message.equals("转到银行卡")){
						select_index=2;
						user.setVisibility(View.GONE);
						bank.setVisibility(View.VISIBLE);
						findUserByPhoneHideClear(false);
						findViewById(R.id.waybill_fee).setVisibility(View.VISIBLE);
					}

			}
		});

		// Opens the saved card records so the holder and number can be filled in from an earlier
		// transfer.
		bankRecordBtn = findViewById(R.id.bank_record);
		bankRecordBtn.setOnClickListener(this);

		bank=findViewById(R.id.bank);

		user=findViewById(R.id.user);

		base_right_message=findViewById(R.id.base_right_message);
		base_right_message_img=(TextView) findViewById(R.id.base_right_message_img);
		base_right_message_img.setVisibility(View.GONE);
		
		base_left=findViewById(R.id.base_left);
		base_left.setOnClickListener(this);

		phone_edit=findViewById(R.id.phone_edit);

		submit=findViewById(R.id.submit);
		submit.setOnClickListener(this);

		// Only onTextChanged acts: at exactly 11 characters the number is looked up; at any other
		// length the user card is hidden and cleared. For example, typing a 12th digit clears the
		// result found at 11.
		phone_edit.addTextChangedListener(new TextWatcher()
		{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (s.length()==11){
						findUserByPhone(s.toString());
					} else{
						findUserByPhoneHideClear(true);
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

		money=findViewById(R.id.money);


		Bundle param=this.getIntent().getExtras();
		// Bundle.getInt yields 0 when the "zkwl_type" extra is absent.
		zkwl_type=param.getInt("zkwl_type");

		 
		if (param!=null){
			data=param.getString("data");
			if (data!=null){
				if (!data.equals("")){

				}
			}
		}

		// The balance endpoint follows the account type. If the type matches neither constant, no
		// balance request is made and moneyall keeps its layout text, which the submit checks then
		// try to parse.
		if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.CONSIGNORTYPE)){
			Url_v1_consignor_consignorInfo_detail();
		}

		if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.DRIVERTYPE)){
			URL_v1_driver_userDriver_getInformation();
		}

		// Loads the withdrawal fee shown on the bank tab.
		getSysParamAll();
		
	}


	/**
	 * Current tab: 1 for transfer to a user, 2 for transfer to a bank card. It starts at 1 until
	 * the selector reports a tab, and onClick and submitRoll both branch on it.
	 */
	int select_index=1;
	
	@Override
	public void onClick(View view)
	{

		int id=view.getId();
		if (id==R.id.base_left) {
			finish();
		}else if(id==R.id.bank_record){

			// Starts the record list for a result; on RESULT_OK the returned "cardHolder" and
			// "cardNum" extras fill the bank form. Other result codes leave the fields as they
			// were.
			ActivityLauncher.init(Plug_Activity_Wallet_Roll.this)
					.startActivityForResult(Plug_Activity_Wallet_Roll_Record.class, new ActivityLauncher.Callback() {
						@Override
						public void onActivityResult(int resultCode, Intent data) {
							if (resultCode == Activity.RESULT_OK) {
								String cardHolder = data.getStringExtra("cardHolder");
								String cardNum = data.getStringExtra("cardNum");
								bank_user.setText(cardHolder);
								bank_card.setText(cardNum);
							}
						}
					});
		}else if (view.getId()==R.id.submit){
			if (select_index==1){
				// When either field is empty, a toast is shown for each empty field and nothing is
				// sent.
				if (phone_edit.getText().toString().equals("")||money.getText().toString().equals("")){

					if (phone_edit.getText().toString().equals("")){
						Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
					}

					if (money.getText().toString().equals("")){
						Toast.makeText(context, "请输入金额", Toast.LENGTH_SHORT).show();
					}
				}else{
                    // The balance is taken from the displayed moneyall text with the 元 suffix
                    // removed; for example "120.5元" gives 120.5. If either value fails Float
                    // parsing, a toast is shown and the submit stops.
                    String money_total=((TextView)findViewById(R.id.moneyall)).getText().toString();
                    String money_need_store=money.getText().toString();
                    money_total=money_total.replace("元", "");
                    float money_total_f;
                    float f;
                    try {
                        money_total_f=Float.valueOf(money_total);
                        f=Float.valueOf(money_need_store);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only an amount strictly above the balance blocks the transfer: 120.5 against
                    // a balance of 120.5 goes on to the password step, while 121 opens the
                    // recharge prompt.
                    if (f>money_total_f){
                        final Dialog_Tool dialog_tool=Dialog_Tool.getInstance(context);
                        dialog_tool.showDialog("余额不足", "您的余额不足是否现在充值", new JSONArray()
                                                      {
                                                          {put("取消");put("确定");}
                                                      }, new Dialog_Tool.OnBackButton()
                                                  {

                                                      @Override
                                                      public void Onback(String id, JSONArray jarr)
                                                      {
                                                          // Dialog_Tool reports the pressed button as its
                                                          // index in the label array: "0" dismisses, "1" opens
                                                          // the recharge screen.
                                                          if (id.equals("0")){
                                                              dialog_tool.dismiss();
                                                          }
                                                          if (id.equals("1")){
                                                              startActivity(new Intent(context, Plug_Activity_Wallet_Recharge.class));
                                                          }
                                                      }

                                                  });
                    }
                    else{
                        // An empty stored payPassword means none is set. Instead of the password
                        // sheet, the user is offered the pay-password screen with isAdd set to
                        // "1".
                        if(JKSPUtils.getString("payPassword").equals("")){
                            new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText("示例平台")
                                    .setContentText("未设置支付密码，请设置")
                                    .setConfirmText("  确定  ")
                                    .setCancelText("  取消  ")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog)
                                        {
                                            sDialog.cancel();
                                        }

                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                    {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog)
                                        {
                                            sweetAlertDialog.cancel();
                                            Intent i = new Intent();
                                            i.setClass(context, Plug_Activity_Setting_Play_Pass_Update.class);
                                            Bundle b = new Bundle();
                                            b.putString("isAdd","1");
                                            i.putExtras(b);
                                            startActivity(i);
                                        }
                                    }).show();
                        }else{
					        // The sheet shows the amount; once a password is entered it is sent
					        // for server-side verification and the sheet closes without waiting
					        // for the reply.
					        final Dialog_Sheet_PassSecurity dialogSheetPassSecurity=new Dialog_Sheet_PassSecurity(context);
                            dialogSheetPassSecurity.setMessage(money.getText().toString());
                            dialogSheetPassSecurity.setOnDialogBack(new Dialog_Sheet_PassSecurity.OnDialog_SheetBack() {
                                @Override
                                public void back(String payPwd, View v) {
                                    URL_driver_finace_verifyPayPwd(payPwd);
                                    dialogSheetPassSecurity.dismiss();
                                }
                            });
                            dialogSheetPassSecurity.show();
                        }
                    }
					
				}
			}
			
			if (select_index==2){
				// Spaces are removed from the card number before the lookup; submitBankCard runs
				// only from the lookup's success branch.
				String card=bank_card.getText().toString().replaceAll(" ", "");
				URL_detectionBankCard_bankCard(card);
			}
			
		}
		
	}

	private void submitBankCard(){
		// Checks holder, then card number, then amount, and stops at the first empty one with a
		// single toast. It then applies the same balance comparison and password sheet as the user
		// tab.
		String userName=bank_user.getText().toString();
		String cardS=bank_card.getText().toString();

		if (userName.equals("")){
			Util_Toast.show("请输入持卡人");

		}else if (cardS.equals("")){
			Util_Toast.show("请输入卡号");
		}else if (money.getText().toString().equals("")){
			Util_Toast.show("请输入转账金额");
		}

		else{
			String money_total=((TextView)findViewById(R.id.moneyall)).getText().toString();
			String money_need_store=money.getText().toString();
			money_total=money_total.replace("元", "");
			float money_total_f;
			float f;
			try {
				money_total_f=Float.valueOf(money_total);
				f=Float.valueOf(money_need_store);
			} catch (NumberFormatException e) {
				Toast.makeText(context, "请输入正确的金额", Toast.LENGTH_SHORT).show();
				return;
			}
			if (f>money_total_f){
				final Dialog_Tool dialog_tool=Dialog_Tool.getInstance(context);
				dialog_tool.showDialog("余额不足", "您的月不足是否现在充值", new JSONArray()
									  {
										  {put("取消");put("确定");}
									  }, new Dialog_Tool.OnBackButton()
								  {

									  @Override
									  public void Onback(String id, JSONArray jarr)
									  {
										  if (id.equals("0")){
											  dialog_tool.dismiss();
										  }
										  if (id.equals("1")){
											  startActivity(new Intent(context, Plug_Activity_Wallet_Recharge.class));
										  }
									  }

								  });
			}
			else{
				Dialog_Sheet_PassSecurity dialogSheetPassSecurity=new Dialog_Sheet_PassSecurity(context);
				dialogSheetPassSecurity.setMessage(money.getText().toString());
				dialogSheetPassSecurity.setOnDialogBack(new Dialog_Sheet_PassSecurity.OnDialog_SheetBack() {
					@Override
					public void back(String payPwd, View v) {
						URL_driver_finace_verifyPayPwd(payPwd);
						dialogSheetPassSecurity.dismiss();
					}
				});
				dialogSheetPassSecurity.show();
			}
		}

	}

//验证支付密码
	private void URL_driver_finace_verifyPayPwd(String payPwd)
	{

		// Sends the entered password to the verify endpoint. On the UI thread, code 0 with data 0
		// proceeds to submitRoll; code 0 with any other data shows a wrong-password toast; any
		// other code shows the server's msg. A body that is not valid JSON is dropped with no
		// feedback.
		JSONObject json=new JSONObject();
		try
		{
			json.put("payPwd", payPwd);
		}
		catch (JSONException e)
		{}

		getHttp(BaseManage.URL_v1_driver_finace_verifyPayPwd, json, new Callback(){

				@Override
				public void onFailure(Call call, IOException e)
				{
					Util_Toast.show("网络异常，请重试");
					
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					String body=response.body().string();
					try
					{
						final JSONObject jsonObject=new JSONObject(body);
						final int code=jsonObject.optInt("code");
						// Plug_Tool.forLogin receives every response code before the branches
						// below are applied.
						Plug_Tool.forLogin(context, code);



						runOnUiThread(new Runnable(){

								@Override
								public void run()
								{
									// optInt yields 0 when "data" is missing, so a code-0 reply
									// without data is treated the same as an accepted password.
									int rs = jsonObject.optInt("data");
									if (code==0){
										if(rs==0)
											submitRoll();
										else{
											String msg=jsonObject.optString("msg");
											Util_Toast.show("密码错误");
										}

									}else{
										String msg=jsonObject.optString("msg");
										Util_Toast.show(msg);
									}
								}
							});
					}
					catch (JSONException e)
					{}

				}
			});
	}

    private void submitRoll(){
        // The request is built from select_index: 1 posts to mobileTransfer with toUserPhone; 2
        // posts to withDraw with the stored UserAccount, bankName from bankObj, holder and card
        // number. Both add money. For any other index the url stays empty.
        JSONObject json=new JSONObject();
        String url="";
        try
        {
			if (select_index==1){
				url=BaseManage.URL_v1_driver_finace_mobileTransfer;
				json.put("toUserPhone", phone_edit.getText());
			}
			
			if (select_index==2){
				url=BaseManage.URL_v1_driver_finace_withDraw;
				String userName=bank_user.getText().toString();
				String cardS=bank_card.getText().toString();
				json.put("createUser ", Util_Shared_Manage.getString(ApplicationBase.get(), "UserAccount"));
				json.put("bankName", Plug_Tool.optString(bankObj, "bank"));
				json.put("cardHolder", userName);
				json.put("cardNo", cardS);
			}

			json.put("money", money.getText());
			
        }
        catch (JSONException e)
        {}
        postHttp(url, json, new Callback(){

				@Override
				public void onFailure(Call call, IOException e)
				{
					// The wording asks the user to check the result later because a failed call
					// does not show whether the server already applied the transfer.
					Util_Toast.show("网络异常，请稍后查看转账结果");

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					String str=response.body().string();
					try
					{
						final JSONObject json=new JSONObject(str);
						runOnUiThread(new Runnable(){

								@Override
								public void run()
								{
									int code=json.optInt("code");
									Plug_Tool.forLogin(context, code);
									// On success the balance is requested again for the account
									// type, then a toast is shown and the screen closes. Any other
									// code shows the server's msg.
									if (code==0){
										if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.CONSIGNORTYPE)){
											Url_v1_consignor_consignorInfo_detail();
										}

										if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.DRIVERTYPE)){
											URL_v1_driver_userDriver_getInformation();
										}
										
										Toast.makeText(context, "转账成功", Toast.LENGTH_SHORT).show();
										finish();
									}else{
										String msg=json.optString("msg");
										Util_Toast.show(msg);
									}
								}
							});
					}
					catch (JSONException e)
					{
						// An unparseable reply gets the same check-later message, because the
						// transfer's outcome is unknown.
						Util_Toast.show("网络异常，请稍后查看转账结果");
					}

				}
			});
    }
	
	private void URL_v1_driver_userDriver_getInformation(){
		// Fetches driver information. Code 0 writes data.available_balance into moneyall with a 元
		// suffix, or "0元" when data is absent. Code 200 shows the server's msg, other codes only
		// pass through forLogin, and network failures are ignored.
		JSONObject json=new JSONObject();
		getHttp(BaseManage.URL_v1_driver_userDriver_getInformation, json, new Callback(){

				@Override
				public void onFailure(Call call, IOException e)
				{

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					String body=response.body().string();
					try
					{
						final JSONObject json=new JSONObject(body);
						final int code=json.optInt("code");
						Plug_Tool.forLogin(context, code);
						if (code==0){
							runOnUiThread(new Runnable(){
									@Override
									public void run()
									{
										dataObject=json.optJSONObject("data");
										if (dataObject==null){
											((TextView)findViewById(R.id.moneyall)).setText("0元");
										}else{
											Plug_Tool.setTextInsert(findViewById(R.id.moneyall), dataObject, "available_balance", "", "元");
										}
									}
								});
						}else if(code==200){
							String msg=json.optString("msg");
							Util_Toast.show(msg);
						}
					}
					catch (JSONException e)
					{}
				}
			});
	}
	
	private void Url_v1_consignor_consignorInfo_detail(){
		// Fetches consignor details and fills moneyall like the driver request. The balance key
		// depends on the account type: availableBalance for consignors and available_balance for
		// drivers.
		JSONObject json=new JSONObject();
		getHttp(BaseManage.Url_v1_consignor_consignorInfo_detail, json, new okhttp3.Callback(){

				@Override
				public void onFailure(Call call, IOException e)
				{

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					String body=response.body().string();
					try
					{
						final JSONObject json=new JSONObject(body);
						final int code=json.optInt("code");
						Plug_Tool.forLogin(context, code);
						if (code==0){
							runOnUiThread(new Runnable(){
									@Override
									public void run()
									{
										dataObject=json.optJSONObject("data");
										if (dataObject==null){
											((TextView)findViewById(R.id.moneyall)).setText("0元");
										}else{
											if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.CONSIGNORTYPE)){
												Plug_Tool.setTextInsert(findViewById(R.id.moneyall), dataObject, "availableBalance", "", "元");
											}
											if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.DRIVERTYPE)){
												Plug_Tool.setTextInsert(findViewById(R.id.moneyall), dataObject, "available_balance", "", "元");
											}
										}
									}
								});
						}else if(code==200){
							String msg=json.optString("msg");
							Util_Toast.show(msg);
						}
					}
					catch (JSONException e)
					{}
				}
			});
	}
	
	//根据手机号查询用户
	private void findUserByPhone(String account){
		// Looks up the account behind an 11-digit number. On code 0 it fills the user_info card;
		// on any other code it shows the server's msg.
		JSONObject json = new JSONObject();
		try
		{
			json.put("account", account);
		}
		catch (JSONException e)
		{}
		getHttp(BaseManage.URL_v1_user_findUserByPhone, json, new Callback(){

				@Override
				public void onFailure(Call call, IOException e)
				{
					
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					String str=response.body().string();
					try
					{
						final JSONObject json = new JSONObject(str);
						int code=json.optInt("code");
						Plug_Tool.forLogin(context, code);
						if (code==0){
							runOnUiThread(new Runnable(){

									@Override
									public void run()
									{
										JSONObject object=json.optJSONObject("data");

										View out=findViewById(R.id.user_info);
										out.setVisibility(View.VISIBLE);

										View nameView=findViewById(R.id.name);
										Plug_Tool.setText(nameView, object, "name");

										View accountView=findViewById(R.id.account);
										Plug_Tool.setText(accountView, object, "account");

										// The numeric type becomes a label stored back into the
										// same object as type_v, so Plug_Tool.setText can read it
										// like the other fields: 1 consignor, 2 driver, 3 company
										// staff, 4 salesman, anything else empty.
										int type=object.optInt("type");
										try
										{

											switch(type){
												case 1:
													object.put("type_v", "货主");
													break;
												case 2:
													object.put("type_v", "司机");
													break;
												case 3:
													object.put("type_v", "公司员工");
													break;
												case 4:
													object.put("type_v", "业务员");
													break;

												default:
													object.put("type_v", "");
													break;
											}

										}
										catch (JSONException e)
										{}

										View typeView=findViewById(R.id.type);
										Plug_Tool.setText(typeView, object, "type_v");



										// Only isAudit 2 gets the verified label; for any other
										// value isAudit_v is not added to the object.
										int isAudit=object.optInt("isAudit");
										if (isAudit==2){
											try
											{
												object.put("isAudit_v", "已认证");
											}
											catch (JSONException e)
											{}
										}
										View isAuditView=findViewById(R.id.isAudit);
										Plug_Tool.setText(isAuditView, object, "isAudit_v");

										View headIconView=findViewById(R.id.headIcon);
										Plug_Tool.setImageBrowse(context, headIconView, object, "headIcon");
									}
								});
						}else{
							String msg=json.optString("msg");
							Util_Toast.show(msg);
						}
					}
					catch (JSONException e)
					{}


				}
			});
	}

	private void findUserByPhoneHideClear(boolean b){

		// With true the card is hidden and each field is reset by passing a null object to the
		// Plug_Tool setters. With false the card is only hidden and keeps its values, as when the
		// bank tab is selected.
		View out=findViewById(R.id.user_info);
		if (b){
			out.setVisibility(View.GONE);

			View nameView=findViewById(R.id.name);
			Plug_Tool.setText(nameView, null, "name");

			View accountView=findViewById(R.id.account);
			Plug_Tool.setText(accountView, null, "account");

			View typeView=findViewById(R.id.type);
			Plug_Tool.setText(typeView, null, "type_v");

			View isAuditView=findViewById(R.id.isAudit);
			Plug_Tool.setText(isAuditView, null, "isAudit_v");

			View headIconView=findViewById(R.id.headIcon);
			Plug_Tool.setImageBrowse(context, headIconView, null, "headIcon");

		}else{
			out.setVisibility(View.GONE);
		}

	}

		private void getSysParamAll(){
		// Reads withdraw_fee from the system parameters through Plug_Tool.optDouble, which returns
		// a string. When that string is exactly "0", the fee line keeps its layout text; otherwise
		// it reads, for example, "手续费:2元" for a fee of 2. Network failures and unparseable bodies
		// leave the line unchanged.
		JSONObject json= new JSONObject();
		getHttp(BaseManage.URL_v1_sysParam_all, json, new Callback()
		{

			@Override
			public void onFailure(Call call, IOException e)
			{

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				String str=response.body().string();
				try
				{
					final JSONObject json = new JSONObject(str);
					runOnUiThread(new Runnable(){

							@Override
							public void run()
							{
								String fee = Plug_Tool.optDouble(json,"withdraw_fee");
								TextView waybill_fee=findViewById(R.id.waybill_fee);
								if (!fee.equals("0")){
									waybill_fee.setText("手续费:"+fee+"元");
								}
							}
						});
				}
				catch (JSONException e)
				{

				}
			}
		});

	}
	private void URL_detectionBankCard_bankCard(String bankcard){
		// Sends the card number and BaseManage.Bank_key through AppUtil.getBank to check the card
		// before any transfer step.
		JSONObject json = new JSONObject();
		try
		{
			json.put("bankcard", bankcard);
			json.put("key", BaseManage.Bank_key);
		}
		catch (JSONException e)
		{}
		AppUtil.getBank(BaseManage.URL_detectionBankCard_bankCard, json,new Callback(){

				@Override
				public void onFailure(Call call, IOException e)
				{

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					String body=response.body().string();
					
					try
					{
						final JSONObject json = new JSONObject(body);
						int error_code=json.optInt("error_code");

						// Both conditions are required: error_code 0 and a "result" object.
						// Because optInt treats a missing error_code as 0, the presence of result
						// decides in that case.
						if (error_code==0 && json.optJSONObject("result") != null){
							
							runOnUiThread(new Runnable(){

									@Override
									public void run()
									{
										// bankObj is stored before submitBankCard so that the
										// later withdrawal request can read the bank name from it.
										bankObj=json.optJSONObject("result");

										submitBankCard();
									}
								});
							
							
						}else{
							runOnUiThread(new Runnable(){

									@Override
									public void run()
									{

										// A rejected card clears the card field and shows the
										// service's "reason" text.
										bank_card.setText("");

										Toast.makeText(context, json.optString("reason"), Toast.LENGTH_SHORT).show();
									}
								});
						}
					}
					catch (JSONException e)
					{
						// The exception is copied into a final local so the Runnable can read it.
						// The card field is cleared and the parser's message is shown.
						final JSONException temp=e;
						runOnUiThread(new Runnable(){

								@Override
								public void run()
								{

									bank_card.setText("");

									Toast.makeText(context, temp.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});

					}
				}
			});
	}
}
