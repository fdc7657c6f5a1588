/*
 * Shows a paged list of drivers and their vehicles, with a search bar and an entry point for
 * adding one. init builds the layout and list, then every trigger funnels into
 * URL_consignor_commonVehicle_getPullLoading: submitting or clearing a search, pull-to-refresh,
 * load-more, and the add-screen callback. Each trigger first resets or advances the shared `page`
 * counter. The request asks for 30 rows at `page * 30`. Its response replaces the list when `page`
 * is 0 and appends otherwise, and failures roll `page` back. The hosting Context must be an
 * ActivityBase, because init casts it and every call reaches it through the weak reference.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Query;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class ACT_Activity_Familiar extends ACT_View_Base implements View.OnClickListener {

    /**
     * shyRecyclerListView : 列表
     */
    ShyRecyclerListView shyRecyclerListView;

    String freight_v;

    String weight_v;

    JSONObject dataObject;
    /**
     * Host activity cast from the constructor's Context; used to inflate the layout, issue HTTP
     * calls, post work to the UI thread and start activities.
     */
    WeakReference<ActivityBase> weakReference;
    String data = "";
    /**
     * Zero-based page index shared by every load path; 0 means the next successful response
     * replaces the list instead of appending to it.
     */
    int page = 0;
    /**
     * view_query : 查询
     */
    View_Query view_query;
    HashMap<String, View> select_Views = new HashMap<>();
    JSONObject select_Driver = new JSONObject();
    /**
     * Last submitted search text; cleared whenever the list is reloaded from scratch by clearing
     * the box or by the add callback.
     */
    String searchVal = "";

    /**
     * All three constructors end in init, so the view is built the same whether created in code or
     * inflated from XML.
     */
    public ACT_Activity_Familiar(Context context) {
        super(context);
        init(context);
    }

    public ACT_Activity_Familiar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ACT_Activity_Familiar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        weakReference = new WeakReference<>((ActivityBase) context);
        // Inflating with a null parent drops the root's XML layout params, which is why
        // MATCH_PARENT params are set explicitly before addView.
        View inflate = weakReference.get().getLayoutInflater().inflate(R.layout.act_activity_familiar, null);
        inflate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(inflate);
        shyRecyclerListView = inflate.findViewById(R.id.shyRecyclerListView);
        // The back arrow is hidden and the right-hand button gets an add icon; onClick routes that
        // button to ACT_Activity_Familiar_Add.
        base_left=inflate.findViewById(R.id.base_left);
        base_left.setVisibility(GONE);
        base_center_title=inflate.findViewById(R.id.base_center_title);
        base_center_title.setText("熟车");
        base_right=inflate.findViewById(R.id.base_right);
        base_right.setOnClickListener(this);
        base_right_message_img=inflate.findViewById(R.id.base_right_message_img);
        base_right_message_img.setBackground(getResources().getDrawable(R.drawable.act_addcar));
        base_right_message_img.setVisibility(VISIBLE);
        // Looked up on this view after addView, so the search covers the freshly inflated
        // children.
        view_query = findViewById(R.id.view_query);
        view_query.sethint("请输入手机号、车牌号");
        view_query.setOnBack(new View_Query.OnBack() {
            @Override
            public void editChang(String value) {
                if (value.length()==0){
                    searchVal = "";
                    page = 0;
                    URL_consignor_commonVehicle_getPullLoading();
                }
            }

            @Override
            public void back(String value) {
                searchVal=value;
                page = 0;
                URL_consignor_commonVehicle_getPullLoading();


            }
        });
        // setList also fires the first load, so the list starts populated without further calls.
        setList();
        //监听新增返回数据
        ACT_Activity_Familiar_CallBack.getInstance().setOnBack(new ACT_Activity_Familiar_CallBack.OnBackData() {
            @Override
            public void back(JSONObject dataValue) {
                page = 0;
                searchVal = "";
                URL_consignor_commonVehicle_getPullLoading();

            }
        });
    }

    private void setList() {
        shyRecyclerListView.setItemView(R.layout.act_activity_familiar_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, final JSONArray jsonArray) {
                // Derived display fields are written back into the row's own JSONObject, so
                // Plug_Tool.setText can bind them by key. For example, userState 1 gives "开工" and
                // any other value gives "未开工"; vehicleType "A" with length "4.2" gives "A|4.2".
                try {
                    final JSONObject object = jsonArray.optJSONObject(position);
                    int userState = object.optInt("userState");
                    String vehicleType = object.optString("vehicleType");
                    String vehicleLength = object.optString("vehicleLength");

                    object.put("status_v", userState == 1 ? "开工" : "未开工");
                    object.put("vehicleType_v", vehicleType + "|" + vehicleLength);
                    Plug_Tool.setText(view.findViewById(R.id.driverName), object, "name");
                    Plug_Tool.setText(view.findViewById(R.id.status), object, "status_v");
                    Plug_Tool.setText(view.findViewById(R.id.vehicleNumber), object, "vehicleNumber");
                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType_v");
                    //司机头像
                    Plug_Tool.setImage(weakReference.get(), view.findViewById(R.id.driverHeadIcon), object, "driverHeadIcon");

                    //打电话
                    view.findViewById(R.id.phone_button).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String phone = object.optString("phone");
                            Util_Project.usePhone(weakReference.get(), phone);
                        }
                    });

                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Opens the detail screen in edit mode, passing the row's "id" as
                            // mainId alongside driverId.
                            Intent intent = new Intent();
                            intent.setClass(weakReference.get(), ACT_Activity_Familiar_Detail.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("driverId", object.optString("driverId"));
                            bundle.putString("mainId", object.optString("id"));
                            bundle.putBoolean("isEdit", true);
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);
                        }
                    });
                } catch (JSONException e) {

                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int page) {
                ACT_Activity_Familiar.this.page++;
                URL_consignor_commonVehicle_getPullLoading();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {

                // A refresh resets to page 0, so the response replaces rather than appends.
                page = 0;
                URL_consignor_commonVehicle_getPullLoading();

            }
        });
        // Initial load once the adapter and its callbacks are in place.
        URL_consignor_commonVehicle_getPullLoading();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the title bar's right button is handled here; it opens the add-driver screen.
        if (view.getId() == R.id.base_right) {
            Intent intent = new Intent();
            intent.setClass(weakReference.get(), ACT_Activity_Familiar_Add.class);
            weakReference.get().startActivity(intent);
        }

    }


    private void URL_consignor_commonVehicle_getPullLoading() {
        // Snapshot of the page this request is for, so the callbacks can roll back only if no
        // other trigger has moved `page` since.
        final int requestPage = page;
        JSONObject object = new JSONObject();
        try {
            // Fixed page size of 30; for example, page 2 asks for rows 60 to 89.
            object.put("offset", page * 30);
            object.put("limit", 30);

            if (searchVal.equals("")) {
                //司机手机号
                object.put("driverPhone", searchVal);
                //车辆编号
                object.put("vehicleNumber", searchVal);
            }
            // The search box text goes to driverPhone if it matches the mobile-number format and
            // to vehicleNumber otherwise, overwriting whichever key was set above.
            String phone = view_query.getPhone();
            if (!phone.equals("")) {
                if (Util_Project.isMobileNO(phone)){
                    //司机手机号
                    object.put("driverPhone", phone);
                }else{
                    object.put("vehicleNumber", phone);
                }

            }

        } catch (JSONException e) {
        }
        weakReference.get().getHttp(BaseManage.URL_v1_Actual_familiarcars, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");
                        // Rollback example: load-more moved page from 2 to 3 and this request
                        // fails. Because page still equals 3, it returns to 2, so the next
                        // load-more asks for page 3 again. Page 0 is never rolled back.
                        if (page == requestPage && requestPage > 0) {
                            page = requestPage - 1;
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on OkHttp's callback thread; only the list update is
                // posted to the UI thread.
                String http = response.body().string();
                Log.e("列表", http);
                try {
                    final JSONObject bodyObj = new JSONObject(http);
                    int code = bodyObj.optInt("code");
                    // Plug_Tool.forLogin receives every response code before the success check.
                    Plug_Tool.forLogin(weakReference.get(), code);
                    if (code == 0) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray jsonArray = bodyObj.optJSONArray("data");
                                // Replace versus append is decided by `page` at the moment the UI
                                // runnable executes.
                                if (page == 0) {
                                    shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);
                                } else {
                                    shyRecyclerListView.getShyAdapte().addDataArray(jsonArray);
                                }
                            }
                        });

                    } else {
                        // A non-zero server code gets the same page rollback as a network failure,
                        // but shows no toast.
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (page == requestPage && requestPage > 0) {
                                    page = requestPage - 1;
                                }
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }


    /**
     * Looks up a single record by plate or phone and shows it as the whole list, wrapping the
     * `data` object in a one-element array and resetting `page` to 0.
     */
    private void seachCar(String vehicleNumber, String driverPhone) {
        JSONObject object = new JSONObject();
        try {
            object.put("vehicleNumber", vehicleNumber);
            object.put("driverPhone", driverPhone);
        } catch (JSONException e) {
        }
        weakReference.get().getHttp("/v1/app/practical/platform/cars/search", object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String http = response.body().string();
                Log.e("列表", http);
                try {
                    final JSONObject bodyObj = new JSONObject(http);
                    int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(weakReference.get(), code);
                    if (code == 0) {
                        JSONObject dataObject = bodyObj.optJSONObject("data");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(dataObject);
                        page = 0;
                        shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);

                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * 添加熟车
     *
     * @param driverId
     */
    private void addCar(String driverId) {
        // Sends only the driverId to the save endpoint. Success shows a toast but does not reload
        // the list, and non-zero codes produce no message.
        JSONObject object = new JSONObject();
        try {
            object.put("driverId", driverId);
        } catch (JSONException e) {
        }
        weakReference.get().postHttp(BaseManage.URL_v1_Actual_familiarcars_save, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String http = response.body().string();
                Log.e("列表", http);
                try {
                    final JSONObject bodyObj = new JSONObject(http);
                    int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(weakReference.get(), code);
                    if (code == 0) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show("添加成功");
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }
}
