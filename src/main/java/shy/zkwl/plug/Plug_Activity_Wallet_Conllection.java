/*
 * Android screen where the signed-in driver views, binds or removes one proxy receiving account
 * (代收账号), chosen by phone number. Start-up fetches the current receiver and picks the layout:
 * delete mode with the user card, or input mode with the phone field and submit. Typing exactly 11
 * digits looks up that user, stores the reply in dataObjet and fills the card. Submit and delete
 * each confirm through a two-button dialog before posting. Every HTTP reply arrives off the UI
 * thread, so callbacks parse there and switch to runOnUiThread before touching views.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Wallet_Conllection extends ActivityBase implements View.OnClickListener {


	/**
	 * Latest findUserByPhone reply, written from the network thread. It is set to null whenever
	 * the phone text changes to any length other than 11. Save goes ahead only when it is non-null
	 * with code 0.
	 */
	JSONObject dataObjet;
	EditText phone_edit;
	/**
	 * Only value 1 is handled when building the save parameters; any other value would post an
	 * empty params object.
	 */
	int select_index=1;//1手机号代收(默认)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_activity_wallet_conllection);
		// Hides both right-side header items and sets the title. base_left closes the screen
		// through onClick.
		base_right_message=(TextView)this.findViewById(R.id.base_right_message);		base_right_message.setVisibility(View.GONE);
		base_right_message_img=(TextView)this.findViewById(R.id.base_right_message_img);base_right_message_img.setVisibility(View.GONE);
		base_center_title=(TextView)this.findViewById(R.id.base_center_title);		base_center_title.setText("代收账户");
		base_left=(ViewGroup)this.findViewById(R.id.base_left);		base_left.setOnClickListener(this);

		phone_edit=(EditText)this.findViewById(R.id.phone_edit);
		this.findViewById(R.id.submit).setOnClickListener(this);
		this.findViewById(R.id.delete).setOnClickListener(this);
		phone_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only exactly 11 characters starts a lookup. For example, typing the 11th digit
				// fires one request, and a 12th digit clears dataObjet and hides the card again.
				// Lookup replies can arrive after later edits and refill dataObjet.
				if(s.length()==11){
				    //获取用户信息
                    findUserByPhone(s.toString());

                }else{
					//清除用户信息
					dataObjet = null;
					findUserByPhoneHideClear(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		//初始化组件
        URL_v1_driver_substitutedMoneyReceiver_receiver();
	}

	@Override
	public void onClick(View v) {
		// The ids are tested in separate if blocks rather than else-if, so each click is matched
		// against all three.
		if(v.getId()==R.id.base_left){
			this.finish();
		}

		if(v.getId()==R.id.submit){//添加收款账号
			// Only an empty field is rejected here; whether the number belongs to a real user is
			// checked later in the save method, through dataObjet.
			if (phone_edit.getText().toString().equals("")) {
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			}else{
				Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
				// Labels in button order. The handler below treats "0" as cancel and "1" as
				// confirm.
				dialog_tool.showDialog("提示", "是否确定绑定当前账号为代收账号?", new JSONArray(){{
					put("取消");
					put("确定");
				}}	, new Dialog_Tool.OnBackButton() {@Override
				public void Onback(String back_value,JSONArray mdata0) {
					if(back_value.equals("0")){
						//取消
						dialog_tool.dismiss();
					}
					if(back_value.equals("1")){
						//确定
					    URL_v1_driver_substitutedMoneyReceiver_sava();
					}
				}	});
			}
		}

		// Same confirmation pattern as submit, but confirm calls the delete request.
		if(v.getId()==R.id.delete){//删除收款账号
			Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
			dialog_tool.showDialog("提示", "是否确定删除当前代收账号?", new JSONArray(){{
				put("取消");
				put("确定");
			}}	, new Dialog_Tool.OnBackButton() {@Override
			public void Onback(String back_value,JSONArray mdata0) {
				if(back_value.equals("0")){
					//取消
					dialog_tool.dismiss();
				}
				if(back_value.equals("1")){
					//确定
                    URL_v1_driver_substitutedMoneyReceiver_delete();
				}
			}	});
		}

	}

	/**
	 * Posts the binding: the stored UserName as createUser, the stored Token as driverId, and the
	 * looked-up user's id as userId.
	 */
	private void URL_v1_driver_substitutedMoneyReceiver_sava() {//给司机添加收款账号
        // code 0 in the stored lookup reply means the phone number matched a user. A failed or
        // stale lookup falls through to the toast.
        if(dataObjet!=null&&dataObjet.optInt("code")==0){//手机号存在
            String token = Util_Shared_Manage.getString(ApplicationBase.get(), "Token");
            String userName = Util_Shared_Manage.getString(ApplicationBase.get(), "UserName");
            JSONObject params=new JSONObject();
            try {

                if(select_index==1){//手机号
                    String user_id=dataObjet.optJSONObject("data").optString("id");
                    params.put("createUser", userName);
                    params.put("driverId", token);
                    params.put("userId", user_id);
                }
            } catch (JSONException e) {}


            // Network failures are ignored silently. On code 0 the receiver fetch is re-run so the
            // layout switches to the bound state.
            getHttp(BaseManage. URL_v1_driver_substitutedMoneyReceiver_sava, params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body string is read once here and parsed from the copy, because the
                    // response body can only be consumed once.
                    String json_msg=response.body().string();
                    JSONObject bodyObj;
                    try {
                        bodyObj = new JSONObject(json_msg);
                        int code=bodyObj.optInt("code");
                        // Every response code is passed to Plug_Tool.forLogin before the code is
                        // checked locally, in each callback of this class.
                        Plug_Tool.forLogin(Plug_Activity_Wallet_Conllection.this.context,code);

                        if(code==0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                                    URL_v1_driver_substitutedMoneyReceiver_receiver();//初始化组件
                                }
                            });
                        }
                    } catch (JSONException e) {}
                }
            });
        }else{
            Util_Toast.show("请输入正确的帐号");
        }
	}

    /**
     * Sends an empty JSON object, so the request names no account itself.
     */
    private void URL_v1_driver_substitutedMoneyReceiver_delete() {
        JSONObject params=new JSONObject();


        getHttp(BaseManage. URL_v1_driver_substitutedMoneyReceiver_delete, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json_msg=response.body().string();
                JSONObject bodyObj;
                try {
                    bodyObj = new JSONObject(json_msg);
                    int code=bodyObj.optInt("code");
                    Plug_Tool.forLogin(Plug_Activity_Wallet_Conllection.this.context,code);

                    if(code==0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();

                                // Returns the layout to input mode, the same view states as the
                                // no-receiver branch of the receiver fetch.
                                findViewById(R.id.submit).setVisibility(View.VISIBLE);
                                findViewById(R.id.phone_input).setVisibility(View.VISIBLE);
                                findViewById(R.id.delete).setVisibility(View.GONE);
                                findViewById(R.id.user_info).setVisibility(View.GONE);

								findUserByPhoneHideClear(true);
                            }
                        });
                    }
                } catch (JSONException e) {}
            }
        });
    }
	/**
	 * Loads the current receiver and chooses the layout. A reply with code 0 and msg "成功" is
	 * handled by comparing ids. Any other code gives input mode. Code 0 with a different msg
	 * leaves the views unchanged.
	 */
	private void URL_v1_driver_substitutedMoneyReceiver_receiver() {
		//获取当前收款账号数据
		JSONObject params=new JSONObject();
		final String token = Util_Shared_Manage.getString(ApplicationBase.get(), "Token");

		getHttp(BaseManage. URL_v1_driver_substitutedMoneyReceiver_receiver, params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String json_msg=response.body().string();
				JSONObject bodyObj;
				try {
					bodyObj = new JSONObject(json_msg);
                    // Declared final so the Runnable can capture it. bodyObj is captured the same
                    // way, as an effectively final local.
                    final int code=bodyObj.optInt("code");
					Plug_Tool.forLogin(Plug_Activity_Wallet_Conllection.this.context,code);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(code==0){//存在数据(有代收账号)
								// Requires the exact message text in addition to code 0.
								if(bodyObj.optString("msg").equals("成功")){
									String current_id=bodyObj.optJSONObject("data").optString("id");
									String current_user_phone=bodyObj.optJSONObject("data").optString("account");


                                    // Looks up the bound account's phone to fill the user card.
                                    // This also overwrites dataObjet with that user's data.
                                    findUserByPhone(current_user_phone);


									// Example: if the stored Token is "A" and data.id is "B",
									// delete mode is shown. If data.id equals "A", the screen acts
									// as if no receiver is bound and hides the card.
									if(!current_id.equals(token)){//当前代收账户id不是当前用户Token值
										findViewById(R.id.submit).setVisibility(View.GONE);
										findViewById(R.id.phone_input).setVisibility(View.GONE);
										findViewById(R.id.delete).setVisibility(View.VISIBLE);
									}else{
										findViewById(R.id.submit).setVisibility(View.VISIBLE);
										findViewById(R.id.phone_input).setVisibility(View.VISIBLE);
										findViewById(R.id.delete).setVisibility(View.GONE);
										findViewById(R.id.user_info).setVisibility(View.GONE);

										findUserByPhoneHideClear(true);
									}
								}
                            }else{
                                // Any non-zero code, including a failed fetch, shows the input
                                // state.
                                findViewById(R.id.submit).setVisibility(View.VISIBLE);
                                findViewById(R.id.phone_input).setVisibility(View.VISIBLE);
                                findViewById(R.id.delete).setVisibility(View.GONE);
                                findViewById(R.id.user_info).setVisibility(View.GONE);

								findUserByPhoneHideClear(true);
                            }
						}
					});
				} catch (JSONException e) {}
			}
		});
	}

	/**
	 * Posts the number as account. The reply is kept in dataObjet and shown on the card when its
	 * code is 0.
	 */
	private void findUserByPhone(String phone_num) {//获取手机号对应用户信息
		JSONObject params=new JSONObject();
		try {
			params.put("account", phone_num);
		} catch (JSONException e) {}
		getHttp(BaseManage. URL_v1_user_findUserByPhone, params, new Callback() {@Override
		public void onFailure(Call call, IOException e) {}
			@Override
			public void onResponse(Call call, Response res) throws IOException {
				String json_msg=res.body().string();
				try {
					// Assigned on the network thread before switching threads, even when code is
					// non-zero. A failed lookup therefore still makes save reject the number.
					dataObjet=new JSONObject(json_msg);
					final int code=dataObjet.optInt("code");
					Plug_Tool.forLogin(Plug_Activity_Wallet_Conllection.this.context,code);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(code==0){
								JSONObject current_data = dataObjet.optJSONObject("data");

								findViewById(R.id.user_info).setVisibility(View.VISIBLE);
								Plug_Tool.setText(Plug_Activity_Wallet_Conllection.this.findViewById(R.id.name), current_data, "name");
								Plug_Tool.setText(Plug_Activity_Wallet_Conllection.this.findViewById(R.id.account), current_data, "account");
								// Only type 2 gets a type_v label. For other values the key is
								// absent when passed to setText.
								if(current_data.optInt("type")==2){
									try {
										current_data.put("type_v", "司机");
									} catch (JSONException e) {}
								}
								Plug_Tool.setText(Plug_Activity_Wallet_Conllection.this.findViewById(R.id.type), current_data, "type_v");
								// Likewise, only isAudit 2 adds isAudit_v.
								if(current_data.optInt("isAudit")==2){
									try {
										current_data.put("isAudit_v", "已认证");
									} catch (JSONException e) {}
								}
								Plug_Tool.setText(Plug_Activity_Wallet_Conllection.this.findViewById(R.id.isAudit), current_data, "isAudit_v");
								Plug_Tool.setImageBrowse(Plug_Activity_Wallet_Conllection.this.context,Plug_Activity_Wallet_Conllection.this.findViewById(R.id.headIcon), current_data, "headIcon");
							}else{
								// On a non-zero code, the server's msg is shown instead of the
								// card.
								Util_Toast.show(dataObjet.optString("msg"));
							}
						}
					});
				} catch (JSONException e) {
				}

			}});

	}

	/**
	 * With true, hides the card and clears each field by passing null data to the same Plug_Tool
	 * helpers used to fill them. With false, it only hides. Every caller in this class passes
	 * true.
	 */
	private void findUserByPhoneHideClear(boolean bool_hide_true) {
		//隐藏用户信息组件, 需要时清除其数据
		LinearLayout user_info_layout=(LinearLayout)this.findViewById(R.id.user_info);

		if (bool_hide_true) {//隐藏并清除内容数据
			user_info_layout.setVisibility(View.GONE);
			Plug_Tool.setText(this.findViewById(R.id.name), null, "name");
			Plug_Tool.setText(this.findViewById(R.id.account), null, "account");
			Plug_Tool.setText(this.findViewById(R.id.type), null, "type_v");
			Plug_Tool.setText(this.findViewById(R.id.isAudit), null, "isAudit_v");
			Plug_Tool.setImageBrowse(this.context,this.findViewById(R.id.headIcon), null, "headIcon");
		}else {//只隐藏
			user_info_layout.setVisibility(View.GONE);

		}
	}


}
