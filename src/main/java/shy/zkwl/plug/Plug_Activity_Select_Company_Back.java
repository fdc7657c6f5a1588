/*
 * Holds one callback in a shared instance created on the first getInstance call; the company
 * picker reads it when a row is tapped and passes that row's JSON object back.
 */
package shy.zkwl.plug;

import org.json.JSONObject;

public class Plug_Activity_Select_Company_Back {
    private static Plug_Activity_Select_Company_Back instance;
    private OnBackData onBackData;

    public OnBackData getOnBackData() {
        return onBackData;
    }

    /**
     * Setting a new callback replaces the earlier one.
     */
    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    public static Plug_Activity_Select_Company_Back getInstance() {
        if (instance == null) {
            instance = new Plug_Activity_Select_Company_Back();
        }
        return instance;
    }

    public interface OnBackData {
        void back(JSONObject object);
    }
}
