/*
 * Shows a paged, searchable list of vehicles from the vehicles endpoint, passes the tapped entry's
 * JSON to the callback held by MKG_Activity_Car_List_Back, and then closes. The page field is
 * shared state. The query button, the search text watcher and pull-to-refresh reset it to 1, and
 * load-more increments it. Each getListData call sends the current page along with the search
 * text. Every request keeps its own page number, so the UI-thread handler can replace the list for
 * page 1, append later pages, and drop stale replies. onLoadFailed steps page back after a failed
 * load-more.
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

import com.bumptech.glide.RequestBuilder;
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

public class MKG_Activity_Car_List extends ActivityBase implements View.OnClickListener {


    LinearLayout base_left;
    LinearLayout query;
    EditText phone;
    ShyRecyclerListView shyRecyclerListView;

    /**
     * 1-based page number sent as "page" in each request; it is set to 1 before any fresh search
     * and increased before each load-more.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_car_list);

        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        query = findViewById(R.id.query);
        query.setOnClickListener(this);
        phone = findViewById(R.id.phone);
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reload when cleared or when a full phone number / plate length is entered
                if(charSequence.length()<=0||(charSequence.length()==11)||(charSequence.length()==7)){
                    // Resetting page before the fetch makes the reply count as page 1, so it
                    // replaces the list instead of appending to it.
                    MKG_Activity_Car_List.this.page = 1;
                    getListData();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        initList();
        getListData();
    }

    protected void initList() {
        super.onStart();
        shyRecyclerListView.setItemView(R.layout.mkg_activity_car_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View item, int position, JSONArray array) {
                try {
                    JSONObject jsonObject = array.getJSONObject(position);

                    // vehicleIsAudit is used as a key into
                    // MKG_Activity_DriverCarManage.selectStata to get the status label shown after
                    // the plate.
                    String vehicleIsAudit = jsonObject.optString("vehicleIsAudit");
                    String name = jsonObject.optString("name");
                    // A JSON null comes back from optString as the text "null", so that text is
                    // treated as missing and becomes an empty string.
                    if (name == null || name.equals("null")) name = "";
                    String userPhone = jsonObject.optString("phone");
                    if (userPhone == null || userPhone.equals("null")) userPhone = "";
                    String vehicleNumber = jsonObject.optString("vehicleNumber");
                    if (vehicleNumber == null || vehicleNumber.equals("null")) vehicleNumber = "";
                    String vehicleImg = jsonObject.optString("vehicleImg");
                    if (vehicleImg == null || vehicleImg.equals("null")) vehicleImg = "";

                    TextView name_text = item.findViewById(R.id.name);
                    TextView phone = item.findViewById(R.id.phone);
                    TextView car_id = item.findViewById(R.id.car_id);
                    ImageView icon = item.findViewById(R.id.item_img);

                    // Example: plate "ABC123" with vehicleIsAudit "1" shows ABC123 followed by the
                    // selectStata label for key "1" in parentheses. An empty plate sets empty
                    // text, so the row does not keep a plate from an earlier bind.
                    if (vehicleNumber != null && !vehicleNumber.equals("") && !vehicleNumber.equals("null")) {
                        car_id.setText(vehicleNumber + "(" + MKG_Activity_DriverCarManage.selectStata.optString(vehicleIsAudit) + ")");
                    } else {
                        car_id.setText("");
                    }

                    final String img = vehicleImg;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The image loads with memory and disk caching turned off and a 10%
                            // thumbnail first; the head drawable is shown for a null model or a
                            // failed load.
                            Util_Glide.CreatedGlide().load(img)
                                    .skipMemoryCache(true)
                                    .fallback(R.drawable.head)
                                    .error(R.drawable.head)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .thumbnail(0.1f)
                                    .into(icon);
                        }
                    });

                    name_text.setText(name);
                    phone.setText(userPhone);
                    item.findViewById(R.id.more_btn).setVisibility(View.GONE);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A callback must be registered through setOnBack before any row is
                            // tapped, because getOnBackData() is used directly here; the row's raw
                            // JSON object is passed unchanged.
                            MKG_Activity_Car_List_Back.getInstance().getOnBackData().back(jsonObject);
                            finish();
                        }
                    });
                } catch (JSONException e) {

                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int size) {
                // Load-more advances page before fetching, so the reply is appended; if the load
                // fails, onLoadFailed steps page back.
                page++;
                getListData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                MKG_Activity_Car_List.this.page = 1;
                getListData();
            }
        });
    }


    /**
     * Sends page, a fixed limit of 30 and the current search text. page is copied into requestPage
     * so the asynchronous callbacks judge the reply by the page it was requested for, not by the
     * page that is current when it arrives.
     */
    private void getListData() {
        JSONObject object = new JSONObject();
        try {
            object.put("page", page);
            object.put("limit", "30");
            object.put("searchText", phone.getText().toString());
        } catch (JSONException e) {

        }
        final int requestPage = page;
        getHttp(BaseManage.URL_v1_driver_ownerManager_vehicles, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onLoadFailed(requestPage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread, so every list or page change from
                // here on is posted with runOnUiThread.
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);

                    int code = jsonObject.optInt("code");

                    // Plug_Tool.forLogin gets every parsed code first; only code 0 changes the
                    // list, and any other code leaves it as it was.
                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A later page's response that arrives after page was reset is
                                // ignored. Page 1 replaces the adapter data, and any later page
                                // appends to it.
                                if (requestPage > page) return;
                                // Example: with page at 3, a search resets page to 1. The late
                                // page-3 reply has requestPage 3 > 1 and returns early, while the
                                // new page-1 reply replaces the list.
                                if (requestPage == 1) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                                    shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);
                                } else {
                                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                                    shyRecyclerListView.getShyAdapte().addDataArray(jsonArray);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    onLoadFailed(requestPage);
                }


            }
        });
    }

    /**
     * Runs on the UI thread because it reads and changes page and shows a toast. Example: page 2
     * fails while page is still 2, so page drops to 1 and the next load-more asks for page 2
     * again. A failure of page 1, or of a page that a reset has already replaced, leaves page
     * unchanged.
     */
    private void onLoadFailed(final int requestPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed load-more steps page back so the same page is requested again.
                if (page == requestPage && requestPage > 1) page--;
                Toast.makeText(MKG_Activity_Car_List.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * base_left closes the screen, and query restarts the search from page 1 with the text
     * currently in the box.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_left) {
            finish();
        }

        if (v.getId() == R.id.query) {
            page = 1;
            getListData();
        }
    }
}
