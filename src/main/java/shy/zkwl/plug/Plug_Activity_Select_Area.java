/*
 * Lets the user pick a province, then a city, then a district from a bundled JSON tree, and hands
 * the picks back through the callback held by Plug_Activity_Select_Area_Back. onCreate loads the
 * tree, binds the three lists, then replays earlier picks passed in as extras. Each replay step
 * reads the list the step before it filled, so they must run province, city, district. Clicks and
 * replay both go through setSelectData, which stores picks and updates labels, and
 * setNextListData, which refills the lists below. The limit extra decides how deep the lists open.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Project;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Select_Area extends ActivityBase implements View.OnClickListener {
    /**
     * Labels showing the chosen province, city and district names; each is empty when that level
     * has no pick.
     */
    TextView sheng, shi, qu;
    /**
     * areaData is the whole tree: an array of provinces with code, name and a cities array, whose
     * entries carry their districts again under cities.
     */
    JSONArray areaData, shiData, quData;
    ShyRecyclerListView shyRecyclerListView_sheng, shyRecyclerListView_shi, shyRecyclerListView_qu;
    /**
     * Current picks; a pick at one level clears the levels below it, because setSelectData
     * replaces all three at once.
     */
    JSONObject select_sheng, select_shi, select_qu;
    /**
     * Depth values compared against the limit extra: limitShi loads cities but keeps the district
     * list empty, limitQu loads both cities and districts.
     */
    public static String limitShi = "1", limitQu = "2";
    /**
     * Defaults to limitQu but is overwritten by the extra in onCreate; if the extra is missing it
     * becomes null, and then neither clicks nor replay open the city or district lists.
     */
    public String limit = limitQu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_area);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("选择位置");

        base_right_message = findViewById(R.id.base_right_message); // 消息
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message_img = findViewById(R.id.base_right_message_img); // 消息
        base_right_message_img.setVisibility(View.GONE);
        base_right_message.setText("确定");
        base_right_message.setOnClickListener(this);
        sheng = findViewById(R.id.sheng);
        shi = findViewById(R.id.shi);
        qu = findViewById(R.id.qu);
        shyRecyclerListView_sheng = findViewById(R.id.shyRecyclerListView_sheng); // 省
        shyRecyclerListView_shi = findViewById(R.id.shyRecyclerListView_shi); // 市
        shyRecyclerListView_qu = findViewById(R.id.shyRecyclerListView_qu); // 区
        try {
            Bundle bundle = getIntent().getExtras();
            // A missing countrywide extra reads as 0, so the first entry is dropped unless the
            // caller passes 1.
            int countrywide = bundle.getInt("countrywide");
            limit = bundle.getString("limit");
            // A parse error here or in a replayed extra is caught below and ends onCreate quietly,
            // leaving whatever lists were already set.
            areaData = new JSONArray(Util_Project.getJson("areaData.json", context));
            if (countrywide != 1) areaData.remove(0); // 不是全国
            setListItem();
            // Shows all provinces, clears the city list and leaves the district list as it is.
            setNextListData(null, null);
            // Each extra is a JSON object string; only its code field is used to find the matching
            // row.
            String select_sheng_json = bundle.getString("sheng");
            String select_shi_json = bundle.getString("shi");
            String select_qu_json = bundle.getString("qu");
            if (select_sheng_json != null) {
                JSONObject item = new JSONObject(select_sheng_json);
                String sheng_code = item.optString("code");
                // Searches the province list just loaded, so an unknown code leaves nothing
                // picked.
                JSONArray arr_sheng = shyRecyclerListView_sheng.getShyAdapte().getArray();
                for (int i = 0; i < arr_sheng.length(); i++) {
                    JSONObject obj = arr_sheng.optJSONObject(i);
                    if (obj.optString("code").equals(sheng_code)) {
                        JSONArray tempShi = obj.optJSONArray("cities");
                        // Unlike a province click, this fills the city list whatever the limit is;
                        // for example a province with three cities shows those three and an empty
                        // district list.
                        setSelectData(obj, null, null);
                        setNextListData(tempShi, new JSONArray());
                        LinearLayoutManager layoutManager = shyRecyclerListView_sheng.getLinearLayoutManager();
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        layoutManager.setStackFromEnd(true);
                        break;
                    }
                }
            }
            // The shi extra is applied only when limit equals limitShi or limitQu.
            if ((limit != null && limitQu != null && (limit.equals(limitShi) || limit.equals(limitQu))) && select_shi_json != null) {
                JSONObject item = new JSONObject(select_shi_json);
                String shi_code = item.optString("code");
                // The city list holds only the cities of the replayed province, so a city extra
                // without a matching province extra finds nothing here.
                JSONArray arr_shi = shyRecyclerListView_shi.getShyAdapte().getArray();
                for (int i = 0; i < arr_shi.length(); i++) {
                    JSONObject obj = arr_shi.optJSONObject(i);
                    if (obj.optString("code").equals(shi_code)) {
                        // Keeps the province set by the province step above.
                        setSelectData(select_sheng, obj, null);
                        JSONArray tempQu = obj.optJSONArray("cities");
                        // Re-sets the same city array and fills districts only under limitQu;
                        // under limitShi the district list is emptied.
                        setNextListData(arr_shi, limit.equals(limitQu) ? tempQu : new JSONArray());
                        LinearLayoutManager layoutManager = shyRecyclerListView_shi.getLinearLayoutManager();
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        layoutManager.setStackFromEnd(true);
                        break;
                    }
                }
            }
            if ((limit != null && limitQu != null && limit.equals(limitQu)) && select_qu_json != null) {
                JSONObject item = new JSONObject(select_qu_json);
                String qu_code = item.optString("code");
                // The district list was filled by the city step, so this only matches after a city
                // was replayed under limitQu.
                JSONArray arr_qu = shyRecyclerListView_qu.getShyAdapte().getArray();
                for (int i = 0; i < arr_qu.length(); i++) {
                    JSONObject obj = arr_qu.optJSONObject(i);
                    if (obj.optString("code").equals(qu_code)) {
                        // Keeps the replayed province and city so the labels end up showing all
                        // three names.
                        setSelectData(select_sheng, select_shi, obj);
                        LinearLayoutManager layoutManager = shyRecyclerListView_qu.getLinearLayoutManager();
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        layoutManager.setStackFromEnd(true);
                        break;
                    }
                }
            }


        } catch (JSONException e) {

        }
    }

    /**
     * Binds one row layout for each of the three lists; each row shows the item's name and its
     * click moves the selection down one level.
     */
    protected void setListItem() {
        shyRecyclerListView_sheng.setItemView(R.layout.plug_activity_area_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray arr) {
                JSONObject object = arr.optJSONObject(position);
                TextView text = view.findViewById(R.id.text);
                String name = object.optString("name");
                JSONArray tempShi = object.optJSONArray("cities");
                text.setText(name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking a province clears any city and district pick.
                        setSelectData(object, null, null);
                        // Cities load only when the limit is limitShi or limitQu; the district
                        // list is emptied at the same time so districts of another province do not
                        // remain.
                        if (limit != null && limitQu != null && (limit.equals(limitShi) || limit.equals(limitQu))) {
                            setNextListData(tempShi, new JSONArray());
                        }
                    }
                });
            }
        }, null, null);
        shyRecyclerListView_shi.setItemView(R.layout.plug_activity_area_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray arr) {
                JSONObject object = arr.optJSONObject(position);
                TextView text = view.findViewById(R.id.text);
                String name = object.optString("name");
                JSONArray temp = object.optJSONArray("cities");
                text.setText(name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Keeps the current province and clears any district pick.
                        setSelectData(select_sheng, object, null);
                        // Under limitQu the city list is re-set to the same array and the district
                        // list gets this city's districts; otherwise the district list is left
                        // unchanged.
                        if (limit != null && limitQu != null && limit.equals(limitQu))
                            setNextListData(arr, temp);
                    }
                });
            }
        }, null, null);
        shyRecyclerListView_qu.setItemView(R.layout.plug_activity_area_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray arr) {
                JSONObject object = arr.optJSONObject(position);
                TextView text = view.findViewById(R.id.text);
                String name = object.optString("name");
                text.setText(name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deepest level: only the picks change, there is nothing below to load.
                        setSelectData(select_sheng, select_shi, object);
                    }
                });
            }
        }, null, null);
    }

    /**
     * The parameters shadow the fields, hence the this prefix; a null level shows an empty label.
     */
    private void setSelectData(JSONObject select_sheng, JSONObject select_shi, JSONObject select_qu) {
        this.select_sheng = select_sheng;
        this.select_shi = select_shi;
        this.select_qu = select_qu;
        sheng.setText(this.select_sheng != null ? this.select_sheng.optString("name") : "");
        shi.setText(this.select_shi != null ? this.select_shi.optString("name") : "");
        qu.setText(this.select_qu != null ? this.select_qu.optString("name") : "");
    }

    /**
     * Always puts the full province tree back in the first list; a null city array empties the
     * city list, while a null district array leaves the district list untouched.
     */
    private void setNextListData(JSONArray tempShi, JSONArray tempQu) {
        shyRecyclerListView_sheng.getShyAdapte().setDataArray(areaData);
        if (tempShi != null) shyRecyclerListView_shi.getShyAdapte().setDataArray(tempShi);
        else shyRecyclerListView_shi.getShyAdapte().setDataArray(new JSONArray());
        if (tempQu != null) shyRecyclerListView_qu.getShyAdapte().setDataArray(tempQu);
    }

    @Override
    public void onClick(View view) {
        // Both the back arrow and the confirm text report the current picks before closing, so
        // backing out still returns a result.
        if (view.getId() == R.id.base_left || view.getId() == R.id.base_right_message) {
            // The callback is read from the shared holder at click time; with none registered the
            // screen just closes.
            Plug_Activity_Select_Area_Back.OnBackData onBackData = Plug_Activity_Select_Area_Back.getInstance().getOnBackData();
            if (onBackData != null) {
                JSONObject object = new JSONObject();
                try {
                    // The summary uses the deepest pick: with a province and a city but no
                    // district, code and area come from the city. With no pick at all the summary
                    // stays an empty object.
                    if (select_qu != null) {
                        object.put("code", select_qu.optString("code"));
                        object.put("area", select_qu.optString("name"));
                    } else if (select_shi != null) {
                        object.put("code", select_shi.optString("code"));
                        object.put("area", select_shi.optString("name"));
                    } else if (select_sheng != null) {
                        object.put("code", select_sheng.optString("code"));
                        object.put("area", select_sheng.optString("name"));
                    }
                } catch (JSONException e) {

                }
                // Passes the three raw picks, any of which may be null, together with the summary.
                onBackData.back(select_sheng, select_shi, select_qu, object);
            }
            finish();
        }
    }
}
