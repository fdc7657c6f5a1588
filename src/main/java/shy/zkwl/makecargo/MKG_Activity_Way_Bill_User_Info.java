/*
 * Shows a cargo owner's profile and a paged list of that owner's cargo offers, with options to
 * message or phone the owner and to open their reviews. onCreate reads the "data" extra and sets
 * up the list with initDataForm. It then fetches the profile through getDataInfo and the first
 * page through getListData. The list's load-more and refresh hooks change page and call
 * getListData again. A reply is applied on the main thread only if page hasn't moved since the
 * request was made. Tapping a row opens that offer's detail screen with the row's JSON.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_Log;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import jiguang.chat.IM_Manage;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

// 货主信息
public class MKG_Activity_Way_Bill_User_Info extends ActivityBase implements View.OnClickListener {
    TextView contact_user;
    ShyRecyclerListView shyRecyclerListView;
    /**
     * Zero-based page of the offers list; each page holds 30 rows.
     */
    int page = 0;
    /**
     * data is the raw JSON extra, and goodsId and consignorId are read from it to be sent with
     * every list request.
     */
    String data,goodsId,consignorId;
    JSONObject dataObject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_fragment_way_bill_user_info);
        base_center_title = (TextView)findViewById(R.id.base_center_title);
        base_center_title.setText("货主简介");
        base_right_message_img = (TextView)findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        shyRecyclerListView = (ShyRecyclerListView)findViewById(R.id.shyRecyclerListView);
        contact_user = (TextView)findViewById(R.id.contact_user);
        contact_user.setOnClickListener(this);
        findViewById(R.id.appear_list).setOnClickListener(this);

        // Without a non-empty "data" extra, no request is made and the screen stays unfilled.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            data = bundle.getString("data");
            if (data != null && !data.equals("")) {
                // The row binder and paging hooks are installed before any data request is made.
                initDataForm();
                try {
                    dataObject = new JSONObject(data);
                    goodsId = dataObject.optString("goodsId");
                    consignorId = dataObject.optString("consignorId");
                    getDataInfo();
                    getListData();
                } catch (JSONException e) { }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.contact_user) {
            // Positions: 0 opens a chat with the owner, 1 places a call, and 2 cancels, which
            // needs no branch.
            Util_Dialog_Sheet.getInstance(context).showDialog(new JSONArray() {{
                put("发信息");
                put("电话联系");
                put("取消");
            }}, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int position, String text, JSONArray array) {
                    try {
                        // data is parsed again here; a parse failure makes the tap do nothing.
                        JSONObject object = new JSONObject(data);
                        if (position == 0) {
                            String consignorId = Plug_Tool.optString(object,"consignorId");
                            IM_Manage.putChart(context, consignorId);
                        }
                        if (position == 1) {
                            // consignorPhoneR is preferred, falling back to consignorPhone when it
                            // is empty; the record's id goes along to usePhone.
                            String phoneNum = Plug_Tool.optString(object,"consignorPhoneR");
                            if(phoneNum.equals("")) phoneNum = Plug_Tool.optString(object,"consignorPhone");
                            String id_ = object.optString("id");
                            Plug_Tool.usePhone(context, phoneNum, id_);
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        }
        if (v.getId() == R.id.appear_list) {
            Intent intent = new Intent();
            intent.setClass(context, MKG_Activity_Appraise_Info.class);
            Bundle bundle = new Bundle();
            // The reviews screen receives the full JSON extra and, separately, the owner id.
            bundle.putString("data", data.toString());
            bundle.putString("consignorId",Plug_Tool.optString(dataObject,"consignorId"));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    protected void initDataForm() {
        shyRecyclerListView.setItemView(R.layout.mkg_way_bill_user_info_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(final View v, int position,final JSONArray array) {
                try {
                    final JSONObject object = array.getJSONObject(position);

                    // 加载地址
                    String loadingArea = Plug_Tool.optString(object,"loadingArea");//装货地
                    String unloadingArea = Plug_Tool.optString(object,"unloadingArea");//卸货地
                    // The route shows loadingArea and unloadingArea joined by a hyphen.
                    Plug_Tool.setText(v.findViewById(R.id.Area), loadingArea+"-"+unloadingArea);
                    // 加载货物信息
                    String goodsName = Plug_Tool.optString(object,"goodsName");
                    // A unit follows its number only when the number is present. For example, name
                    // Steel, an empty volume and weight 20 show as Steel20吨.
                    String volume = Plug_Tool.optString(object,"volume"); String volumeDw = "方";
                    if(volume.equals("")) volumeDw = ""; //体积
                    String weight = Plug_Tool.optString(object,"weight"); String weightDw = "吨";
                    if(weight.equals("")) weightDw = ""; //重量
                    // 货物名字
                    Plug_Tool.setText(v.findViewById(R.id.goodsName), goodsName+volume+volumeDw+weight+weightDw);
                    // 货物要求
                    Plug_Tool.setText(v.findViewById(R.id.handlingMode), object,"handlingMode");

                    // The click opens the offer detail screen with this row's own JSON, captured
                    // when the row was bound.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            Util_Log.e("异常：ssss");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClass(context, MKG_Activity_Source_Goods_Info.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", object.toString());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    Util_Log.e("异常："+e.getMessage());
                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            // Reaching the end asks for the next page. Refresh goes back to page 0, whose reply
            // replaces the list instead of appending to it.
            @Override
            public void Loading(int position) {
                page++;
                getListData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page = 0;
                getListData();
            }
        });
    }
    /**
     * 货主的货源列表 URL_v1_driver_goodslist
     */
    private void getListData() {
        // The page is captured at request time so the reply can be checked against the page that
        // is current when it arrives.
        final int requestPage = page;
        JSONObject object = new JSONObject();
        try {
            object.put("limit",30);//	int	每页数据量
            // The offset is page times the 30-row limit, so page 2 starts at row 60.
            object.put("offset",page*30);//每页的偏移量
            object.put("id",goodsId);
            object.put("consignorId",consignorId);
        } catch (JSONException e) {}

        getHttp(BaseManage.URL_v1_driver_goodslist, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onListFailed(requestPage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    final JSONObject bodyObject = new JSONObject(str);
                    final int code = bodyObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    // A reply with a non-zero code changes neither the list nor page.
                    if(code==0)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply for a page that is no longer current is dropped; the
                                // requested page picks replace or append.
                                if(requestPage!=page) return;
                                if(page==0)
                                {
                                    JSONArray array = bodyObject.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().setDataArray(array);
                                }else{
                                    JSONArray array = bodyObject.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().addDataArray(array);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    onListFailed(requestPage);
                }
            }
        });
    }

    /**
     * When the current request fails, page steps back by one (never below 0) so the next load-more
     * asks for the same page again. For example, a failed page 3 leaves page at 2, and the next
     * scroll requests 3 again.
     */
    private void onListFailed(final int requestPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(requestPage!=page) return;
                if(page>0) page--;
                Util_Toast.show("加载失败,请稍后重试");
            }
        });
    }
    /**
     * 货主信息 URL_v1_driver_consignorr
     */
    private void getDataInfo() {
        // The owner id is appended to the URL, and the parameter object stays empty.
        JSONObject object = new JSONObject();

        getHttp(BaseManage.URL_v1_driver_consignorr+consignorId, object, new Callback() {
            // A network failure leaves the profile area unfilled.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    final JSONObject bodyObject = new JSONObject(str);
                    final int code = bodyObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if(code==0)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty "data" means no profile came back, and the only choice
                                // offered closes the screen.
                                if(!Plug_Tool.optString(bodyObject,"data").equals("")){
                                    Plug_Tool.setImageBrowse(context, findViewById(R.id.headIcon), bodyObject.optJSONObject("data"),"headIcon");
                                    // Counts fall back to "0" when absent, and createDate is shown
                                    // as yyyy-MM-dd.
                                    Plug_Tool.setText(findViewById(R.id.goodsCount), bodyObject.optJSONObject("data"),"goodsCount","0");
                                    Plug_Tool.setText(findViewById(R.id.waybillCount), bodyObject.optJSONObject("data"),"waybillCount","0");
                                    Plug_Tool.setText(findViewById(R.id.cooperationCount), bodyObject.optJSONObject("data"),"cooperationCount","0");
                                    Plug_Tool.setText(findViewById(R.id.name), bodyObject.optJSONObject("data"),"name");
                                    Plug_Tool.setDataTime(findViewById(R.id.createDate), bodyObject.optJSONObject("data"),"createDate","yyyy-MM-dd");

                                }else{
                                    Dialog_Tool.getInstance(context).showDialog("云途货运" , "当前司机信息为空,确定返回", new JSONArray() {{put("确定");}}, new Dialog_Tool.OnBackButton() {
                                        @Override
                                        public void Onback(String position, JSONArray array) {
                                            finish();
                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (JSONException e) { }
            }
        });
    }

    /**
     * 4. 评价列表 v1_user_webGetUserComment
     */
    private void Url_v1_user_webGetUserComment() {
        // Sends a copy of the data JSON, with its "id" added under a user-id key, to the comment
        // endpoint. Only a non-zero code produces feedback: the server's msg shown as a toast.
        try {
            JSONObject object = new JSONObject(data);
            object.put("userId  ",object.optString("id"));
            getHttp(BaseManage.Url_v1_user_webGetUserComment, object, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {}
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = response.body().string();
                    try {
                        final JSONObject bodyObject = new JSONObject(str);
                        final int code = bodyObject.optInt("code");
                        Plug_Tool.forLogin(context,code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bodyObject.optDouble("data");
                                if(code!=0)
                                {
                                    Util_Toast.show(bodyObject.optString("msg"));
                                }
                            }
                        });
                    } catch (JSONException e) { }
                }
            });
        } catch (JSONException e) {}

    }


}
