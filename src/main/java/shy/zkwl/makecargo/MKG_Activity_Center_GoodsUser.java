/*
 * Lists shippers for the driver. With empty search text it pages through the familiar list, and
 * with text it searches shippers by name; both use 30 items per page and an offset. The fields
 * page and url are shared state: every getListData call recomputes url from the text. The query,
 * clear and watcher triggers, pull-to-refresh and successful add or remove set page to 1, and
 * load-more increments it. A reply is applied on the UI thread only if it is for the current
 * endpoint and is not ahead of the current page. Rows offer call, add-to-familiar and
 * remove-from-familiar actions, and a successful add or remove reloads the familiar list from its
 * first page.
 */
package shy.zkwl.makecargo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.AppUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Center_GoodsUser extends ActivityBase implements View.OnClickListener {

    EditText phone;
    ShyRecyclerListView shyRecyclerListView;
    /**
     * 1-based page that getListData turns into an offset of (page - 1) * 30; for example, page 3
     * sends offset 60.
     */
    int page = 1;
    /**
     * Endpoint of the latest request. Each response handler uses the endpoint and page captured
     * when its own request was made.
     */
    String url = "";

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Clearing the box and reloading with the now empty text switches to the familiar-list
        // endpoint from page 1; query re-runs the current text from page 1.
        if (v.getId() == R.id.deklegeteAll) {
            // setText("") fires the text watcher, which hides this button but does not fetch,
            // since a length of 0 is not 11.
            phone.setText("");
            page = 1;
            getListData(phone.getText().toString());
        }
        if (v.getId() == R.id.query) {
            page = 1;
            getListData(phone.getText().toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_center_add);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("货主列表");
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        phone = findViewById(R.id.phone);
        findViewById(R.id.deklegeteAll).setOnClickListener(this);
        findViewById(R.id.query).setOnClickListener(this);

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is visible only while the box holds text.
                if (charSequence.length() > 0) {
                    findViewById(R.id.deklegeteAll).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.deklegeteAll).setVisibility(View.GONE);
                }

                // Exactly 11 characters starts a search from page 1 right away; any other
                // non-empty length waits for the query button.
                if (charSequence.length() == 11) {
                    MKG_Activity_Center_GoodsUser.this.page = 1;
                    getListData(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.mkg_activity_center_goods_user_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View item, int position, JSONArray array) {
                JSONObject object = array.optJSONObject(position);
                Plug_Tool.setImageBrowse(context, item.findViewById(R.id.headIcon), object, "headIcon");
                Plug_Tool.setText(item.findViewById(R.id.name), object, "name");
                Plug_Tool.setText(item.findViewById(R.id.companyName), object, "companyName");
                Plug_Tool.setText(item.findViewById(R.id.phone), object, "phone");
                Plug_Tool.setTextInsert(item.findViewById(R.id.count), object, "count", "发货数", "次");

                // Entries without an id are not yet in the familiar list
                if (AppUtil.isEmpty(object.optString("id"))) {
                    // Every bind sets both buttons, so exactly one of remove and add is visible
                    // per row, whatever an earlier bind left.
                    item.findViewById(R.id.deleget).setVisibility(View.GONE);
                    item.findViewById(R.id.add).setVisibility(View.VISIBLE);
                } else {
                    item.findViewById(R.id.deleget).setVisibility(View.VISIBLE);
                    item.findViewById(R.id.add).setVisibility(View.GONE);
                }

                ((TextView) item.findViewById(R.id.call_phone)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String consignorPhone = object.optString("phone");
                        String consignorId = object.optString("id");
                        Plug_Tool.usePhone(context, consignorPhone, consignorId);
                    }
                });

                item.findViewById(R.id.deleget).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String consignorId = object.optString("id");
                        URL_driver_goods_delFamiliar(consignorId);
                    }
                });
                item.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding reads consignorId from the row, while removal reads id.
                        String consignorId = object.optString("consignorId");
                        URL_driver_goods_addFamiliar(consignorId);
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int size) {
                // Load-more re-sends the current text, so it keeps paging whichever endpoint that
                // text selects.
                page++;
                getListData(phone.getText().toString());
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                MKG_Activity_Center_GoodsUser.this.page = 1;
                getListData(phone.getText().toString());
            }
        });
        getListData(phone.getText().toString());
    }

    /**
     * Non-empty text is sent as name to the shipper search, and null or empty text uses the
     * familiar list without a name. url and page are copied into requestUrl and requestPage before
     * the asynchronous call, so the reply can be checked against them.
     */
    private void getListData(String text) {
        JSONObject object = new JSONObject();
        try {

            if (text != null && !text.equals("")) {
                object.put("name", text);
                url = BaseManage.URL_v1_driver_goods_selectConsignorList;
            } else {
                url = BaseManage.URL_v1_driver_goods_familiarList;
            }
            object.put("offset", ((page - 1) * 30));
            object.put("limit", "30");
        } catch (JSONException e) {

        }
        final String requestUrl = url;
        final int requestPage = page;
        getHttp(url, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread, so all list changes are posted with
                // runOnUiThread; a failed request or a body that is not JSON changes nothing.
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);

                    int code = jsonObject.optInt("code");

                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both endpoints fill the list the same way. Page 1 replaces the
                                // data, and later pages append. A response for another endpoint
                                // or for a later page than the current one is stale and dropped.
                                if (!requestUrl.equals(url) || requestPage > page) {
                                    // Example: typing 11 digits while the familiar list is still
                                    // loading switches url to the search endpoint, so the
                                    // familiar-list reply fails the url check and is dropped.
                                    return;
                                }
                                // requestUrl is always one of the two endpoints set in
                                // getListData, so exactly one of the two branches runs.
                                if (requestUrl.equals(BaseManage.URL_v1_driver_goods_familiarList)) {
                                    if (requestPage == 1) {
                                        JSONArray array = jsonObject.optJSONArray("data");
                                        shyRecyclerListView.getShyAdapte().setDataArray(array);
                                    } else {
                                        JSONArray array = jsonObject.optJSONArray("data");
                                        shyRecyclerListView.getShyAdapte().addDataArray(array);
                                    }
                                }
                                if (requestUrl.equals(BaseManage.URL_v1_driver_goods_selectConsignorList)) {
                                    JSONArray array = jsonObject.optJSONArray("data");
                                    if (requestPage == 1) {
                                        shyRecyclerListView.getShyAdapte().setDataArray(array);
                                    } else {
                                        shyRecyclerListView.getShyAdapte().addDataArray(array);
                                    }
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
     * Posts the row's id to the delete-familiar endpoint through AppUtil.postHttp. A failed
     * request, a body that is not JSON or a non-zero code leaves the screen unchanged.
     */
    private void URL_driver_goods_delFamiliar(String consignorId) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", consignorId);
        } catch (JSONException e) {

        }
        AppUtil.postHttp(BaseManage.URL_v1_driver_goods_delFamiliar, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(string);

                    int code = jsonObject.optInt("code");

                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        // Reloads the familiar list with empty text from the first page.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                page = 1;
                                // Passing an empty string makes getListData choose the
                                // familiar-list endpoint, whatever text is still in the box.
                                getListData("");
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * Posts consignorId to the add-familiar endpoint. A failed request, a body that is not JSON or
     * a non-zero code leaves the screen unchanged.
     */
    private void URL_driver_goods_addFamiliar(String consignorId) {
        JSONObject object = new JSONObject();
        try {
            object.put("consignorId", consignorId);
        } catch (JSONException e) {

        }
        AppUtil.postHttp(BaseManage.URL_v1_driver_goods_addFamiliar, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(string);

                    int code = jsonObject.optInt("code");

                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        // The reload is posted to the UI thread and shows the familiar list from
                        // the first page.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the box keeps the search text in step with the familiar
                                // list about to be shown; the watcher fires but does not fetch,
                                // because the length is 0.
                                phone.setText("");
                                page = 1;
                                getListData("");
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }
}
