/*
 * Lets a consignor review invoice details for the chosen waybills and then apply for the invoice.
 * The waybill JSON arrays come from intent extras. getFreightData posts the waybill data with the
 * saved company id. A successful reply fills the title, bank, recipient and fee views, stores the
 * rate and enables the submit button. Only then can a tap on submit run
 * Url_consignor_invoiceInfo_apply, which posts the waybill ids, user and company fields, the shown
 * fee and the stored rate; on success it returns RESULT_OK and closes.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//开发票  发货人确认开票信息
public class Plug_Activity_InvoiceInfo_Record_Affirm extends ActivityBase implements View.OnClickListener
{
    /**
     * Invoice title, bank, taxpayer code, account, address and remark views, filled from the
     * invoiceCopy object of the confirm reply.
     */
    private TextView invoicetitle,bank,headingcode,account,address,remarks;
    /**
     * Recipient, phone, postcode and mailing address views, also filled from invoiceCopy.
     */
    private TextView receiveperson,receivephone,postcode,postaddress;
    /**
     * Amount views; totalprice and business both show invoiceMoney, and the text of covercharge is
     * later sent back as informationFee.
     */
    private TextView totalprice,transportprice,covercharge,business;
    /**
     * Only radioYES is read: when it is checked, the apply request carries isDetails "1".
     */
    private RadioButton radioYES,radioNO;
    private Button submitBtn;
    /**
     * Parsed from the waybillIds extra and sent only by the apply request; stays null when there
     * are no extras or parsing fails.
     */
    private JSONArray waybillIds;
    /**
     * Parsed from the waybillData extra and sent only to the confirm endpoint as waybills; it is
     * parsed after waybillIds, so a bad waybillIds string leaves this null too.
     */
    private JSONArray waybillData;
    /**
     * Rate from the last successful confirm reply, sent unchanged with the apply request.
     */
    private String informationRate;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_invoiceinfo_record_affirm);

        findViewById(R.id.base_left).setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("开票信息");

        // Views are looked up before intData starts the request, because the reply handler writes
        // to them and to submitBtn.
        initView();

        intData();
    }


    private void initView()
    {
        submitBtn = findViewById(R.id.submitBtn);        submitBtn.setOnClickListener(this);
        // Disabled until a confirm reply with code 0 has filled the fields and set
        // informationRate.
        submitBtn.setEnabled(false);
        radioYES = findViewById(R.id.radioYES);
        radioNO = findViewById(R.id.radioNO);

        invoicetitle = findViewById(R.id.invoicetitle);
        bank = findViewById(R.id.bank);
        headingcode = findViewById(R.id.headingcode);
        account = findViewById(R.id.account);
        address = findViewById(R.id.address);
        remarks = findViewById(R.id.remarks);
        receiveperson = findViewById(R.id.receiveperson);
        receivephone  = findViewById(R.id.receivephone);
        postcode = findViewById(R.id.postcode);
        postaddress = findViewById(R.id.postaddress);

        totalprice = findViewById(R.id.totalprice);
        transportprice = findViewById(R.id.transportprice);
        covercharge = findViewById(R.id.covercharge);
        business = findViewById(R.id.business);
    }

    private void intData()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            String waybillIds_D =  bundle.getString("waybillIds");
            String waybillData_D =  bundle.getString("waybillData");
            try
            {
                waybillIds = new JSONArray(waybillIds_D);
                waybillData = new JSONArray(waybillData_D);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Starts empty; submit stays disabled until the confirm response succeeds. Only a code-0
        // response replaces it.
        informationRate = "";

        getFreightData();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.submitBtn)
        {
            Url_consignor_invoiceInfo_apply();
        }
    }


    //获取运费以及各种费用
    private void getFreightData()
    {
        JSONObject sendData = new JSONObject();
        try
        {
            // org.json drops a key that is put with a null value, so when waybillData was not
            // parsed the request carries no waybills key.
            sendData.put("waybills",waybillData);
            // If the saved UserData is not valid JSON, the exception skips companyId, but waybills
            // is already in place and the request is still sent.
            JSONObject userData = new JSONObject(Util_Shared_Manage.getString(ApplicationBase.get(), "UserData"));
            String companyId = Plug_Tool.optString(userData, "companyId");
            // Unlike the apply request, confirm always carries companyId, as an empty string when
            // none is saved.
            if (!AppUtil.isEmpty(companyId))
            {
                sendData.put("companyId", companyId);
            }
            else
            {
                sendData.put("companyId", "");
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        postHttp(BaseManage.Url_v1_consignor_invoiceInfo_confirmInvoiceInfo, sendData, new Callback()
        {
            // A network failure changes nothing, so the fields stay blank and submit stays
            // disabled.
            @Override
            public void onFailure(Call call, IOException e)
            {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // The body is read on the callback's thread; views are only touched inside the
                // runOnUiThread block below.
                final String s = response.body().string();
                try
                {
                    final JSONObject jsonObject = new JSONObject(s);
                    // optInt gives 0 when code is missing or not numeric, so such a reply takes
                    // the success branch.
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (code == 0)
                            {
                                try
                                {
                                    // getJSONObject throws if data or invoiceCopy is absent, which
                                    // skips every setText and leaves submit disabled; the
                                    // optString reads below give an empty string for missing keys.
                                    JSONObject invoiceJson = jsonObject.getJSONObject("data");
                                    JSONObject invoiceCopyJson = invoiceJson.getJSONObject("invoiceCopy");

                                    invoicetitle.setText(invoiceCopyJson.optString("title"));
                                    bank.setText(invoiceCopyJson.optString("bank"));
                                    headingcode.setText(invoiceCopyJson.optString("taxpayerCode"));
                                    account.setText(invoiceCopyJson.optString("account"));
                                    address.setText(invoiceCopyJson.optString("address"));
                                    remarks.setText(invoiceCopyJson.optString("remark"));
                                    receiveperson.setText(invoiceCopyJson.optString("recipient"));
                                    receivephone.setText(invoiceCopyJson.optString("phone"));
                                    postcode.setText(invoiceCopyJson.optString("postcode"));
                                    postaddress.setText(invoiceCopyJson.optString("receiveAddress"));
                                    totalprice.setText(invoiceJson.optString("invoiceMoney"));
                                    transportprice.setText(invoiceJson.optString("freight"));
                                    covercharge.setText(invoiceJson.optString("informationFee"));
                                    business.setText(invoiceJson.optString("invoiceMoney"));

                                    // Stored before submit is enabled, so any apply request sends
                                    // the rate from a reply that reached this point.
                                    informationRate = invoiceJson.optString("informationRate");//信息化费率
                                    submitBtn.setEnabled(true);
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            } else
                            {
                                // A non-zero code shows the server msg and keeps submit disabled.
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e)
                {
                }
            }
        });
    }



    //申请开发票
    private void Url_consignor_invoiceInfo_apply()
    {
        JSONObject sendData = new JSONObject();
        try
        {
            // If UserData fails to parse, the catch below skips every field and the apply request
            // goes out with an empty body.
            JSONObject userData = new JSONObject(Util_Shared_Manage.getString(ApplicationBase.get(), "UserData"));
            String phone = Plug_Tool.optString(userData, "phone");
            String companyName = Plug_Tool.optString(userData, "companyName");
            String companyId = Plug_Tool.optString(userData, "companyId");

            // phone is added through setParam, and waybillIds is put on the object it returns.
            Plug_Tool.setParam(sendData,"phone",phone)
                .put("waybillIds",waybillIds);
            // With radioNO checked, or neither button checked, the isDetails key is left out
            // entirely.
            if (radioYES.isChecked())
            {
                sendData.put("isDetails", "1");
            }

            // companyId and companyName are omitted when null or empty; for example, a saved
            // companyId of "" sends no companyId key.
            if (companyId != null && !companyId.equals(""))
            {
                sendData.put("companyId",companyId);
            }
            if(companyName != null && !companyName.equals(""))
            {
                sendData.put("companyName",companyName);
            }


            // The fee is read back from the screen. It is whatever the successful confirm response
            // put there.
            sendData.put("informationFee",covercharge.getText().toString());
            // Because submit stays disabled until a successful reply, this is never the initial
            // empty value when sent.
            sendData.put("informationRate",informationRate);

        } catch (JSONException e)
        {
        }

        postHttp(BaseManage.Url_v1_consignor_invoiceInfo_apply, sendData, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // The button stays enabled, so the user can submit again after a failure.
                Util_Toast.show("申请失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                final String s = response.body().string();
                try
                {
                    final JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (code == 0)
                            {
                                Util_Toast.show("申请成功");
                                // RESULT_OK is set before finish so a caller that started this
                                // screen for a result sees the success; other codes keep the
                                // screen open and show the server msg.
                                setResult(RESULT_OK);
                                finish();
                            } else
                            {
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e)
                {
                }
            }
        });
    }
}
