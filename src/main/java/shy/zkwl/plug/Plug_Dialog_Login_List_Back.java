/*
 * Holds one shared callback, set through setOnBack, that Plug_Dialog_Login_List calls with the
 * tapped account object. getInstance creates the holder lazily, and a later setOnBack replaces the
 * earlier listener.
 */
package shy.zkwl.plug;

import org.json.JSONObject;

public class Plug_Dialog_Login_List_Back {
    private static Plug_Dialog_Login_List_Back instance;
    private OnBackData onBackData;

    public OnBackData getOnBackData() {
        return onBackData;
    }

    /**
     * 回调
     */
    public interface OnBackData {
        void back(JSONObject object);
    }

    /**
     * 点击监听
     */
    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    public static Plug_Dialog_Login_List_Back getInstance() {
        if (instance == null) {
            instance = new Plug_Dialog_Login_List_Back();
        }
        return instance;
    }

}
