/*
 * Keeps one shared OnBackData callback in a lazily created instance, so one screen can register a
 * listener with setOnBack and another can hand a JSONObject back through getOnBackData.
 */
package shy.zkwl.makecargo;

import org.json.JSONObject;

public class MKG_Activity_Car_Add_Back {
    private OnBackData onBackData;

    public OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }

    private static MKG_Activity_Car_Add_Back instance;

    public static MKG_Activity_Car_Add_Back getInstance(){
        if(instance==null){
            instance = new MKG_Activity_Car_Add_Back();
        }
        return instance;
    }


   public   interface  OnBackData{
         void back(JSONObject jsonObject);
    }

}
