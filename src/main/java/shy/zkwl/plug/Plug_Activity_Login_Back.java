/*
 * Process-wide holder for the single login-result callback: the login screens read it on success,
 * and whoever calls setOnBack receives the result.
 */
package shy.zkwl.plug;

import android.app.Activity;

public class Plug_Activity_Login_Back {

    private static Plug_Activity_Login_Back instance;

    private OnBackData onBackData;

    public OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(OnBackData onBackData){
        this.onBackData = onBackData ;
    }



    public static Plug_Activity_Login_Back getInstance() {
        if (instance == null) {
            instance = new Plug_Activity_Login_Back();
        }
        return instance;
    }


    /**
     * Receives the finishing activity, a Plug_Tool type constant, the token, the timestamp and an
     * update flag.
     */
    public interface OnBackData {
        void back(Activity plug_activity_login, int type,String token,String timestamp,int updata);
    }
}
