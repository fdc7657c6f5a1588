/*
 * Keeps one lazily created shared instance that holds one listener: a caller registers it with
 * setOnBack, and code that has the result later fetches it with getOnBackData and passes a String;
 * registering again replaces the previous listener.
 */
package shy.zkwl.plug;

//修改定金返回
public class MKG_Activity_Earnest_Money_Back {
    private static MKG_Activity_Earnest_Money_Back instance;
    private OnBackData onBackData;
    public OnBackData getOnBackData() {
        return onBackData;
    }
    /**
     * Only one listener is stored, so a second registration overwrites the first.
     */
    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }
    public static MKG_Activity_Earnest_Money_Back getInstance() {
        if (instance == null) {
            instance = new MKG_Activity_Earnest_Money_Back();
        }
        return instance;
    }
    public interface OnBackData {
        void back(String data);
    }
}
