/*
 * Process-wide holder that carries one selection callback to MKG_Activity_Select_Goods from the
 * screen that opens it; setOnBack replaces any earlier callback.
 */
package shy.zkwl.makecargo;

import org.json.JSONObject;

public class MKG_Activity_Select_Goods_Back {


    public static interface OnBackData{
        public void back(JSONObject object);

    }
    private OnBackData onBackData;

    public OnBackData getOnBackData() {
        return onBackData;
    }

    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }


    private static MKG_Activity_Select_Goods_Back instance;
    /**
     * Created on the first call; later calls return the same instance.
     */
    public static MKG_Activity_Select_Goods_Back getInstance(){
        if(instance==null){
            instance = new MKG_Activity_Select_Goods_Back();
        }
        return instance;
    }

}
