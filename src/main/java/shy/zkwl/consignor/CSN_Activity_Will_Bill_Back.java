/*
 * Holds one lazily created, process-wide instance that stores a single OnBackData listener: one
 * page registers it with setOnBack, and another page fetches it with getOnBackData to pass a
 * JSONObject back.
 */
package shy.zkwl.consignor;

import org.json.JSONObject;

public class CSN_Activity_Will_Bill_Back {
    private OnBackData onBackData;

    /**页面添加监听*/
    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    /**页面调用返回参数*/
    public OnBackData getOnBackData() {
        return this.onBackData;
    }

    private static CSN_Activity_Will_Bill_Back instance;

    public static CSN_Activity_Will_Bill_Back getInstance(){
        if (instance == null){
            instance = new CSN_Activity_Will_Bill_Back();
        }
        return instance;
    }


    public interface OnBackData {
        void back(JSONObject json);
    }
}
