/*
 * Shows a list of companies fetched through Plug_Datas, lets the user narrow it by a title search,
 * and returns the tapped row through the callback held by Plug_Activity_Select_Company_Back. The
 * full list is kept in array and search results in arrayTemp, and the adapter is given one or the
 * other.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.View_Query;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Select_Company extends ActivityBase implements View.OnClickListener {
    ShyRecyclerListView shyRecyclerListView;
    View_Query view_query;
    String view_query_str = "";
    /**
     * Full list as last loaded; the search always filters this, never the currently shown results.
     */
    JSONArray array = new JSONArray();
    JSONArray arrayTemp = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_select_company);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_left_back = findViewById(R.id.base_left_back); // 返回文字
        base_left_back.setText("取消");
        base_left_back.setVisibility(View.VISIBLE);
        findViewById(R.id.base_left_back_img).setVisibility(View.GONE);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("选择托运方");
        base_right_message_img = findViewById(R.id.base_right_message_img); // 消息
        base_right_message_img.setVisibility(View.GONE);
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView); // 列表
        shyRecyclerListView.setItemView(R.layout.plug_activity_company_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray arr) {
                // Tapping a row sends that row's object to the registered callback, if any, then
                // closes the screen.
                final JSONObject object = arr.optJSONObject(position);
                Plug_Tool.setText(view.findViewById(R.id.text), object, "title");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Plug_Activity_Select_Company_Back.OnBackData onBackData = Plug_Activity_Select_Company_Back.getInstance().getOnBackData();
                        if (onBackData != null) {
                            onBackData.back(object);
                        }
                        finish();
                    }
                });
            }
        }, null, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
            }
        });

        // Runs once at creation; the list stays empty until the response arrives, and a search
        // before then finds nothing.
        getData();

        view_query = findViewById(R.id.view_query);
        view_query.sethint("请输入托运方");
        view_query.setOnBack(new View_Query.OnBack() {
            @Override
            public void editChang(String text) {
                // Only clearing the box restores the full list; typing alone does not filter.
                if (text.length() == 0) {
                    view_query_str = "";
                    shyRecyclerListView.getShyAdapte().setDataArray(array);
                }
            }

            @Override
            public void back(String text) {
                // Submitting filters by plain, case-sensitive substring match on title, so "Log"
                // keeps "Logistics" but not "logistics"; submitting empty text leaves the list as
                // it is.
                view_query_str = text;
                if (view_query_str.length() > 0) {
                    // A fresh array on each search, so earlier results do not pile up.
                    arrayTemp = new JSONArray();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = null;
                        try {
                            object = array.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (object.optString("title").contains(view_query_str)) arrayTemp.put(object);
                    }
                    shyRecyclerListView.getShyAdapte().setDataArray(arrayTemp);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The cancel button's click goes straight to the base class handler.
        super.onClick(view);
    }

    void getData() {
        Plug_Datas.getCompanyListData(new Plug_Datas.OnBack() {
            @Override
            public void back(final String json) {
                // The fetched text is handled on the UI thread, where the adapter can be updated.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A response that is not a JSON array is ignored and the earlier list
                            // stays.
                            array = new JSONArray(json);
                            shyRecyclerListView.getShyAdapte().setDataArray(array);
                        } catch (JSONException e) {

                        }
                    }
                });
            }
        });
    }
}
