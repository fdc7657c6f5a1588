/*
 * Lazily created process-wide singleton holding one OnBackData listener, letting another screen
 * notify the registered list view through getOnBackData().back(...).
 */
package shy.zkwl.makecargo;

import org.json.JSONObject;

public class ACT_Activity_Familiar_CallBack {
    private static ACT_Activity_Familiar_CallBack actCallBack;
    private OnBackData onBackData;

    public interface OnBackData {
        void back(JSONObject dataValue);
    }

    public OnBackData getOnBackData() {
        return onBackData;
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnBack(OnBackData onBack) {
        this.onBackData = onBack;
    }

    public static ACT_Activity_Familiar_CallBack getInstance() {
        if (actCallBack == null) {
            actCallBack = new ACT_Activity_Familiar_CallBack();
        }
        return actCallBack;
    }
}
