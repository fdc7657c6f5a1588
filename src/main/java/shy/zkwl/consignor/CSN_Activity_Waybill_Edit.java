/*
 * Edits an existing waybill. The form is filled from the waybill JSON passed in the intent, the
 * user changes text fields and picks an invoice title and a balance card from bottom-sheet lists,
 * and submitData posts the changes. The two pick lists load in the background, the company list
 * through Plug_Datas and the card list from the server by the waybill's companyId, and both are
 * stored in fields on the UI thread. Each picker field keeps its chosen id in its view tag, apart
 * from its text. A successful save returns RESULT_OK and closes the screen.
 */
package shy.zkwl.consignor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Datas;
import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_Waybill_Edit extends ActivityBase {
	/**
	 * Taken from the extras and sent back as the edited waybill's "id".
	 */
	String waybillId;
	private EditText freightField, contractPriceField, innerNumField, banllanceField, invoiceCopyField, weightField, volumeField, containerField, specField, goodsNameField;
	private TextView submitBtn;
	private ImageButton banllanceClear, invoiceCopyClear;
	/**
	 * Created on the first picker opening and reused after that; only its content view is replaced
	 * each time.
	 */
	Dialog dialog_button;
	/**
	 * Parsed from the "data" extra; initData reads the waybill fields from its "waybill" object.
	 */
	JSONObject dataObject;
	/**
	 * Both stay null until their loads finish, and a picker opened before then shows a toast and
	 * no dialog.
	 */
	JSONArray invoiceCopyarrayList, banllancearrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csn_activity_waybill_edit);
		base_center_title = (TextView) findViewById(R.id.base_center_title);
		base_center_title.setText("修改运单");
		findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
		findViewById(R.id.base_left).setOnClickListener(this);
		// initView must run first, because initData writes into the fields it looks up.
		initView();
		initData();
	}

	private void initData() {
		final Bundle bundle = this.getIntent().getExtras();
		waybillId = bundle.getString("waybillId");

		if (bundle != null) {
			String dataString = bundle.getString("data");
			if (dataString != null && !dataString.equals("")) {
				try {
					dataObject = new JSONObject(dataString);
				} catch (JSONException e) {

				}
			}
		}

		final JSONObject waybillObject = dataObject.optJSONObject("waybill");
		// Starts the company-list load; the invoice picker has nothing to show until it finishes.
		getData();
		// The card list is requested only when the waybill has a companyId; otherwise the card
		// picker always reports that there is no data.
		if (!AppUtil.isEmpty(waybillObject.optString("companyId"))) {
			loadBanllanceData(waybillObject.optString("companyId"));
		}
		innerNumField.setText(waybillObject.optString("innerNum"));
		goodsNameField.setText(waybillObject.optString("goodsName"));
		freightField.setText(waybillObject.optString("freight"));
		contractPriceField.setText(waybillObject.optString("contractPrice"));
		weightField.setText(waybillObject.optString("weight"));

		volumeField.setText(waybillObject.optString("volume"));
		containerField.setText(waybillObject.optString("container"));
		specField.setText(waybillObject.optString("spec"));

		invoiceCopyField.setText(waybillObject.optString("invoiceCopyTitle"));
		// The tag keeps the invoice id beside the shown title.
		invoiceCopyField.setTag(waybillObject.optString("invoiceCopyId"));

		// The tag defaults to "", so submitData can read getTag().toString() even when no card is
		// set.
		banllanceField.setTag("");
		if (!AppUtil.isEmpty(waybillObject.optString("balanceCardHolder"))) {
			// Shows "holder/number" and keeps the card id in the tag, the same format the picker
			// writes.
			banllanceField.setText(waybillObject.optString("balanceCardHolder") + "/" + waybillObject.optString("balanceCardNum"));
			banllanceField.setTag(waybillObject.optString("ballanceCardId"));
		}
	}

	private void initView() {
		innerNumField = (EditText) findViewById(R.id.innerNumField);
		goodsNameField = (EditText) findViewById(R.id.goodsNameField);
		freightField = (EditText) findViewById(R.id.freightField);
		contractPriceField = (EditText) findViewById(R.id.contractPriceField);
		weightField = (EditText) findViewById(R.id.weightField);
		volumeField = (EditText) findViewById(R.id.volumeField);
		containerField = (EditText) findViewById(R.id.containerField);
		specField = (EditText) findViewById(R.id.specField);
		invoiceCopyField = (EditText) findViewById(R.id.invoiceCopyField);
		banllanceField = (EditText) findViewById(R.id.banllanceField);
		submitBtn = (TextView) findViewById(R.id.submit);
		invoiceCopyClear = (ImageButton) findViewById(R.id.invoiceCopyClear);
		banllanceClear = (ImageButton) findViewById(R.id.banllanceClear);

		invoiceCopyField.setOnClickListener(this);
		banllanceField.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		invoiceCopyClear.setOnClickListener(this);
		banllanceClear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.invoiceCopyField) {
			if (invoiceCopyarrayList == null || invoiceCopyarrayList.length() == 0) {
				Util_Toast.show("无托运方信息");
				return;
			}
			alertButtons(R.id.invoiceCopyField, invoiceCopyarrayList);
			dialog_button.show();
		} else if (id == R.id.banllanceField) {
			if (banllancearrayList == null || banllancearrayList.length() == 0) {
				Util_Toast.show("无经纪人信息");
				return;
			}
			alertButtons(R.id.banllanceField, banllancearrayList);
			dialog_button.show();
		} else if (id == R.id.invoiceCopyClear) {
			// Only the text is cleared and the tag keeps the old id; submitData sends this text as
			// invoiceTitle.
			invoiceCopyField.setText("");
		} else if (id == R.id.banllanceClear) {
			// The tag is cleared as well, so submitData then sends an empty ballanceCardId.
			banllanceField.setText("");
			banllanceField.setTag("");
		} else if (id == R.id.submit) {
			submitData();
		}
	}

	/**
	 * 弹出底部Button
	 */
	private void alertButtons(final int id, JSONArray array) {
		// The whole sheet is rebuilt from the given array on each opening, so it always shows the
		// current list.
		ViewGroup bottomDialog = (ViewGroup) getLayoutInflater().inflate(shy.zkwl.plug.R.layout.mkg_dialog_bottom_button, null);
		LinearLayout container = (LinearLayout) bottomDialog.findViewById(shy.zkwl.plug.R.id.container);
		for (int i = 0; i < array.length(); i++) {
			View buttonItem = getLayoutInflater().inflate(shy.zkwl.plug.R.layout.mkg_dialog_bottom_button_item, null);
			buttonItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView text = (TextView) buttonItem.findViewById(shy.zkwl.plug.R.id.text);
			JSONObject jsonObject = null;
			try {
				jsonObject = array.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Each button captures its own title and id in final locals, and picking it copies
			// them into the field and its tag.
			if (id == R.id.invoiceCopyField) {
				final String invoiceTitleTemp = jsonObject.optString("title");
				final String invoiceIdTemp = jsonObject.optString("id");
				text.setText(invoiceTitleTemp);
				container.addView(buttonItem);
				buttonItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						invoiceCopyField.setText(invoiceTitleTemp);
						invoiceCopyField.setTag(invoiceIdTemp);
						dialog_button.dismiss();
					}
				});
			} else if (id == R.id.banllanceField) {
				// Card buttons show "cardHolder/cardNum" and store the card "id" in the tag.
				final String cardHolderTemp = jsonObject.optString("cardHolder");
				final String cardNumTemp = jsonObject.optString("cardNum");
				final String banllanceIdTemp = jsonObject.optString("id");
				text.setText(cardHolderTemp + "/" + cardNumTemp);
				container.addView(buttonItem);
				buttonItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						banllanceField.setText(cardHolderTemp + "/" + cardNumTemp);
						banllanceField.setTag(banllanceIdTemp);
						dialog_button.dismiss();
					}
				});
			}
		}

		// The window is styled only on first creation: full screen, no padding, with a dimmed
		// background.
		if (dialog_button == null) {
			dialog_button = new Dialog(context);
			dialog_button.setCanceledOnTouchOutside(false);
			dialog_button.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			Window dialogWindow = dialog_button.getWindow();
			dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(context.getResources().getDrawable(shy.zkwl.plug.R.color.black_a_45));
		}
		dialog_button.setContentView(bottomDialog);
		// The sheet root fills the window, so a tap outside the buttons dismisses the dialog, even
		// with outside-touch cancel turned off.
		bottomDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_button.dismiss();
			}
		});
	}

	/**
	 * 数据联动
	 */
	private void getData() {
		Plug_Datas.getCompanyListData(new Plug_Datas.OnBack() {
			@Override
			public void back(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The list is replaced on the UI thread; if the data does not parse,
							// the previous value, at first null, stays.
							invoiceCopyarrayList = new JSONArray(data);
						} catch (JSONException e) {
						}
					}
				});
			}

		});
	}

	/**
	 * 加载BAlanceId
	 */
	private void loadBanllanceData(String companyId) {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("companyId", companyId);
		} catch (JSONException e) {
			Util_Toast.show("信息异常");
		}
		// A network failure is ignored, and the card list stays as it was.
		getHttp(BaseManage.URL_v1_consignor_balance_list, mJsonObject, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				try {
					final JSONObject jsonObject = new JSONObject(result);
					final int code = jsonObject.optInt("code");
					Plug_Tool.forLogin(context, code);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only code 0 stores the list; optJSONArray gives null if "data" is
							// missing or is not an array.
							if (code == 0) {
								banllancearrayList = jsonObject.optJSONArray("data");
							}
						}
					});

				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * 提交修改
	 */
	private void submitData() {
		JSONObject mJsonObject = new JSONObject();
		try {
			// companyId comes from the stored login data, not from the waybill. If that data does
			// not parse, a toast is shown and the request is still posted with the fields put so
			// far.
			JSONObject UserJsonObject = new JSONObject(Util_Shared_Manage.getString(context, "UserData"));
			String companyId = Plug_Tool.optString(UserJsonObject, "companyId");
			mJsonObject.put("companyId", AppUtil.isEmpty(companyId) ? "" : companyId);
			mJsonObject.put("operatorName", Util_Shared_Manage.getString(context, "UserAccount"));
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("goodsName", goodsNameField.getText().toString());
			jsonObject.put("innerNum", innerNumField.getText().toString());
			jsonObject.put("freight", freightField.getText().toString());
			jsonObject.put("contractPrice", contractPriceField.getText().toString());
			jsonObject.put("weight", weightField.getText().toString());
			jsonObject.put("volume", volumeField.getText().toString());
			jsonObject.put("container", containerField.getText().toString());
			jsonObject.put("invoiceTitle", invoiceCopyField.getText().toString());
			// The card id is read from the tag, not from the shown text.
			jsonObject.put("ballanceCardId", banllanceField.getTag().toString());
			jsonObject.put("spec", specField.getText().toString());
			jsonObject.put("id", waybillId);
			jsonObject.put("operatorName", Util_Shared_Manage.getString(context, "UserAccount"));

			// The edited fields are sent as one JSON string under editWaybill, not as a nested
			// object.
			mJsonObject.put("editWaybill", jsonObject.toString());

		} catch (JSONException e) {
			Util_Toast.show("信息异常");
		}

		postHttp(BaseManage.URL_v1_consignor_WaybillEdit, mJsonObject, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Util_Toast.show("修改失败");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				try {
					final JSONObject jsonObject = new JSONObject(result);
					final int code = jsonObject.optInt("code");
					Plug_Tool.forLogin(context, code);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Code 0 confirms the edit; any other code shows the server's msg and
							// keeps the form open.
							if (code == 0) {
								Util_Toast.show("修改成功");
								// The caller sees RESULT_OK as a successful edit.
								setResult(RESULT_OK);
								finish();
							} else {
								Util_Toast.show(jsonObject.optString("msg"));
							}
						}
					});

				} catch (JSONException e) {
					Util_Toast.show("信息异常");
				}
			}
		});
	}
}
