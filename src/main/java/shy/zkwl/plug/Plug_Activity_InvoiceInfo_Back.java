package shy.zkwl.plug;

import org.json.JSONObject;

/**
 * Process-wide holder for the listener that the invoice form calls after a successful save.
 */
public class Plug_Activity_InvoiceInfo_Back {
    private static Plug_Activity_InvoiceInfo_Back plugActicityImproveInfoBack;
    private Plug_Activity_InvoiceInfo_Back.OnBackData onBackData;

    public Plug_Activity_InvoiceInfo_Back.OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(Plug_Activity_InvoiceInfo_Back.OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    /**
     * Created lazily on first call. The listener stays registered until setOnBack replaces it.
     */
    public static Plug_Activity_InvoiceInfo_Back getInstance() {
        if (plugActicityImproveInfoBack == null) plugActicityImproveInfoBack = new Plug_Activity_InvoiceInfo_Back();
        return plugActicityImproveInfoBack;
    }
    public interface OnBackData {
        public void back(JSONObject jsonObject);
    }

}
