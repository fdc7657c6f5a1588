/*
 * Holds static JSONArray tables that describe UI entries. tabs_views lists three tabs, each with a
 * title and two drawable resource ids under icon_gray and icon_blue. csn_view_me and csn_view_me2
 * each list eleven grid entries, each with a title and one image resource id. CSN_View_Me gives
 * one of the two grid lists to its adapter depending on the stored companyId, and routes taps by
 * comparing each entry's title, so a title here must match the text compared there. All arrays are
 * built once, when the class is first loaded, and every reader shares them.
 */
package shy.zkwl.consignor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSN_Datas {
    /**
     * Entries are appended in order, so the array index is the tab position: 0 is 货源, 1 is 运单 and
     * 2 is 我的. Each array is an anonymous JSONArray subclass whose instance initializer runs the
     * puts when it is constructed.
     */
    public static JSONArray tabs_views = new JSONArray() {
        {
            // JSONObject.put declares JSONException, so the puts sit inside a try; if one threw,
            // the array would keep only the entries added before it.
            try {
                put(new JSONObject() {{
                    put("title", "货源");
                    put("icon_gray", R.drawable.line_gray);
                    put("icon_blue", R.drawable.line_blue);
                }});
                put(new JSONObject() {{
                    put("title", "运单");
                    put("icon_gray", R.drawable.waybill_gray);
                    put("icon_blue", R.drawable.waybill_blue);
                }});
                put(new JSONObject() {{
                    put("title", "我的");
                    put("icon_gray", R.drawable.me_gray);
                    put("icon_blue", R.drawable.me_blue);
                }});
            } catch (JSONException e) {
            }
        }
    };
    /**
     * CSN_View_Me uses this grid list when the stored companyId is null, empty or the text "null",
     * and also when the stored user data cannot be parsed. The same drawable, invest_icon, serves
     * both 统计 and 投资.
     */
    public static JSONArray csn_view_me = new JSONArray() {
        {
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
                    put("title", "导航模板");
                    put("image", R.drawable.car_main_icon);
                }});
                put(new JSONObject() {{
                    put("title", "统计");
                    put("image", R.drawable.invest_icon);
                }});
                put(new JSONObject() {{
                    put("title", "开票管理");
                    put("image", R.drawable.makeinvoice_icon);
                }});
                put(new JSONObject() {{
                    put("title", "投诉");
                    put("image", R.drawable.complaint_icon);
                }});
                put(new JSONObject() {{
                    put("title", "熟车");
                    put("image", R.drawable.cargo_source_blue);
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
    /**
     * CSN_View_Me chooses this list when a companyId is present. It holds the same eleven titles
     * and images as csn_view_me, in the same order, so the grid looks the same either way.
     */
    public static JSONArray csn_view_me2 = new JSONArray() {
        {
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
                    put("title", "导航模板");
                    put("image", R.drawable.car_main_icon);
                }});
                put(new JSONObject() {{
                    put("title", "统计");
                    put("image", R.drawable.invest_icon);
                }});
                put(new JSONObject() {{
                    put("title", "开票管理");
                    put("image", R.drawable.makeinvoice_icon);
                }});
                put(new JSONObject() {{
                    put("title", "投诉");
                    put("image", R.drawable.complaint_icon);
                }});
                put(new JSONObject() {{
                    put("title", "熟车");
                    put("image", R.drawable.cargo_source_blue);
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
