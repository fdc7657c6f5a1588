/*
 * Keeps one callback in a single shared instance, created on the first getInstance call, so a
 * caller can register it and a picker can later pass back one JSON object.
 */
package shy.zkwl.plug;

import org.json.JSONObject;

public class Plug_Activity_Select_Car_Type_Back {
    private static Plug_Activity_Select_Car_Type_Back instance;
    private OnBackData onBackData;

    public OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    public static Plug_Activity_Select_Car_Type_Back getInstance() {
        if (instance == null) {
            instance = new Plug_Activity_Select_Car_Type_Back();
        }
        return instance;
    }

    public interface OnBackData {
        void back(JSONObject data);
    }
}
