/*
 * A lazily created shared holder for one OnBackData listener. Callers register it with setOnBack
 * and later fetch it with getOnBackData to pass a JSONObject back.
 */
package shy.zkwl.makecargo;

import org.json.JSONObject;

public class MKG_Activity_Will_Bill_Info_Back {

    /**
     * Returns null until setOnBack has been called.
     */
    public OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(OnBackData onBack) {
        this.onBackData = onBack;
    }

        /**
         * 事件接口
         */
    private OnBackData onBackData;
    public interface OnBackData
    {
        public void back(JSONObject array);
    }

    private static MKG_Activity_Will_Bill_Info_Back instance;
    public static MKG_Activity_Will_Bill_Info_Back getInstance()
    {
        if(instance==null)
        {
            instance = new MKG_Activity_Will_Bill_Info_Back();
        }
        return instance;
    }
}
