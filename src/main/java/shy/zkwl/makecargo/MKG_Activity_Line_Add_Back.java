/*
 * Lazily created singleton holding one listener for route-added events; setOnBack replaces any
 * earlier listener, and MKG_Activity_Line_Add calls back(null) on it after a successful submit.
 */
package shy.zkwl.makecargo;

import org.json.JSONObject;

//路线添加回调函数
public class MKG_Activity_Line_Add_Back {

    private static MKG_Activity_Line_Add_Back instance;

    private OnBackData onBackData;

    public OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    public static MKG_Activity_Line_Add_Back getInstance() {
        if (instance == null) {
            instance = new MKG_Activity_Line_Add_Back();
        }
        return instance;
    }

    public interface OnBackData {
        void back(JSONObject orderV);
    }
}
