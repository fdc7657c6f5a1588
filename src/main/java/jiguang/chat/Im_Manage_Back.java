/*
 * Lazily created shared holder for one OnBackData listener. setOnBack replaces any earlier
 * listener, and IM_Manage reads it on each login state change to pass the reason on as JSON.
 */
package jiguang.chat;

import org.json.JSONObject;

public class Im_Manage_Back {
    private static Im_Manage_Back instance;
    private Im_Manage_Back.OnBackData onBackData;

    public Im_Manage_Back.OnBackData getOnBackData() {
        return this.onBackData;
    }

    public void setOnBack(Im_Manage_Back.OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    public Im_Manage_Back() {
    }

    public static Im_Manage_Back getInstance() {
        if(instance == null) {
            instance = new Im_Manage_Back();
        }

        return instance;
    }

    public interface OnBackData {
        void back(JSONObject obj);
    }
}
