/*
 * Holds one process-wide listener, created lazily on first getInstance, through which a screen
 * reports back when it finishes.
 */
package shy.zkwl.makecargo;

import org.json.JSONObject;

public class MKG_Activity_Way_Bill_Uplod_Back {
    private static MKG_Activity_Way_Bill_Uplod_Back instance;

    public interface OnBackData{
        public void back(JSONObject data);
    }

    private OnBackData onBackData;

    public OnBackData getOnBackData(){
        return this.onBackData;
    }
    /**
     * Replaces any earlier listener; only the last one set is called.
     */
    public void setOnBack(OnBackData onBackData){
        this.onBackData = onBackData;
    }
    //获取单例模式
    public static MKG_Activity_Way_Bill_Uplod_Back getInstance() {
        if(instance == null){
            instance = new MKG_Activity_Way_Bill_Uplod_Back();
        }
        return instance;
    }
}
