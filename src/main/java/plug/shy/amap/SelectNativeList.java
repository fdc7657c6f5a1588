/*
 * Shows a dialog listing navigation templates fetched from a server endpoint. Tapping a row
 * records its id in ids and reports the row to the OnSelectListClick listener; a long press asks
 * for confirmation, deletes the template on the server and reloads the list. The submit button
 * opens a form for a name and description, saves it as a new template and reports the saved
 * record. Network results reach the views through a Handler created in onCreate, which runs before
 * onCreateView, so the handler exists before the first request returns.
 */
package plug.shy.amap;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.base.SelectDialogBase;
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

public class SelectNativeList extends SelectDialogBase implements View.OnClickListener {
    OnSelectListClick onSelectListClick;
    ShyRecyclerListView shyRecyclerListView;
    /**
     * Id of the template last tapped or last saved.
     */
    public String ids;
    /**
     * Must be set before a row is tapped or a save succeeds, because the listener is called
     * without a null check.
     */
    public void setOnSelectListClick(OnSelectListClick onSelectListClick) {
        this.onSelectListClick = onSelectListClick;
    }
    private Handler handler = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the thread that runs onCreate, so runnables posted to it run there.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.select_natavi_list, container);
        setHead(view);
        shyRecyclerListView = view.findViewById(R.id.shyRecyclerListView);
        // The list is set up before data is requested so the adapter exists when the response
        // arrives.
        initList();
        getData();
        return view;
    }

    private void setHead(View v){
        ((LinearLayout) v.findViewById(R.id.back)).setOnClickListener(this);
        ((LinearLayout)v.findViewById(R.id.submit)).setOnClickListener(this);
        ((TextView)v.findViewById(R.id.query_text)).setVisibility(View.GONE);
        ((LinearLayout)v.findViewById(R.id.title_liner)).setBackground(getResources().getDrawable(R.color.zk_blue));
        ((TextView)v.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.back){
            this.dismiss();
        }

        if(view.getId() == R.id.submit){

            // Describes the form: two text fields, each with a title, a type and the key its value
            // is stored under, here name and desc.
            JSONArray fromProperty = null;
            try {
                fromProperty = new JSONArray(){{
                    this.put(new JSONObject(){{
                        this.put("title","模板名称");
                        this.put("type","TextView");
                        this.put("key","name");
                    }});
                    this.put(new JSONObject(){{
                        this.put("title","模板说明");
                        this.put("type","TextView");
                        this.put("key","desc");
                    }});
                }};
            } catch (JSONException e) {
            }
            // Button labels for the form dialog, cancel first and confirm second.
            JSONArray jsonArray= new JSONArray() {
                {
                    this.put("取消");
                    this.put("确定");
                }
            };


            Dialog_Tool.getInstance(getContext()).showDialog("提交模板","",jsonArray,fromProperty,new Dialog_Tool.OnBackButtonOrValue() {
                @Override
                public void Onback(String value, JSONArray jsonArray, JSONObject result) {

                    // Only the value "1" saves; any other value sends no request.
                    if(value.equals("1")){
                        addModle(result);
                    }
                }
            });
        }

    }

    private void initList() {

        shyRecyclerListView.setItemView(R.layout.select_native_list_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View holder, int pos, JSONArray array) {
                final JSONObject itemObj = array.optJSONObject(pos);
                ((TextView)holder.findViewById(R.id.title)).setText(itemObj.optString("desc"));
                ((TextView)holder.findViewById(R.id.infomation)).setText(itemObj.optString("name"));
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // ids is updated before the listener runs, so the listener can read it.
                        ids = itemObj.optString("id");
                        onSelectListClick.itenmClick(itemObj,false);

                    }
                });

                holder.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        // Button labels for the delete confirmation; the chosen button comes back
                        // as value.
                        final JSONArray array = new JSONArray(){
                            {
                                this.put("取消");
                                this.put("确定");
                            }
                        };
                        Dialog_Tool.getInstance(getContext()).showDialog("删除模板和数据","是否确定删除本条模板导航轨迹",array,new Dialog_Tool.OnBackButton() {
                            @Override
                            public void Onback(String value, JSONArray array) {
                                if(value.equals("0")){
                                    return ;
                                }
                                // Only "1" sends the delete for this row's id.
                                if(value.equals("1")){
                                    String id = itemObj.optString("id");
                                    deleteModle(id);
                                }

                            }
                        });
                        // Returning true consumes the long press, so releasing the touch does not
                        // run the row's click listener.
                        return true;
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int pos) {
                // Any load-more request reloads the whole list; the position is not used.
                getData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Pull to refresh only logs and does not reload.
                Log.e("tag","刷新");

            }
        });
    }

    private void getData() {
        JSONObject postObj = new JSONObject();
        try {
            // platform is the only field sent.
            postObj.put("platform", "android");
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_navigation_findFactoryNavigationModelList, postObj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject j = new JSONObject(string);
                    String code = j.optString("code");

                    // Only code "0" counts as success; other codes, a failed request or an
                    // unparseable body leave the list unchanged.
                    if (code.equals("0")) {
                        JSONArray data = j.optJSONArray("data");

                        // The adapter is updated through the handler so the change runs on the
                        // handler's thread rather than in the HTTP callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                shyRecyclerListView.getShyAdapte().setDataArray(data);
                            }
                        });

                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Saves the form result as a new template; the passed object itself is modified, gaining
     * userId and platform before it is posted.
     */
    public void addModle(JSONObject jsonObject) {

        try {
            // The stored "Token" value is sent as userId alongside the fields from the form.
            jsonObject.put("userId", Util_Shared_Manage.getString(getContext(),"Token"));
            jsonObject.put("platform", "android");
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_navigation_saveFactoryNavigationModel, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is posted through the handler like the other view work.
                        Util_Toast.show("保存失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject j = new JSONObject(string);
                    String code = j.optString("code");
                    String msg = j.optString("name");


                    // On success the returned record becomes the selection: its id goes into ids
                    // and it is reported like a tapped row.
                    if (code.equals("0")) {
                        JSONObject data = j.optJSONObject("data");
                        ids = data.optString("id");
                        onSelectListClick.itenmClick(data,false);

                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Deletes one template by id; failure shows a toast, and success shows a toast and reloads.
     */
    private void deleteModle(String id) {
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("id", id);
            postObj.put("platform", "android");
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_navigation_deleteFactoryNavigationModel, postObj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("删除失败!");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject j = new JSONObject(string);
                    String code = j.optString("code");

                    if (code.equals("0")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show("删除成功!");
                            }
                        });
                        // After a successful delete the list is fetched again so the removed
                        // template disappears.
                        getData();
                    }
                } catch (JSONException e) {
                }
            }
        });
    }



    /**
     * Callback for a chosen or newly saved template; both callers in this class pass false for
     * del.
     */
    public interface OnSelectListClick {
        public void itenmClick(JSONObject obj,boolean del);
    }
}
