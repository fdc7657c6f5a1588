package jiguang.chat;

import org.json.JSONObject;

public class Im_Manage_Back {
    private static Im_Manage_Back plugActicityImproveInfoBack;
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
        if(plugActicityImproveInfoBack == null) {
            plugActicityImproveInfoBack = new Im_Manage_Back();
        }

        return plugActicityImproveInfoBack;
    }

    public interface OnBackData {
        void back(JSONObject obj);
    }
}
