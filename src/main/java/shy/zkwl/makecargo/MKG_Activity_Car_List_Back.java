/*
 * Holds, in a lazily created singleton, the single callback that MKG_Activity_Car_List calls with
 * the tapped vehicle's JSON; setting a new callback replaces the old one.
 */
package shy.zkwl.makecargo;

import org.json.JSONObject;

public class MKG_Activity_Car_List_Back {
    private static MKG_Activity_Car_List_Back instance;

    public OnBackData getOnBackData() {
        return onBackData;
    }
    public void setOnBack(OnBackData onBack) {
        this.onBackData = onBack;
    }

    private OnBackData onBackData;
    public interface OnBackData {
        void back(JSONObject jsonObject);
    }

    public static MKG_Activity_Car_List_Back getInstance() {
        if (instance == null) {
            instance = new MKG_Activity_Car_List_Back();
        }
        return instance;
    }
}
