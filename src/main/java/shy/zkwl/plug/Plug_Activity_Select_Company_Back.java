package shy.zkwl.plug;

import org.json.JSONObject;

/**
 * Process-wide holder for the company picker's listener. It receives the chosen row and stays
 * registered until replaced.
 */
public class Plug_Activity_Select_Company_Back {
    private static Plug_Activity_Select_Company_Back infoImproveBack;
    private OnBackData onBackData;

    public OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    public static Plug_Activity_Select_Company_Back getInstance() {
        if (infoImproveBack == null) {
            infoImproveBack = new Plug_Activity_Select_Company_Back();
        }
        return infoImproveBack;
    }

    public interface OnBackData {
        void back(JSONObject object);
    }
}
