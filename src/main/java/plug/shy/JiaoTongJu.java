package plug.shy;

import android.app.Activity;
import android.util.Log;

import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper of the transport-platform location SDK: registers the app once, then reports the start
 * (loading) and the end (unloading) of each waybill.
 */
public class JiaoTongJu {
    private static final String TAG = "JiaoTongJu";
    /** SDK environment used by InitSDK: "release" for the platform, "debug" for its test system. */
    public static final String INIT = "release";
    // Issued by the provincial platform to the freight company.
    static final String APP_SECURITY = "YOUR_APP_SECURITY";
    static final String ENTERPRISE_SENDER_CODE = "YOUR_ENTERPRISE_SENDER_CODE";

    public static void InitSDK(Activity activity, String environment) {
        // The platform requires the app id to equal the package name.
        LocationOpenApi.init(activity, activity.getPackageName(), APP_SECURITY, ENTERPRISE_SENDER_CODE, environment, new OnResultListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "init ok");
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.e(TAG, "init failed " + code + " " + msg);
            }
        });
    }

    /** waybill: the waybill JSON (id or billNum, loading/unloading area and code, plate, driver). */
    public static void startSDK(Activity activity, String waybill, OnResultListener listener) throws JSONException {
        JSONObject object = new JSONObject(waybill);
        LocationOpenApi.start(activity, object.optString("vehicleNumber"), object.optString("driverName"), "", toShippingNotes(object), listener);
    }

    public static void stopSDK(Activity activity, String waybill, OnResultListener listener) throws JSONException {
        JSONObject object = new JSONObject(waybill);
        LocationOpenApi.stop(activity, object.optString("vehicleNumber"), object.optString("driverName"), "", toShippingNotes(object), listener);
    }

    static ShippingNoteInfo[] toShippingNotes(JSONObject object) {
        ShippingNoteInfo info = new ShippingNoteInfo();
        String number = object.optString("billNum");
        info.setShippingNoteNumber(number.equals("") ? object.optString("id") : number);
        info.setSerialNumber("0000");
        info.setStartCountrySubdivisionCode(object.optString("loadingAreaCode"));
        info.setEndCountrySubdivisionCode(object.optString("unloadingAreaCode"));
        info.setStartLocationText(object.optString("loadingArea"));
        info.setEndLocationText(object.optString("unloadingArea"));
        return new ShippingNoteInfo[]{info};
    }
}
