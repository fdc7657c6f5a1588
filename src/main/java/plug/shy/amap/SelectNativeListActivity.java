/*
 * Shows the server's list of navigation templates and lets the user add one, open one or delete
 * one. onCreate sets up the header, binds the rows through initList, then calls getData. getData
 * posts the signed list request and hands the "data" array to the list adapter on the UI thread.
 * Tapping a row, or a successful save through the submit dialog and addModle, opens
 * MapDataUpdataActivity with that template's JSON as the "data" extra. A long press asks for
 * confirmation and calls deleteModle, which reloads the list through getData when the server
 * answers with code "0".
 */
package plug.shy.amap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener itself, so the header's back and submit bars share the single onClick
 * handler below.
 */
public class SelectNativeListActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Set in onCreate before initList and getData run; the row binding and the network callbacks
     * reach the adapter through it.
     */
    private ShyRecyclerListView shyRecyclerListView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.select_natavi_list);
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        LinearLayout back = findViewById(R.id.back);
        back.setOnClickListener(this);
        LinearLayout submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        TextView submit_text = findViewById(R.id.submit_text);
        // The header's submit bar becomes the add button, and its query text is hidden.
        submit_text.setText("增 加");
        TextView query_text = findViewById(R.id.query_text);
        query_text.setVisibility(View.GONE);
        LinearLayout title_liner = findViewById(R.id.title_liner);
        title_liner.setBackground(getResources().getDrawable(R.color.zk_blue));
        TextView title = findViewById(R.id.title);
        title.setText("模板列表");
        title.setTextColor(getResources().getColor(R.color.white));
        // initList runs first so the row binder and load callback are in place before getData's
        // response fills the adapter.
        initList();
        getData();
    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard on every click before checking the view id; the two ids are
        // tested independently.
        Util_Project.SetHidekeyboard(this);
        if (view.getId() == R.id.back) {
            finish();
        }
        if (view.getId() == R.id.submit) {
            // JSONObject.put declares JSONException, so the form is built inside a try; if it
            // threw, formArray would stay null when passed to the dialog.
            JSONArray formArray = null;
            try {
                // Two text fields for the new template; their "key" values, name and desc, are the
                // same fields onBindViewHolder reads from each list item.
                formArray = new JSONArray() {{
                    put(new JSONObject() {{
                        put("title", "模板名称");
                        put("type", "TextView");
                        put("key", "name");
                    }});
                    put(new JSONObject() {{
                        put("title", "模板说明");
                        put("type", "TextView");
                        put("key", "desc");
                    }});
                }};
            } catch (JSONException e) {

            }
            // Button labels, in order: cancel, then confirm.
            JSONArray cancelArray = new JSONArray();
            cancelArray.put("取消");
            cancelArray.put("确定");
            Log.e("tag111", "getInstance" + context);
            Dialog_Tool.getInstance(context).showDialog("提交模板", "", cancelArray, formArray, new Dialog_Tool.OnBackButtonOrValue() {
                @Override
                public void Onback(String value, JSONArray formArray, JSONObject formData) {
                    // Only value "1" submits the collected formData to addModle; any other value
                    // closes the dialog without a request.
                    if (value.equals("1")) {
                        addModle(formData);
                    }
                }
            });

        }

    }


    /**
     * Passes one template's JSON string under the "data" extra; used both for row taps and after a
     * successful save.
     */
    private void skipMapActivity(String sendData) {
        Intent intent = new Intent(context, MapDataUpdataActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data", sendData);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void initList() {
        // Registers three callbacks: the row binder, a load-more hook and a refresh hook.
        shyRecyclerListView.setItemView(R.layout.select_native_list_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray dataArray) {
                // The click and long-press listeners capture this row's itemObj, so both act on
                // the template the row shows.
                JSONObject itemObj = dataArray.optJSONObject(position);
                TextView title = itemView.findViewById(R.id.title);
                title.setText(itemObj.optString("name"));
                TextView infomation = itemView.findViewById(R.id.infomation);
                infomation.setText(itemObj.optString("desc"));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipMapActivity(itemObj.toString());
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        JSONArray cancelArray = new JSONArray() {{
                            put("取消");
                            put("确定");
                        }};
                        Dialog_Tool.getInstance(context).showDialog("删除模板和数据", "是否确定删除本条模板导航轨迹", cancelArray, new Dialog_Tool.OnBackButton() {
                            @Override
                            public void Onback(String value, JSONArray cancelArray) {
                                // Value "0" does nothing; value "1" deletes the template by the
                                // row's "id" field.
                                if (value.equals("0")) {

                                } else if (value.equals("1")) {
                                    String id = itemObj.optString("id");
                                    deleteModle(id);
                                }

                            }
                        });
                        // Returns true, so the long press is consumed and no click follows.
                        return true;
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int LoadingPage) {
                // The page number is ignored: getData sends no page field and replaces the whole
                // adapter array with the response.
                getData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Refresh only logs and does not call getData.
                Log.e("tag", "刷新");
            }
        });
    }

    /**
     * Fetches every template; the body holds only platform before AppUtil.MD5 replaces it.
     */
    private void getData() {
        JSONObject baseForm = new JSONObject();
        try {
            baseForm.put("platform", "android");
            // signed request body
            baseForm = AppUtil.MD5(ApplicationBase.get(), BaseManage.URL_v1_navigation_findFactoryNavigationModelList, baseForm);
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_navigation_findFactoryNavigationModelList, baseForm, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only a toast is shown, and the list keeps its current rows.
                Util_Toast.show("加载失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp runs this callback off the main thread, so the body is parsed here and
                // only the adapter update is posted with runOnUiThread.
                String result = response.body().string();
                try {
                    JSONObject resultobj = new JSONObject(result);
                    String code = resultobj.optString("code");
                    // Any code other than "0", or a body that isn't JSON, leaves the list
                    // unchanged with no message.
                    if (code.equals("0")) {
                        JSONArray dataObj = resultobj.optJSONArray("data");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shyRecyclerListView.getShyAdapte().setDataArray(dataObj);
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }


    /**
     * Adds userId, taken from the stored "Token" value, and platform to the dialog's form data,
     * then posts it to the save endpoint without passing it through AppUtil.MD5.
     */
    public void addModle(JSONObject obj) {
        try {
            obj.put("userId", Util_Shared_Manage.getString(context, "Token"));
            obj.put("platform", "android");

        } catch (JSONException e) {

        }
        AppUtil.postHttp(BaseManage.URL_v1_navigation_saveFactoryNavigationModel, obj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("保存失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultString = response.body().string();
                try {
                    JSONObject resultobj = new JSONObject(resultString);
                    String code = resultobj.optString("code");
                    String msg = resultobj.optString("name");
                    // On code "0" the template returned under "data" opens in the map screen, the
                    // same way a row tap does.
                    if (code.equals("0")) {
                        JSONObject data = resultobj.optJSONObject("data");
                        skipMapActivity(data.toString());
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * Sends id and platform to the delete endpoint; unlike getData, this body is not passed
     * through AppUtil.MD5.
     */
    private void deleteModle(String id) {
        JSONObject baseForm = new JSONObject();
        try {
            baseForm.put("id", id);
            baseForm.put("platform", "android");
        } catch (JSONException e) {

        }
        AppUtil.postHttp(BaseManage.URL_v1_navigation_deleteFactoryNavigationModel, baseForm, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("删除失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject resultobj = new JSONObject(result);
                    String code = resultobj.optString("code");
                    // The code is checked inside the posted Runnable, so every JSON response
                    // queues a UI task, but only code "0" shows the toast and reloads through
                    // getData.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code.equals("0")) {
                                Util_Toast.show("删除成功!");
                                getData();
                            }
                        }
                    });

                } catch (JSONException e) {

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
