/*
 * Shows the server's list of navigation templates and lets the user add, open or delete one,
 * opening MapNativeLocalActivity for a tapped or newly saved template. onCreate wires the header,
 * binds rows through initList, then calls getData to fill the adapter on the UI thread. The submit
 * dialog hands its form data to addModle. A long press confirms and calls deleteModle, which
 * reloads the list on code "0". Here getData posts an unsigned body while deleteModle signs its
 * body with AppUtil.MD5, failed requests show no message, and no refresh callback is registered.
 */
package plug.shy.amap;

import android.content.Intent;
import android.os.Bundle;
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
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectNativeListActivityLocal extends ActivityBase implements View.OnClickListener {
    /**
     * Looked up in onCreate before initList and getData, which both reach the adapter through it.
     */
    ShyRecyclerListView shyRecyclerListView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Uses the same select_natavi_list layout as the other list screen, but leaves the title
        // and submit label as the layout defines them; only colors and query_text visibility
        // change.
        setContentView(R.layout.select_natavi_list);
        LinearLayout back = findViewById(R.id.back);
        back.setOnClickListener(this);
        LinearLayout submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        TextView query_text = findViewById(R.id.query_text);
        query_text.setVisibility(View.GONE);
        LinearLayout title_liner = findViewById(R.id.title_liner);
        title_liner.setBackground(getResources().getDrawable(R.color.zk_blue));
        TextView title = findViewById(R.id.title);
        title.setTextColor(getResources().getColor(R.color.white));
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        initList();
        getData();
    }

    @Override
    public void onClick(View view) {
        // Unlike the other list screen, no keyboard hiding happens first; back and submit are
        // tested independently.
        if (view.getId() == R.id.back) {
            finish();
        }
        if (view.getId() == R.id.submit) {
            // put declares JSONException, so the form is built inside a try; formArray stays null
            // if it threw.
            JSONArray formArray = null;
            try {
                // The "key" values name and desc match the fields onBindViewHolder reads from each
                // row.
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
            JSONArray cancelArray = new JSONArray();
            cancelArray.put("取消");
            cancelArray.put("确定");
            Dialog_Tool.getInstance(context).showDialog("提交模板", "", cancelArray, formArray, new Dialog_Tool.OnBackButtonOrValue() {
                @Override
                public void Onback(String value, JSONArray formArray, JSONObject formData) {
                    // Only value "1" saves; any other value closes the dialog without a request.
                    if (value.equals("1")) {
                        addModle(formData);
                    }
                }
            });

        }

    }


    /**
     * Same hand-off as a row tap: the template's JSON string goes under the "data" extra to
     * MapNativeLocalActivity.
     */
    private void skipMapActivity(String sendData) {
        Intent intent = new Intent(context, MapNativeLocalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("data", sendData);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void initList() {
        // The third argument is null, so no refresh handler is supplied here.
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
                                // Value "0" does nothing; value "1" deletes by the row's "id"
                                // field.
                                if (value.equals("0")) {

                                } else if (value.equals("1")) {
                                    String id = itemObj.optString("id");
                                    deleteModle(id);
                                }

                            }
                        });
                        // Returning true consumes the long press so the click does not also fire.
                        return true;
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int LoadingPage) {
                // The page number is ignored; getData replaces the whole adapter array each time.
                getData();
            }
        }, null);
    }

    /**
     * Posts only the platform field, without passing the body through AppUtil.MD5.
     */
    private void getData() {

        JSONObject baseForm = new JSONObject();
        try {
            baseForm.put("platform", "android");
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_navigation_findFactoryNavigationModelList, baseForm, new Callback() {
            // A network failure is dropped silently; the list keeps its rows.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp runs this callback off the main thread; the parsed bodyObj is captured
                // and read again inside the posted Runnable.
                String result = response.body().string();
                try {
                    JSONObject bodyObj = new JSONObject(result);
                    String code = bodyObj.optString("code");
                    // A code other than "0", or a body that isn't JSON, changes nothing.
                    if (code.equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray dataObj = bodyObj.optJSONArray("data");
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
     * Adds userId from the stored "Token" value and platform to the dialog's form data before
     * posting it to the save endpoint.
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

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject resultobj = new JSONObject(result);
                    String code = resultobj.optString("code");
                    String msg = resultobj.optString("name");
                    // On code "0" the template returned under "data" opens in
                    // MapNativeLocalActivity; failures give no message.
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
     * Deletes one template by id; the body is passed through AppUtil.MD5 before posting.
     */
    private void deleteModle(String id) {
        JSONObject baseForm = new JSONObject();
        try {
            baseForm.put("id", id);
            baseForm.put("platform", "android");
            // signed request body
            baseForm = AppUtil.MD5(ApplicationBase.get(), BaseManage.URL_v1_navigation_deleteFactoryNavigationModel, baseForm);
        } catch (JSONException e) {

        }
        AppUtil.postHttp(BaseManage.URL_v1_navigation_deleteFactoryNavigationModel, baseForm, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject resultobj = new JSONObject(result);
                    String code = resultobj.optString("code");
                    // Only code "0" posts the toast and the reload to the UI thread; other codes
                    // do nothing.
                    if (code.equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show("删除成功!");
                                getData();
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }
}
