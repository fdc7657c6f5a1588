/*
 * Holds one process-wide callback that the driver list calls with the chosen driver's JSON. A
 * screen registers it with setOnBack before opening the list.
 */
package shy.zkwl.makecargo;

import org.json.JSONObject;

public class MKG_Activity_Driver_List_Back {

    private static MKG_Activity_Driver_List_Back instance;


    public interface OnBackData {
        void back(JSONObject data);
    }

    private MKG_Activity_Driver_List_Back.OnBackData onBackData;

    public MKG_Activity_Driver_List_Back.OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(MKG_Activity_Driver_List_Back.OnBackData onBackData) {
        this.onBackData = onBackData;
    }


    /**
     * Created on first use, and later calls return the same object.
     */
    public static MKG_Activity_Driver_List_Back getInstance() {
        if (instance == null) {
            instance = new MKG_Activity_Driver_List_Back();
        }
        return instance;
    }
}
