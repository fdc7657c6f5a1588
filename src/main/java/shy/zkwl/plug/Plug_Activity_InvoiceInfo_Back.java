/*
 * Holds one process-wide OnBackData listener that another screen registers with setOnBack; the
 * invoice form calls back on it after a successful submit. getInstance creates the single instance
 * on its first call, and setOnBack replaces any earlier listener.
 */
package shy.zkwl.plug;

import org.json.JSONObject;

public class Plug_Activity_InvoiceInfo_Back {
    private static Plug_Activity_InvoiceInfo_Back instance;
    private Plug_Activity_InvoiceInfo_Back.OnBackData onBackData;

    public Plug_Activity_InvoiceInfo_Back.OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(Plug_Activity_InvoiceInfo_Back.OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    public static Plug_Activity_InvoiceInfo_Back getInstance() {
        if (instance == null) instance = new Plug_Activity_InvoiceInfo_Back();
        return instance;
    }
    public interface OnBackData {
        public void back(JSONObject jsonObject);
    }

}
