/*
 * Runs the screen where a consignor or driver withdraws wallet balance to a bank card. onCreate
 * wires the buttons and the card list, reads zkwl_type from the extras, and requests account info,
 * the bank card list and system parameters. Each response callback moves onto the UI thread before
 * touching views or the shared fields. The fields select (the chosen card) and dataObject (the
 * account data) link those responses to the click handlers. Submitting needs a chosen card, a
 * non-empty amount and a locally stored pay password. It then opens a password sheet, checks the
 * password with the server and, only on success, sends the withdrawal.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.base.Dialog_Sheet_PassSecurity;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.base.activitylauncher.ActivityLauncher;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.JKSPUtils;
import com.meltenex.base.manage.util.Util_Display;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Wallet_Cash_Money extends ActivityBase implements View.OnClickListener {
    /**
     * Card list. Its adapter gets its data from the bank card response, and its height is set from
     * the number of cards.
     */
    ShyRecyclerListView shyRecyclerListView ;
    /**
     * Card the withdrawal will use. It stays null until the card list loads or a row is tapped.
     * Reloading the list only fills it when it is still null, so an earlier choice survives a
     * reload.
     */
    JSONObject select = null ;
    TextView availableBalance ;
    /**
     * Account type from the launching intent. It stays 0 when there are no extras. It picks which
     * account request runs and which balance key is read.
     */
    int  zkwl_type ;
    /**
     * The "data" object of whichever account response arrived last. The "all" button does nothing
     * while it is null.
     */
    JSONObject dataObject ;
    EditText money;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_cash_money);
        availableBalance = findViewById(R.id.availableBalance);
        base_left = findViewById(R.id.base_left)  ;
        base_left.setOnClickListener(this) ;
        base_right_message_img = findViewById(R.id.base_right_message_img) ;
        base_right_message_img.setVisibility(View.GONE) ;
        base_center_title = findViewById(R.id.base_center_title)  ;
        base_center_title.setText("提现");
        base_right_message = findViewById(R.id.base_right_message) ;
        base_right_message.setVisibility(View.VISIBLE) ;
        base_right_message.setText("添加银行卡");
        base_right_message.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.all_button).setOnClickListener(this);
        money = findViewById(R.id.money) ;
        Util_Project.setEdittextMone(money);
        // The list is set up before any request, so the adapter exists when the card response
        // calls setDataArray on it.
        setList();
        Bundle  bundle = getIntent().getExtras();
        if(bundle != null){
            zkwl_type = bundle.getInt("zkwl_type");
        }
        // The two account-type checks are independent. A type that matches neither sends no
        // account request, so dataObject stays null and no balance is shown.
        if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.CONSIGNORTYPE)) {
            // 拿货主账户信息
            Url_v1_consignor_consignorInfo_detail();
        }
        if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.DRIVERTYPE)) {
            // 拿到司机账户信息
            URL_v1_driver_userDriver_getInformation();
        }
        // The card list and the fee parameters are requested for every account type.
        URL_v1_driver_finace_getBankCardListByUserId();
        URL_v1_sysParam_all();
    }

    @Override
    public void onClick (View v) {
        // The base class handles the click first. The checks below are separate ifs, but each
        // compares a different view id, so at most one branch runs per click.
        super.onClick(v);
        if (v.getId() ==  R.id.base_right_message) {
            // Opens the add-card screen. A RESULT_OK return reloads the card list, so the new card
            // appears in the rows.
            ActivityLauncher.init(this).startActivityForResult(Plug_Activity_Wallet_BankCard_Add.class, new ActivityLauncher.Callback() {
                @Override
                public void onActivityResult (int i, Intent intent) {
                    if (i == RESULT_OK) {
                        URL_v1_driver_finace_getBankCardListByUserId();
                    }
                }
            });
        }
        // Copies the raw balance string into the amount field. Consignor data uses the key
        // "availableBalance" and driver data uses "available_balance", the same keys the two
        // account requests read.
        if (v.getId() == R.id.all_button && dataObject != null) {
            if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.CONSIGNORTYPE)) {
                money.setText(dataObject.optString("availableBalance")) ;
            }
            if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.DRIVERTYPE)) {
                money.setText(dataObject.optString("available_balance")) ;
            }
        }
        if (v.getId() == R.id.submit) {
            // The checks run in order: card, amount, stored password, password sheet. A selected
            // card with an empty "cardNum" counts as no card.
            if (select == null || select.optString("cardNum").equals("")) {
                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("提示")
                        .setContentText("请先添加银行卡")
                        .setConfirmText("添加")
                        .setCancelText("取消")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                ActivityLauncher.init(Plug_Activity_Wallet_Cash_Money.this).startActivityForResult(Plug_Activity_Wallet_BankCard_Add.class, new ActivityLauncher.Callback() {
                                    @Override
                                    public void onActivityResult (int i, Intent intent) {
                                        if (i == RESULT_OK) {
                                            URL_v1_driver_finace_getBankCardListByUserId();
                                        }
                                    }
                                });
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                // Cancelling the add-card prompt closes the screen, because no
                                // withdrawal can go ahead without a card.
                                finish();
                            }
                        }).show();
            } else if (!money.getText().toString().equals("")) {
                // An empty stored "payPassword" means no pay password has been set. Confirming
                // opens the password screen with "isAdd" set to "1". The withdrawal does not
                // resume afterwards, so the user has to tap submit again.
                if (JKSPUtils.getString("payPassword").equals("")) {
                    new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("掌控物流")
                            .setContentText("未设置支付密码，请设置")
                            .setConfirmText("  确定  ")
                            .setCancelText("  取消  ").showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                    Intent intent = new Intent() ;
                                    intent.setClass(context ,Plug_Activity_Setting_Play_Pass_Update.class) ;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("isAdd","1");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            })
                            .show();
                } else {
                    // The sheet shows the amount as its message. Its callback passes the entered
                    // password to server verification and then dismisses the sheet.
                    final Dialog_Sheet_PassSecurity dialog_sheet_passSecurity = new Dialog_Sheet_PassSecurity(context);
                    dialog_sheet_passSecurity.setMessage(money.getText().toString());
                    dialog_sheet_passSecurity.setOnDialogBack(new Dialog_Sheet_PassSecurity.OnDialog_SheetBack() {
                        @Override
                        public void back (String value, View v) {
                            URL_v1_driver_finace_verifyPayPwd(value); // 验证密码
                            dialog_sheet_passSecurity.dismiss();
                        }
                    });
                    dialog_sheet_passSecurity.show();
                }
            } else {
                Util_Toast.show("提现金额不能为空");
            }

        }
    }

    /**
     * Sets up each card row: it shows the card's last four digits and marks which row matches
     * select. The list keeps a fixed size and does not scroll on its own. Its height is set after
     * loading so that every row shows.
     */
    void setList() {
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.recyclerView.setHasFixedSize(true);
        shyRecyclerListView.recyclerView.setNestedScrollingEnabled(false);
        shyRecyclerListView.setItemView(R.layout.plug_activity_wallet_cash_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder (final View view, int position, JSONArray array) {
                final JSONObject object = array.optJSONObject(position);
                String  id =  object.optString("id") ;
                String  cardNum = Plug_Tool.optString(object,"cardNum") ;
                // Only card numbers longer than four characters are cut. For example,
                // "6222021234567890" becomes "7890" and the row reads "尾号:7890的银行卡". Numbers of
                // four characters or fewer are shown whole.
                if(cardNum!=null && !cardNum.equals("") && cardNum.length() > 4) {
                    cardNum  =   cardNum.substring(cardNum.length()-4,cardNum.length());
                }
                Plug_Tool.setText(view.findViewById(R.id.title), "尾号:"+ cardNum + "的银行卡");
                // Icons are set only once a selection exists. Rows are matched by their "id"
                // string, not by position.
                if (select != null) {
                    if (select.optString("id").equals(id)) {
                        Plug_Tool.setImage(context, view.findViewById(R.id.select), R.drawable.select);
                    } else {
                        Plug_Tool.setImage(context, view.findViewById(R.id.select), R.drawable.select_un);
                    }
                }
                // Tapping a row makes its JSON object the selection and then rebinds every row, so
                // the previously marked row switches back to the unselected icon.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Plug_Tool.setImage(context, view.findViewById(R.id.select), R.drawable.select);
                        select = object;
                        shyRecyclerListView.recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }, null, null);
    }


    /**
     * 货主账户信息详情查询
     */
    private void Url_v1_consignor_consignorInfo_detail() {
        // Sends an empty body. A network failure or a body that is not JSON is ignored, and the
        // balance label keeps its text.
        JSONObject jsonObject = new JSONObject();
        getHttp(BaseManage.Url_v1_consignor_consignorInfo_detail, jsonObject, new Callback() {
            @Override
            public void onFailure (Call call, IOException e) {
            }

            @Override
            public void onResponse (Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject  jsonObject = new JSONObject(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            // dataObject is overwritten even when "data" is missing. In that case
                            // it becomes null, the label is left alone and the "all" button stops
                            // filling the amount.
                            dataObject = jsonObject.optJSONObject("data") ;
                            if (dataObject == null) {
                                return;
                            }
                            // Consignor balance is read from the camelCase key "availableBalance".
                            String  balance  =  dataObject.optString("availableBalance") ;
                            availableBalance.setText("可用余额 :" + balance);
                        }
                    });
                } catch (JSONException e) {

                }
            }
        });
    }


    /**
     * 司机账户信息员详情查询
     */
    private void URL_v1_driver_userDriver_getInformation() {
        // Driver version of the account request. Failures are ignored in the same way as the
        // consignor request.
        JSONObject jsonObject = new JSONObject();
        getHttp(BaseManage.URL_v1_driver_userDriver_getInformation, jsonObject, new Callback() {
            @Override
            public void onFailure (Call call, IOException e) {
            }
            @Override
            public void onResponse (Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject  jsonObject = new JSONObject(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            // A missing "data" sets dataObject to null here too and leaves the
                            // label untouched.
                            dataObject = jsonObject.optJSONObject("data") ;
                            if (dataObject == null) {
                                return;
                            }
                            // Driver balance is read from the snake_case key "available_balance".
                            String  balance   = dataObject.optString("available_balance");
                            availableBalance.setText("可用余额 :" + balance);
                        }
                    });
                } catch (JSONException e) {

                }
            }
        });
    }

    // 获取银行卡
    private void URL_v1_driver_finace_getBankCardListByUserId() {
        // Loads the bank cards with an empty body. Failures and unparsable bodies are ignored.
        // When the user has no cards, it prompts to add one, as submit does.
        JSONObject jsonObject = new JSONObject();
        getHttp(BaseManage.URL_v1_driver_finace_getBankCardListByUserId, jsonObject, new Callback() {
            @Override
            public void onFailure (Call call, IOException e) {
            }
            @Override
            public void onResponse (Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject  jsonObject = new JSONObject(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 0 is handled. Any other code leaves the list and the
                            // selection unchanged.
                            final int code = jsonObject.optInt("code");
                            if (code == 0) {
                                JSONArray  array = jsonObject. optJSONArray("data") ;
                                // An empty list opens the add-card prompt. Cancelling closes the
                                // screen, and a successful add calls this method again.
                                if (array.length() == 0) {
                                    new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                            .setTitleText("提示")
                                            .setContentText("请先添加银行卡")
                                            .setConfirmText("添加")
                                            .setCancelText("取消")
                                            .showCancelButton(true)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                    ActivityLauncher.init(Plug_Activity_Wallet_Cash_Money.this).startActivityForResult(Plug_Activity_Wallet_BankCard_Add.class, new ActivityLauncher.Callback() {
                                                        @Override
                                                        public void onActivityResult (int i, Intent intent) {
                                                            if (i == RESULT_OK) {
                                                                URL_v1_driver_finace_getBankCardListByUserId();
                                                            }
                                                        }
                                                    });
                                                }
                                            })
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                    finish();
                                                }
                                            }).show();
                                } else {
                                    // The first card becomes the default only when nothing is
                                    // selected yet. A card added later does not replace an earlier
                                    // choice.
                                    if (select == null) {
                                        select = array.optJSONObject(0) ;
                                    }
                                    shyRecyclerListView.getShyAdapte().setDataArray(jsonObject.optJSONArray("data"));
                                    // Each row is given 40 dp, converted to pixels. For example, 3
                                    // cards give a 120 dp list, so every row shows without the
                                    // list scrolling inside the page.
                                    int  height =   Util_Display.dip2px(array.length() * 40) ;
                                    LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height) ;
                                    shyRecyclerListView.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * 申请提现
     */
    private void URL_v1_driver_finace_withDraw() {
        // Builds the withdrawal request. The card holder and the account come from stored
        // "UserName" and "UserAccount", and the bank name and card number come from select. It
        // runs only after the password check succeeds, so it reads select and the amount field as
        // they are at that moment.
        JSONObject jsonObject = new JSONObject();
        String  UserName  = Util_Shared_Manage.getString(ApplicationBase.get(),"UserName") ;
        String  UserAccount = Util_Shared_Manage.getString(ApplicationBase.get(),"UserAccount") ;
        try {
            jsonObject.put("createUser ", UserAccount);
            jsonObject.put("bankName", select.optString("bankName"));
            jsonObject.put("cardHolder", UserName);
            jsonObject.put("cardNo", select.optString("cardNum"));
            // The field's current text is sent as the amount, with no parsing or range check here.
            jsonObject.put("money", money.getText());
        } catch (JSONException e) {

        }
        getHttp(BaseManage.URL_v1_driver_finace_withDraw, jsonObject, new Callback() {
            @Override
            public void onFailure (Call call, IOException e) {
                Util_Toast.show("提现失败,请检查网络");
            }
            @Override
            public void onResponse (Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject  jsonObject = new JSONObject(result);
                    final int code     = jsonObject.optInt("code");
                    // The response code is passed to Plug_Tool.forLogin before the result is
                    // shown.
                    Plug_Tool.forLogin(context,code) ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            // Code 0 counts as success: the screen closes after the toast. Any
                            // other code shows the server's "msg" after the failure text.
                            if (code == 0) {
                                Toast.makeText(context, "提现成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Util_Toast.show("提现失败"+ jsonObject.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    Util_Toast.show("提现失败");
                }
            }
        });
    }


    /**
     * 验证密码
     */
    private void URL_v1_driver_finace_verifyPayPwd(String payPwd) {
        // Sends the entered password as "payPwd". This is the only place that starts a withdrawal.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("payPwd", payPwd);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_finace_verifyPayPwd, jsonObject, new Callback() {
            @Override
            public void onFailure (Call call, IOException e) {
                Util_Toast.show("验证失败,请检查网络");
            }
            @Override
            public void onResponse (Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject  jsonObject = new JSONObject(result);
                    final int code  = jsonObject.optInt("code");
                    // As with the withdrawal, the code goes to Plug_Tool.forLogin before the
                    // outcome is handled.
                    Plug_Tool.forLogin(context,code) ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 成功
                            if (code == 0) {
                                URL_v1_driver_finace_withDraw();
                            } else {
                                String  result = jsonObject.optString("msg");
                                Util_Toast.show("密码错误,提现失败");
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A body that is not JSON gives a retry message and no withdrawal.
                    Util_Toast.show("验证失败,请重试");
                }
            }
        });
    }

    /**
     * 获取系统参数，显示提现手续费
     */
    private void URL_v1_sysParam_all() {
        // Loads system parameters only to show the withdrawal fee. Failures are ignored, and the
        // fee label then keeps its layout text.
        JSONObject jsonObject = new JSONObject();
        getHttp(BaseManage.URL_v1_sysParam_all, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject  jsonObject = new JSONObject(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            // The fee is read from the top level of the response as a string.
                            final   String  withdraw_fee = Plug_Tool.optDouble(jsonObject,"withdraw_fee") ;
                            TextView  waybill_fee   = findViewById(R.id.waybill_fee) ;
                            // A fee string of exactly "0" leaves the label as it is. Any other
                            // value is shown, for example "手续费:2.0元" when the string is "2.0".
                            if(!withdraw_fee.equals("0")) {
                                waybill_fee.setText("手续费:"+  withdraw_fee + "元");
                            }
                        }
                    });
                } catch (JSONException e) {

                }
            }
        });
    }

}
