/*
 * Shows the user's route list as a custom view and keeps it current: construction inflates the
 * layout, wires the header and add button, configures how rows bind, then fetches the list. Each
 * row splits its "line" value into start and end areas, opens a goods screen when tapped, and
 * deletes the route after a confirmation dialog. The list is fetched again after a route is added,
 * after a successful delete, when a push message arrives with code "1", and when the list asks for
 * more data. Network callbacks are not assumed to run on the main thread, so every UI change goes
 * through the activity held by the weak reference.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_JiGuang;
import com.meltenex.base.manage.util.View_Head_Select_Button;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class MKG_View_Line extends MKG_View_Base implements View.OnClickListener {
    /**
     * Holds the hosting activity. Toasts and reloads run through its runOnUiThread, and new
     * screens are started through it. init casts the context to ActivityBase, so any other context
     * type fails at construction.
     */
    WeakReference<ActivityBase> weakReference;
    ShyRecyclerListView shyRecyclerListView;
    TextView type, add_button;
    /**
     * Only read in getListData, where fetched data is applied only while this is 1. The page
     * number passed to the loading callback is not stored here.
     */
    int page = 1;
    boolean isShowDelegatel = false;
    View_Head_Select_Button view_head_selectButton;


    /**
     * Every constructor ends in init, so the layout, listeners and first fetch are set up however
     * the view is created.
     */
    public MKG_View_Line(Context context) {
        super(context);
        init(context);
    }

    public MKG_View_Line(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MKG_View_Line(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        weakReference = new WeakReference<>((ActivityBase) context);
        // The layout is inflated with no parent, so its root layout params are not applied; they
        // are set by hand on the next line.
        View view = LayoutInflater.from(context).inflate(R.layout.mkg_fragment_line, null);
        // The inflated layout fills this view in both directions.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(view);
        shyRecyclerListView = view.findViewById(R.id.shyRecyclerListView);
        base_center_title = view.findViewById(R.id.base_center_title);
        base_center_title.setText("线路");
        base_right_message = view.findViewById(R.id.base_right_message);
        base_right_message.setText("");
        base_left_back_img = view.findViewById(R.id.base_left_back_img);
        // The left header image is replaced with the add drawable. Clicks on base_left, base_right
        // and base_right_message fall through to super.onClick, because the switch here handles
        // only add_button.
        base_left_back_img.setBackground(getResources().getDrawable(R.drawable.add));
        base_left_back_img.setVisibility(VISIBLE);
        base_right_message.setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(GONE);
        view.findViewById(R.id.base_left).setOnClickListener(this);
        view.findViewById(R.id.base_right).setOnClickListener(this);
        add_button = view.findViewById(R.id.add_button);
        add_button.setOnClickListener(this);

        // Row binding is configured before the first fetch is started.
        addListItem();
        getListData();

        // Registered under this class's simple name. Only a message whose "code" string is exactly
        // "1" triggers a reload.
        Util_JiGuang.getInstance().addOnBack(new Util_JiGuang.OnBackData() {
            @Override
            public void back(JSONObject object) {
                if (object.optString("code").equals("1")) {
                    getListData();
                }
            }
        }, MKG_View_Line.class.getSimpleName());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.add_button:
                // The add callback is registered before the add activity starts, so it is already
                // in place when that screen reports back. Its work is posted through
                // runOnUiThread, so it also works when called off the main thread.
                MKG_Activity_Line_Add_Back.getInstance().setOnBack(new MKG_Activity_Line_Add_Back.OnBackData() {
                    @Override
                    public void back(JSONObject object) {

                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "线路增加成功", Toast.LENGTH_SHORT).show();
                                getListData();
                            }
                        });


                    }
                });
                intent.setClass(getContext(), MKG_Activity_Line_Add.class);
                weakReference.get().startActivity(intent);
                break;

        }

    }

    /**
     * Sets the row layout and its binder, a loading handler that reloads the whole list, and a
     * refresh handler that does nothing.
     */
    protected void addListItem() {
        shyRecyclerListView.setItemView(R.layout.mkg_fragment_line_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int positon, JSONArray arrar) {
                try {
                    final JSONObject object = arrar.getJSONObject(positon);
                    String are_start = "";
                    String are_end = "";
                    String line = object.optString("line");
                    // Example: "A-B" gives start "A" and end "B". "A-B-C" splits into three parts,
                    // so both sides stay empty. "A-" splits into just ["A"], because split drops
                    // trailing empty strings, so both stay empty as well.
                    if (line != null && !line.equals("")) {
                        if (line.indexOf("-") != -1) {
                            String[] strings = line.split("-");
                            if (strings.length == 2) {
                                are_start = strings[0];
                                are_end = strings[1];
                            }
                        }
                    }
                    ((TextView) view.findViewById(R.id.area_start)).setText(are_start);
                    ((TextView) view.findViewById(R.id.area_end)).setText(are_end);

                    // The whole row object is passed as a JSON string under "data".
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(weakReference.get(), MKG_Activity_Line_Source_Goods.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);

                        }
                    });


                    // The delete control is made visible on every row.
                    View delegate = view.findViewById(R.id.delegate);
                    delegate.setVisibility(View.VISIBLE);
                    delegate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The first label goes with index "0", which deletes the row. The
                            // second goes with "1", which only shows the cancellation toast.
                            JSONArray array = new JSONArray() {{
                                put("确定");
                                put("取消");
                            }};

                            Dialog_Tool.getInstance(getContext()).showDialog("删除提示", "是否确定删除这一条线路", array, new Dialog_Tool.OnBackButton() {
                                @Override
                                public void Onback(String index, JSONArray array) {
                                    if (index.equals("0")) {
                                        delefateListData(object.optString("id"));
                                    }
                                    if (index.equals("1")) {
                                        Toast.makeText(getContext(), "删除取消", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int page) {
                getListData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {

            }
        });
    }

    /**
     * Deletes one route by id, sent under the capitalised key "Id". On success it shows a toast
     * and reloads. A non-zero code or a network failure shows a failure toast. Unparsable bodies
     * are ignored without feedback.
     */
    private void delefateListData(String id) {
        String stoken = Util_Shared_Manage.getString(getContext(), "Token");
        String stimestamp = Util_Shared_Manage.getString(getContext(), "timestamp");
        long time = new Long(new Date().getTime());
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
        String fdate = formatter.format(date);

        JSONObject object = new JSONObject();
        try {
            object.put("Id", id);
        } catch (JSONException e) {
        }


        // The request body carries only "Id". The token, stored timestamp and formatted date built
        // above are not part of it.
        AppUtil.getHttp(BaseManage.URL_v1_driver_line_del, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can only be read once, so it is read into a string before parsing.
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    int code = json.optInt("code");
                    // Every parsed code is passed to Plug_Tool.forLogin before the success check,
                    // including 0.
                    Plug_Tool.forLogin(getContext(), code);
                    // optInt returns 0 when "code" is missing, so a body such as {"msg":"x"}
                    // counts as success and reloads the list.
                    if (code == 0) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                getListData();
                            }
                        });
                    } else {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Sends an empty JSON object to the list endpoint. A network failure or an unparsable body
     * leaves the list as it is, with no message to the user. On code 0 the adapter's data is
     * replaced on the UI thread.
     */
    private void getListData() {
        String stoken = Util_Shared_Manage.getString(getContext(), "Token");
        String stimestamp = Util_Shared_Manage.getString(getContext(), "timestamp");
        long time = new Long(new Date().getTime());
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
        String fdate = formatter.format(date);
        JSONObject object = new JSONObject();
        weakReference.get().getHttp(BaseManage.URL_v1_driver_line_list, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    final JSONObject json = new JSONObject(body);
                    int code = json.optInt("code");
                    // As with delete, forLogin sees every parsed code before success is decided.
                    Plug_Tool.forLogin(getContext(), code);

                    if (code == 0) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // While page is 1, the fetched array replaces the adapter's data.
                                // If the response has no "list" array, optJSONArray gives null and
                                // that null is passed to setDataArray.
                                if (page == 1) {
                                    JSONArray array = json.optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().setDataArray(array);
                                }
                            }
                        });
                    }

                } catch (JSONException e) {

                }

            }
        });
    }


}
