/*
 * Shows a searchable, paged list of drivers and lets the user pick one. onCreate wires the back
 * and query buttons, the phone search box and the list, then loads page 1. The text watcher, the
 * query button, pull-to-refresh and load-more all go through getDriverData, which sends the shared
 * page counter and the current search text. Each response's data array is handed to the list
 * adapter on the UI thread. Tapping a row passes that driver's JSON to the listener held by
 * MKG_Activity_Driver_List_Back and closes the screen, so a listener has to be registered there
 * before this screen is used.
 */
package shy.zkwl.makecargo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Glide;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Driver_List extends ActivityBase implements View.OnClickListener {

    LinearLayout base_left;
    LinearLayout query;
    ShyRecyclerListView shyRecyclerListView;
    /**
     * Page number sent with every request. Search, refresh and the query button reset it to 1,
     * load-more raises it, and a failed request lowers it again, never below 1.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_driver_list);
        base_left = (LinearLayout) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        query = findViewById(R.id.query);
        query.setOnClickListener(this);
        phone = findViewById(R.id.phone);
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 仅在清空或输入 7 位/11 位时刷新
                if (s.length() <= 0 || s.length() == 11 || s.length() == 7) {
                    // Example: typing the 7th or 11th character, or clearing the box, restarts at
                    // page 1. The 8th to 10th characters send nothing.
                    page = 1;
                    getDriverData();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addDriverList();//添加司机列表
        getDriverData();
    }

    EditText phone;

    /**
     * Registers the row layout with the row binding, load-more and pull-to-refresh callbacks.
     * onCreate calls it before the first request.
     */
    protected void addDriverList() {
        super.onStart();
        shyRecyclerListView.setItemView(R.layout.mkg_activity_driver_item,
                new ShyRecyclerListView.OnShyRecyclerListBack() {
                    @Override
                    public void onBindViewHolder(View view, int position, JSONArray data) {
                        try {
                            //这里查询数据 数组从0开始
                            JSONObject jsonObject = data.getJSONObject(position);
                            String isAudit = jsonObject.optString("userIsAudit");
                            String name = jsonObject.optString("name");
                            String phone = jsonObject.optString("phone");
                            String carid = jsonObject.optString("vehicleNumber");
                            // optString returns the text "null" for a JSON null, so the plate and
                            // the avatar both fall back to an empty string.
                            if (carid == null || carid.equals("null")) {
                                carid = "";
                            }
                            String headIcon = jsonObject.optString("headIcon");
                            if (headIcon == null || headIcon.equals("null")) {
                                headIcon = "";
                            }
                            TextView textView_name = view.findViewById(R.id.name);
                            TextView textView_phone = view.findViewById(R.id.phone);
                            TextView textView_carid = view.findViewById(R.id.car_id);
                            ImageView item_img = (ImageView) view.findViewById(R.id.item_img);
                            if (carid != null && !carid.equals("") && !carid.equals("null")) {
                                textView_carid.setText(carid);
                            } else {
                                textView_carid.setText("");
                            }

                            final String head = headIcon;
                            // The avatar is loaded with no memory or disk cache, so a changed
                            // picture shows on each bind. An empty URL or a failed load shows the
                            // head drawable.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Util_Glide.CreatedGlide()
                                            .load(head)
                                            .skipMemoryCache(true)
                                            .fallback(R.drawable.head)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .error(R.drawable.head)
                                            .thumbnail(0.1f)
                                            .into(item_img);
                                }
                            });

                            // The bracketed label is looked up in
                            // MKG_Activity_DriverCarManage.selectStata with the userIsAudit value
                            // as key. An unknown value gives empty brackets.
                            textView_name.setText(name + "(" + MKG_Activity_DriverCarManage.selectStata.optString(isAudit) + ")");
                            textView_phone.setText(phone);

                            view.findViewById(R.id.more_btn).setVisibility(View.GONE);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hands the whole driver row to the listener last registered
                                    // through setOnBack, then closes the picker.
                                    MKG_Activity_Driver_List_Back.getInstance().getOnBackData().back(jsonObject);
                                    finish();
                                }
                            });

                        } catch (JSONException e) {

                        }
                    }
                },
                new ShyRecyclerListView.OnLoading() {
                    @Override
                    public void Loading(int index) {
                        // Asks for the next page. If the call fails, onFailure steps the counter
                        // back.
                        page += 1;
                        getDriverData();
                    }
                },
                new ShyRecyclerListView.OnRefresh() {
                    @Override
                    public void Refresh() {
                        page = 1;
                        getDriverData();
                    }
                }
        );
    }

    /**
     * 获取司机列表
     */
    private void getDriverData() {
        // The request body holds page and limit as strings, with a fixed page size of 30, and the
        // phone box text as searchText, which is empty when the box is clear.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", "" + page);
            jsonObject.put("limit", "" + "30");
            jsonObject.put("searchText", "" + phone.getText().toString());
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_ownerManager_drivers, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more does not keep the next page number.
                        if (page > 1) {
                            // Example: load-more raised page from 2 to 3 and the call failed. Page
                            // returns to 2, so the next load-more asks for 3 again. A failed
                            // page-1 request leaves it at 1.
                            page -= 1;
                        }
                        Toast.makeText(MKG_Activity_Driver_List.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    final int code = jsonObject.optInt("code");
                    // Plug_Tool sees every response code first. Only code 0 updates the list, and
                    // other codes show nothing here.
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray data = jsonObject.optJSONArray("data");
                                // The list is updated inside runOnUiThread, so the view is only
                                // touched on the UI thread.
                                shyRecyclerListView.getShyAdapte().setDataArray(data);
                            }
                        });
                    }
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MKG_Activity_Driver_List.this, "数据解析失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_left) {
            finish();
        }

        if (v.getId() == R.id.query) {
            // Query restarts at page 1 with whatever is in the phone box, including lengths the
            // text watcher skips.
            page = 1;
            getDriverData();
        }
    }
}
