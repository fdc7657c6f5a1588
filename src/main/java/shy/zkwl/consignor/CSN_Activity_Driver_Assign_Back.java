/*
 * Holds one process-wide OnBackData listener that the driver-assign screen calls after a
 * successful publish.
 */
package shy.zkwl.consignor;

import org.json.JSONObject;

public class CSN_Activity_Driver_Assign_Back {
    private static CSN_Activity_Driver_Assign_Back instance;
    private CSN_Activity_Driver_Assign_Back.OnBackData onBackData;

    public CSN_Activity_Driver_Assign_Back.OnBackData getOnBackData() {
        return onBackData;
    }

    /**
     * Replaces any earlier listener; null clears it, and the assign screen then skips the call.
     */
    public void setOnBack(CSN_Activity_Driver_Assign_Back.OnBackData onback) {
        this.onBackData = onback;
    }

    public static CSN_Activity_Driver_Assign_Back getInstance() {
        if (null == instance) {
            instance = new CSN_Activity_Driver_Assign_Back();
        }
        return instance;
    }

    public interface OnBackData {
        public void back(JSONObject object);
    }
}
