/*
 * Holds static tables that describe two sets of bottom tabs and a twelve-item menu. Each table is
 * built once when the class loads and is shared by every caller. Every entry is a JSONObject with
 * a "title" string plus drawable resource ids: tab entries carry an "icon_gray" and an "icon_blue"
 * id, and menu entries carry an "image" id. The arrays are filled by anonymous JSONArray and
 * JSONObject subclasses whose instance initializers call put, so the order of the put calls sets
 * each entry's index. The fields are public and not final, so a change made through any reference
 * is seen by every other user.
 */
package shy.zkwl.makecargo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MKG_Datas
{
    /**
     * Five tabs at indexes 0 to 4. Index 0 has the title "熟货", the same text that MKG_View_Base
     * compares the center title against when it decides whether the left menu gets the 货主列表 item.
     */
    public static JSONArray tabs_drive = new JSONArray(){
        {
            // The catch is empty, so a JSONException from any put leaves this array holding only
            // the entries added before it, and the remaining entries are skipped without any
            // error.
            try {
                put(new JSONObject(){
                    {
                        put("title", "熟货");
                        put("icon_gray", R.drawable.cargo_source_gray);
                        put("icon_blue", R.drawable.cargo_source_blue);
                    }
                });
                put(new JSONObject(){
                    {
                        put("title", "线路");
                        put("icon_gray", R.drawable.line_gray);
                        put("icon_blue", R.drawable.line_blue);
                    }
                });
                put(new JSONObject(){
                    {
                        put("title", "货源");
                        put("icon_gray", R.drawable.cargo_gray);
                        put("icon_blue", R.drawable.cargo_blue);
                    }
                });
                put(new JSONObject(){
                    {
                        put("title", "运单");
                        put("icon_gray", R.drawable.waybill_gray);
                        put("icon_blue", R.drawable.waybill_blue);
                    }
                });
                put(new JSONObject(){
                    {
                        put("title", "我的");
                        put("icon_gray", R.drawable.me_gray);
                        put("icon_blue", R.drawable.me_blue);
                    }
                });
            } catch (JSONException e) {

            }
        }
    };
    /**
     * Four tabs at indexes 0 to 3, so 我的 sits at index 3 here but at index 4 in tabs_drive. Index
     * 4 exists only in tabs_drive.
     */
    public static JSONArray tabs_actual = new JSONArray(){
        {
            try {
                put(new JSONObject(){
                    {
                        put("title", "货源");
                        put("icon_gray", R.drawable.cargo_source_gray);
                        put("icon_blue", R.drawable.cargo_source_blue);
                    }
                });
                // Indexes 0 and 1 use the same icon pairs as indexes 0 and 1 of tabs_drive,
                // although the titles differ (货源 and 熟车 here, 熟货 and 线路 there). A tab's icon
                // therefore does not identify its title.
                put(new JSONObject(){
                    {
                        put("title", "熟车");
                        put("icon_gray", R.drawable.line_gray);
                        put("icon_blue", R.drawable.line_blue);
                    }
                });
                put(new JSONObject(){
                    {
                        put("title", "运单");
                        put("icon_gray", R.drawable.waybill_gray);
                        put("icon_blue", R.drawable.waybill_blue);
                    }
                });
                put(new JSONObject(){
                    {
                        put("title", "我的");
                        put("icon_gray", R.drawable.me_gray);
                        put("icon_blue", R.drawable.me_blue);
                    }
                });
            } catch (JSONException e) {

            }
        }
    };

    /**
     * Menu items use the keys "title" and "image" rather than the tab icon keys. There are twelve
     * entries, at indexes 0 to 11.
     */
    public static JSONArray array = new JSONArray(){
        {
            // As with the tab arrays, a failed put ends the filling here with no error, so the
            // array can end up with fewer than twelve entries and the later indexes would be
            // missing.
            try {
                put(new JSONObject() {{
                    put("title", "钱包");
                    put("image", R.drawable.money_bag_icon);
                }});
                put(new JSONObject() {{
                    put("title", "收付款");
                    put("image", R.drawable.in_out_money_icon);
                }});
                put(new JSONObject() {{
                    put("title", "发布空车");
                    put("image", R.drawable.releas_icon);
                }});
                put(new JSONObject() {{
                    put("title", "车主");
                    put("image", R.drawable.car_main_icon);
                }});
                put(new JSONObject() {{
                    put("title", "加油站");
                    put("image", R.drawable.gasstation_icon);
                }});
                put(new JSONObject() {{
                    put("title", "投诉");
                    put("image", R.drawable.complaint_icon);
                }});
                put(new JSONObject() {{
                    put("title", "聊天");
                    put("image", R.drawable.costerm_server_icon);
                }});
                put(new JSONObject() {{
                    put("title", "投资");
                    put("image", R.drawable.invest_icon);
                }});
                put(new JSONObject() {{
                    put("title", "分享");
                    put("image", R.drawable.phone_icon3);
                }});
                put(new JSONObject() {{
                    put("title", "计算费率");
                    put("image", R.drawable.makeinvoice_icon);
                }});
                put(new JSONObject() {{
                    put("title", "设置");
                    put("image", R.drawable.set_icon);
                }});
                put(new JSONObject() {{
                    put("title", "退出");
                    put("image", R.drawable.sign_out_icon);
                }});
            } catch (JSONException e) {
            }
        }
    };
}
