/*
 * Keeps one lazily created shared instance that holds one listener for a JSONObject result: a
 * caller registers it with setOnBack, and the producing side retrieves it through getOnBackData to
 * call back.
 */
package shy.zkwl.plug;

import org.json.JSONObject;

//修改发票信息返回
public class MKG_Activity_User_InvoiceInfo_Back {
    private static MKG_Activity_User_InvoiceInfo_Back instance;
    private OnBackData onBackData;
    public OnBackData getOnBackData() {
        return onBackData;
    }
    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }
    public static MKG_Activity_User_InvoiceInfo_Back getInstance() {
        if (instance == null) {
            instance = new MKG_Activity_User_InvoiceInfo_Back();
        }
        return instance;
    }
    public interface OnBackData {
        /**
         * The JSONObject is handed over as given, so the receiver works on the same object the
         * sender built.
         */
        void back(JSONObject data);
    }
}
