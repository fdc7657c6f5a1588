/*
 * Holds one lazily created shared instance carrying a single OnBackData callback: one side
 * registers it with setOnBack, and another fetches it with getOnBackData to pass back a
 * JSONObject.
 */
package shy.zkwl.consignor;

import org.json.JSONObject;

public class CSN_Activity_Goods_Ship_Back {
    public interface OnBackData {
        void back(JSONObject json);
    }

    private static CSN_Activity_Goods_Ship_Back instance;

    private OnBackData onBackData;

    public OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    public static CSN_Activity_Goods_Ship_Back getInstance() {
        if (instance == null) {
            instance = new CSN_Activity_Goods_Ship_Back();
        }
        return instance;
    }
}
