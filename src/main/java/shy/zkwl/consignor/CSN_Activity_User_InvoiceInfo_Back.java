/*
 * Process-wide holder for one OnBackData listener: a screen registers it via setOnBack, and others
 * fetch it through getInstance().getOnBackData() and call back after checking for null.
 */
package shy.zkwl.consignor;

import org.json.JSONObject;

public class CSN_Activity_User_InvoiceInfo_Back {

    private CSN_Activity_User_InvoiceInfo_Back.OnBackData onBackData;

    public interface OnBackData{
        void back(JSONObject object);
    }

    public CSN_Activity_User_InvoiceInfo_Back.OnBackData getOnBackData() {
        return onBackData;
    }

    /**
     * 回调
     * @param onBackData
     */
    public void setOnBack( CSN_Activity_User_InvoiceInfo_Back.OnBackData onBackData){
        this.onBackData=onBackData;
    }

    private static CSN_Activity_User_InvoiceInfo_Back instance;

    public static CSN_Activity_User_InvoiceInfo_Back getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (instance == null){
            instance = new CSN_Activity_User_InvoiceInfo_Back();
        }
        return instance;
    }

}
