/*
 * Lets a driver add a bank card through a chain of three requests. On open, an account lookup
 * fills in the holder name and ID number. Pressing add checks that the name, ID number and card
 * number are non-empty, then sends the card number to a bank-card check service. A successful
 * check is kept in bankData and starts a duplicate-card query. Only a zero code from that query
 * leads to the save request, which takes its bank name and logo from bankData; each step is
 * started from the previous step's network callback, so the order is fixed.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Wallet_BankCard_Add extends ActivityBase implements View.OnClickListener {

    TextView add_button;
    EditText username,id_card,bank_id;

    /**
     * Holds the whole card-check response. saveBankCard reads result.bank and result.logo from it,
     * and the only path to saveBankCard runs after getBankCard has stored a response with a
     * non-null result here.
     */
    JSONObject bankData = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_wallet_bank_card_add);
        base_center_title =  findViewById(R.id.base_center_title);
        base_center_title.setText("添加银行卡");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        add_button = findViewById(R.id.add_button);
        add_button.setOnClickListener(this);

        username = findViewById(R.id.username);
        id_card = findViewById(R.id.id_card);
        bank_id = findViewById(R.id.bank_id);

        // Loads the account so the name and ID fields are filled in before the user types; on
        // failure the fields stay empty and must be typed by hand.
        URL_v1_driver_userDriver();


    }

    @Override
    public void onClick(View v) {
        // The checks stop at the first empty field, so only one toast shows. Text is compared as
        // it is, so a field holding only spaces passes.
        if(v.getId()==R.id.add_button){
            if(username.getText().toString().equals("")){
                Toast.makeText(context,"请填写姓名",Toast.LENGTH_SHORT).show();
            }else if(id_card.getText().toString().equals("")){
                Toast.makeText(context,"请填身份证号",Toast.LENGTH_SHORT).show();
            }else if(bank_id.getText().toString().equals("")){
                Toast.makeText(context,"请填写银行卡",Toast.LENGTH_SHORT).show();
            }else {
                getBankCard();
            }
        }
        // Every click, including base_left, is also passed to ActivityBase.onClick after the local
        // handling.
        super.onClick(v);
    }

    private void getBankCard() {


        // addRequestObj is always called on the main thread: directly when already there,
        // otherwise posted through runOnUiThread. It is paired with deleteRequestObj in both
        // callbacks below, keyed by the same URL.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            //主线程
            addRequestObj(BaseManage.URL_detectionBankCard_bankCard);
        } else {
            //子线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //被主线程调用
                    addRequestObj(BaseManage.URL_detectionBankCard_bankCard);
                }
            });
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException while building the body is ignored, and the request still goes out
            // with whatever was put.
            jsonObject.put("key", BaseManage.Bank_key);
            jsonObject.put("bankcard", bank_id.getText());
        } catch (JSONException e) {

        }

        AppUtil.getBank(BaseManage.URL_detectionBankCard_bankCard, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the activity is finishing, so a callback that arrives after
                        // the user left does not touch its state.
                        if (!isFinishing()) {
                            deleteRequestObj(BaseManage.URL_detectionBankCard_bankCard);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            deleteRequestObj(BaseManage.URL_detectionBankCard_bankCard);
                        }
                    }
                });
                // The cleanup is posted before the body is read, so deleteRequestObj is queued
                // whether or not the body parses.
                final String body = response.body().string();


                try {
                    final JSONObject bodyObj = new JSONObject(body);

                    // A missing error_code also reads as 0 with optInt, so the non-null result
                    // check is what rejects such a body.
                    if (bodyObj.optInt("error_code") == 0 && bodyObj.optJSONObject("result") != null) {

                        bankData = bodyObj;

                        getFindIsExitBankCard();


                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the service's reason text, which is empty when the field
                                // is absent.
                                Util_Toast.show(bodyObj.optString("reason"));
                            }
                        });

                    }


                } catch (JSONException e) {

                }


            }
        });


    }

    /**
     * Asks the backend whether the card number is already registered. Code 0 leads to saving; any
     * other code shows the already-exists toast.
     */
    private void getFindIsExitBankCard() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cardNum", bank_id.getText());

        } catch (JSONException e) {

        }

        postHttp(BaseManage.URL_v1_driver_finace_findIsExitBankCard, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常，请重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();


                try {
                    final JSONObject resultObj = new JSONObject(body);
                    int code = resultObj.optInt("code");

                    // forLogin receives every response code before the branch below.
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        saveBankCard();
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show("银行卡已经存在");
                            }
                        });
                    }

                } catch (JSONException e) {

                }

            }
        });

    }


    /**
     * Combines the card-check result (bank name and logo) with the three typed fields.
     */
    private void saveBankCard() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bank", bankData.optJSONObject("result").optString("bank"));
            jsonObject.put("cardHolder", username.getText());
            jsonObject.put("idNum", id_card.getText());
            jsonObject.put("cardNum", bank_id.getText());

            jsonObject.put("logo", bankData.optJSONObject("result").optString("logo"));

        } catch (JSONException e) {

        }
        postHttp(BaseManage.URL_v1_driver_finace_saveBankCard, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("银行卡保存失败，请重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();

                try {
                    final JSONObject bodyObj = new JSONObject(body);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The code is read inside the main-thread runnable, where the toast,
                            // setResult and finish below also run.
                            int code = bodyObj.optInt("code");

                            Plug_Tool.forLogin(context, code);
                            if (code == 0) {
                                Toast.makeText(context, "银行卡保存成功", Toast.LENGTH_SHORT).show();
                                // RESULT_OK tells the screen that started this one that a card was
                                // saved; on any nonzero code the activity stays open and shows
                                // msg.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Util_Toast.show(bodyObj.optString("msg"));
                            }
                        }
                    });


                } catch (JSONException e) {

                }

            }
        });
    }


    /*
     * 查询个人账号
     * */
    private void URL_v1_driver_userDriver() {
        // Sent with an empty parameter object; only a zero code fills the fields, and a failure or
        // a non-JSON body leaves them untouched.
        JSONObject jsonObject = new JSONObject();

        getHttp(BaseManage.URL_v1_driver_userDriver, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(body);
                    int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The name and idNumber fields of data go into the username and
                                // id_card inputs.
                                JSONObject data = bodyObj.optJSONObject("data");
                                Plug_Tool.setText(findViewById(R.id.username),data,"name");
                                Plug_Tool.setText(findViewById(R.id.id_card),data,"idNumber");
                            }
                        });
                    }


                } catch (JSONException e) {

                }

            }
        });

    }
}
