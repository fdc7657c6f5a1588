/*
 * Runs a form screen that creates, edits or shows one invoice record, with the mode taken from the
 * "type" extra. In update and info modes, onCreate reads the record id from the "data" extra and
 * fetches the full record. The fetch callback then fills the form through initDataForm on the UI
 * thread. On submit, getUIParame copies the fields into the _v members and validates them. The
 * save method then builds a JSON body from those members, the user name and the company id kept in
 * shared storage, and posts it. On code 0 the screen notifies the listener held by
 * Plug_Activity_InvoiceInfo_Back, sets result 1 and closes.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_InvoiceInfo_Add extends ActivityBase {
    String data = "";
    int type;
    /**
     * Mode values are compared against the "type" extra; Bundle.getInt returns 0 when the key is
     * absent, so a missing extra means Type_Create.
     */
    public static final int Type_Create = 0, Type_Update = 1,Type_Info = 2;
    /**
     * Holds the parsed "data" extra first, and is then replaced by the fetched record's "data"
     * object before initDataForm reads it.
     */
    JSONObject dataObject;
    /**
     * Record id from the passed data, sent as the fetch parameter and again as "id" in the update
     * body.
     */
    String id_2 = "";
    String title_v = "";
    String taxpayerCode_v = "";
    String bank_v = "";
    String account_v = "";
    String address_v = "";
    String phone_v = "";
    String recipient_v = "", postcode_v = "";
    String remark_v = "";
    String tel_v = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_make_bill_add_info);

        base_center_title = (TextView) findViewById(R.id.base_center_title);
        findViewById(R.id.base_left).setOnClickListener(this);
        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("新增发票");
        findViewById(R.id.submit).setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            type = bundle.getInt("type");
            if (type==Type_Update) base_center_title.setText("修改发票");
            if (type== Type_Create) base_center_title.setText("新增发票");
            if (type== Type_Info) {
                base_center_title.setText("发票详情");
                findViewById(R.id.submit).setVisibility(View.GONE);
            }
            // In create mode the data is parsed but nothing is fetched and initDataForm is not
            // called, so the form starts with the layout's contents.
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                    if (type == Type_Update||type==Type_Info) {
                        id_2 = dataObject.optString("id");
                        // The request is asynchronous, so the fields are only filled once its
                        // response arrives.
                        Url_consignor_invoiceInfo_get();
                    }
                } catch (JSONException e) {

                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.submit) {
            Url_consignor_invoiceInfo_save();
        }
    }

    /**
     * Copies each key of dataObject into the view with the matching id through Plug_Tool.setText.
     * In info mode it then disables every field so nothing can be edited; the submit button was
     * already hidden in onCreate.
     */
    public void initDataForm() {
        Plug_Tool.setText(findViewById(R.id.title), dataObject, "title");
        Plug_Tool.setText(findViewById(R.id.taxpayerCode), dataObject, "taxpayerCode");
        Plug_Tool.setText(findViewById(R.id.bank), dataObject, "bank");
        Plug_Tool.setText(findViewById(R.id.account), dataObject, "account");
        Plug_Tool.setText(findViewById(R.id.address), dataObject, "address");
        Plug_Tool.setText(findViewById(R.id.recipient), dataObject, "recipient");
        Plug_Tool.setText(findViewById(R.id.postcode), dataObject, "postcode");
        Plug_Tool.setText(findViewById(R.id.phone), dataObject, "phone");
        Plug_Tool.setText(findViewById(R.id.receiveAddress), dataObject, "receiveAddress");
        Plug_Tool.setText(findViewById(R.id.remark), dataObject, "remark");
        Plug_Tool.setText(findViewById(R.id.tel), dataObject, "tel");
        if (type==Type_Info) {
            findViewById(R.id.title).setEnabled(false);
            findViewById(R.id.taxpayerCode).setEnabled(false);
            findViewById(R.id.bank).setEnabled(false);
            findViewById(R.id.account).setEnabled(false);
            findViewById(R.id.address).setEnabled(false);
            findViewById(R.id.recipient).setEnabled(false);
            findViewById(R.id.postcode).setEnabled(false);
            findViewById(R.id.phone).setEnabled(false);
            findViewById(R.id.tel).setEnabled(false);
            findViewById(R.id.receiveAddress).setEnabled(false);
            findViewById(R.id.remark).setEnabled(false);
        }
    }
    /**
     * Fills the _v members from the screen, then checks the required fields in this order and
     * stops at the first empty one with a toast. For example, if the title is filled but
     * taxpayerCode is empty, it shows the taxpayer-code prompt, returns false, and never checks
     * bank. recipient, postcode, remark and tel are read but are not required.
     */
    private boolean getUIParame() {

        title_v = Plug_Tool.getText(context, R.id.title);
        taxpayerCode_v = Plug_Tool.getText(context, R.id.taxpayerCode);
        bank_v = Plug_Tool.getText(context, R.id.bank);
        account_v = Plug_Tool.getText(context, R.id.account);
        address_v = Plug_Tool.getText(context, R.id.address);
        phone_v = Plug_Tool.getText(context, R.id.phone);
        recipient_v = Plug_Tool.getText(context, R.id.recipient);
        postcode_v = Plug_Tool.getText(context, R.id.postcode);
        remark_v = Plug_Tool.getText(context, R.id.remark);
        tel_v = Plug_Tool.getText(context, R.id.tel);
        if(title_v==null||title_v.equals("")) {
            Util_Toast.show("填写发票抬头");
            return false;
        }
        if(taxpayerCode_v==null||taxpayerCode_v.equals("")) {
            Util_Toast.show("填写纳税人识别码");
            return false;
        }
        if(bank_v==null||bank_v.equals("")) {
            Util_Toast.show("填写开户行");
            return false;
        }
        if(account_v==null||account_v.equals("")) {
            Util_Toast.show("填写银行账户");
            return false;
        }
        if(address_v==null||address_v.equals("")) {
            Util_Toast.show("填写公司地址");
            return false;
        }
        if(phone_v==null||phone_v.equals("")) {
            Util_Toast.show("填写电话");
            return false;
        }
        return true;
    }

    private void Url_consignor_invoiceInfo_save() {
        // Nothing is sent unless validation passes, and the _v members used below are only current
        // after getUIParame has run.
        if (!getUIParame()) return;
        String url = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // The URL depends on the mode: create uses the save endpoint, and update switches to
            // the update endpoint further down.
            if (type== Type_Create) url = BaseManage.Url_v1_consignor_invoiceInfo_save;
            JSONObject userData = new JSONObject(Util_Shared_Manage.getString(ApplicationBase.get(), "UserData"));
            String UserName = userData.optString("name");
            // The user name comes from "name" in the stored UserData, falling back to the stored
            // UserAccount when that is empty; it is only sent as updateUser.
            if (UserName==null|| UserName.equals("")) UserName = Util_Shared_Manage.getString(ApplicationBase.get(), "UserAccount");
            if (type==Type_Update) {
                jsonObject.put("id",id_2);
                jsonObject.put("updateUser",UserName);
                url = BaseManage.Url_v1_consignor_invoiceInfo_update;
            }
            String token = Util_Shared_Manage.getString(context, "Token");
            JSONObject object = new JSONObject(Util_Shared_Manage.getString(context, "UserData"));
            String companyId = Plug_Tool.optString(object, "companyId");
            // When UserData has no companyId, the stored token is sent in its place.
            if (AppUtil.isEmpty(companyId)) {
                companyId = token;
            }
            // receiveAddress is read from the receiveAddress field on screen.
            jsonObject = Plug_Tool.setParam(jsonObject, "remark", remark_v)
                    .put("title", title_v)
                    .put("taxpayerCode", taxpayerCode_v)
                    .put("bank", bank_v)
                    .put("account", account_v)
                    .put("address", address_v)
                    .put("recipient", recipient_v)
                    .put("postcode", postcode_v)
                    .put("phone", phone_v)
                    .put("receiveAddress", Plug_Tool.getText(context, R.id.receiveAddress))
                    .put("companyId", companyId)
                    .put("tel",tel_v);
        } catch (JSONException e) {
        }
        // The response is handled on the HTTP callback thread; anything that touches the UI is
        // posted through runOnUiThread.
        postHttp(url, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast for a network failure; the form stays open so the user can resubmit.
                Util_Toast.show("提交失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();

                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    final int code = responseObj.optInt("code");
                    // The response code is passed to Plug_Tool.forLogin before any UI work,
                    // whatever its value.
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 0 counts as success; for any other code this callback
                            // shows nothing and the screen stays open.
                            if (code==0) {
                                Util_Toast.show("提交成功");
                                // Tells whatever listener is registered on the shared holder with
                                // an empty object, and setResult(1) lets a caller that started
                                // this screen for a result see the success.
                                Plug_Activity_InvoiceInfo_Back.OnBackData onBackData = Plug_Activity_InvoiceInfo_Back.getInstance().getOnBackData();
                                if (onBackData!=null) onBackData.back(new JSONObject());
                                setResult(1);
                                finish();
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Sends the record id as the query and, on code 0, swaps dataObject for the response's "data"
     * object and refills the form. A network failure leaves the form as it is.
     */
    private void Url_consignor_invoiceInfo_get() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id_2);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.Url_v1_consignor_invoiceInfo_get, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();

                try {
                    final JSONObject responseObj = new JSONObject(responseStr);
                    final int code = responseObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code != 0) return;
                            // optJSONObject yields null when "data" is missing or is not an
                            // object.
                            dataObject = responseObj.optJSONObject("data");
                            initDataForm();
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }

}
