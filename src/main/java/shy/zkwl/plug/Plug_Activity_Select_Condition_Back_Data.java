/*
 * Holds one process-wide OnBackData callback in a lazily created singleton. setOnBack must be
 * called before the condition screen submits, because that screen reads it through getOnBackData.
 */
package shy.zkwl.plug;

import org.json.JSONObject;

/**
 * 用车条件处理
 */
public class Plug_Activity_Select_Condition_Back_Data {

	private static Plug_Activity_Select_Condition_Back_Data instance;

	private OnBackData onBackData;

	public OnBackData getOnBackData() {
		return onBackData;
	}

	public void setOnBack(OnBackData onBack) {
		this.onBackData = onBack;
	}

	public static Plug_Activity_Select_Condition_Back_Data getInstance() {
		if (instance == null) {
			instance = new Plug_Activity_Select_Condition_Back_Data();
		}
		return instance;
	}

	public interface OnBackData {
		void back(JSONObject allparam);
	}

}
