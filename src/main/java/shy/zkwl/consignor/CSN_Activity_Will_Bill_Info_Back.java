/*
 * Holds one lazily created, process-wide instance that stores a single OnBackData listener; the
 * cancel page fetches it after a successful cancel and calls back with an empty JSONObject.
 */
package shy.zkwl.consignor;

import org.json.JSONObject;

public class CSN_Activity_Will_Bill_Info_Back {

    private static CSN_Activity_Will_Bill_Info_Back instance;
    private OnBackData onBackData;

    /**页面添加监听*/
    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    /**页面调用返回参数*/
    public OnBackData getOnBackData() {
        return this.onBackData;
    }

    public static CSN_Activity_Will_Bill_Info_Back getInstance(){
        if (instance == null){
            instance = new CSN_Activity_Will_Bill_Info_Back();
        }
        return instance;
    }
    public interface OnBackData {
        void back(JSONObject json);
    }
}
