package shy.zkwl.plug;

import org.json.JSONObject;

/**
 * 用车条件处理
 */
public class Plug_Activity_Select_Condition_Back_Data {

	private static Plug_Activity_Select_Condition_Back_Data selectTypeBackData;

	private OnBackData onBackData;

	public OnBackData getOnBackData() {
		return onBackData;
	}

	public void setOnBack(OnBackData onBack) {
		this.onBackData = onBack;
	}

	public static Plug_Activity_Select_Condition_Back_Data getInstance() {
		if (selectTypeBackData == null) {
			selectTypeBackData = new Plug_Activity_Select_Condition_Back_Data();
		}
		return selectTypeBackData;
	}

	public interface OnBackData {
		void back(JSONObject allparam);
	}

}
