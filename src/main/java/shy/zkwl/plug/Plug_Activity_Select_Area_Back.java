/*
 * Holds one callback in a single shared instance, created on the first getInstance call, through
 * which the area picker returns the chosen province, city, district and a code and area summary.
 */
package shy.zkwl.plug;

import org.json.JSONObject;

public class Plug_Activity_Select_Area_Back {
    private static Plug_Activity_Select_Area_Back instance;
    private OnBackData onBackData;

    public OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    public static Plug_Activity_Select_Area_Back getInstance() {
        if (instance == null) {
            instance = new Plug_Activity_Select_Area_Back();
        }
        return instance;
    }

    public interface OnBackData {
        void back(JSONObject select_sheng, JSONObject select_shi, JSONObject select_qu, JSONObject select_area);
    }
}
