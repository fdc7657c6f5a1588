/*
 * Holds one OnBackData listener in a lazily created, process-wide singleton. setOnBack replaces
 * any earlier listener, and getOnBackData returns null until one is set.
 */
package shy.zkwl.plug;

import android.app.Activity;

public class Plug_Activity_Registered_Back {
    public  interface OnBackData{
         void back(Activity activity,int type, String token, String timeStamp);
    }

    public OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(OnBackData onBackData) {

        this.onBackData = onBackData;
    }

    private OnBackData onBackData;

    private static Plug_Activity_Registered_Back instance;
    public static  Plug_Activity_Registered_Back getInstance(){
        if(instance==null){
            instance=new Plug_Activity_Registered_Back();
        }
        return instance;
    }

}
