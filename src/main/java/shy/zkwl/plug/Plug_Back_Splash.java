/*
 * Holds one shared callback, set by one caller and fetched by another, that receives an activity
 * with type, value and timestamp strings; the single instance is created on the first getInstance
 * call.
 */
package shy.zkwl.plug;

import android.app.Activity;

public class Plug_Back_Splash {

    public OnBackData getOnBackData() {
        return onBackData;
    }

    private Plug_Back_Splash.OnBackData onBackData;

    public void setOnBack(Plug_Back_Splash.OnBackData backData){
        this.onBackData = backData;
    }

    private static Plug_Back_Splash instance;

    public static Plug_Back_Splash getInstance(){
        if(instance==null){
            instance = new Plug_Back_Splash();
        }
        return instance;
    }

    public interface OnBackData{
        void back(Activity activity,String type, String value,String timestamp);
    }
}
