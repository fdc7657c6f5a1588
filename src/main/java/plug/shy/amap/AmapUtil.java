/*
 * Runs a one-shot high-accuracy location request through the AMap location client and reports the
 * result to a caller callback as a JSON object. It then logs the fix to a file and saves it to
 * shared storage. getAmapLocation builds and starts the client. Its listener converts the fix,
 * tears the client down and passes the fix to addDBLocation. When the fix looks empty,
 * addDBLocation can call getAmapLocation again once, guarded by the retried flag. A static helper
 * measures the straight-line distance between two coordinates.
 */
package plug.shy.amap;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Util_File_Manage;
import com.meltenex.base.manage.util.Util_Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位
 */
public class AmapUtil {

    Util_File_Manage util_file_manage;
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    Context contextm;
    OnAmapLocation onAmapLocationm;
    /**
     * Set just before the single re-request in addDBLocation and never cleared here, so one
     * instance retries at most once.
     */
    boolean retried;

    /**
     * Keeps the context and callback in fields so addDBLocation can reuse them for the retry. Each
     * call builds a fresh client that replaces the one in mlocationClient.
     */
    public void getAmapLocation(Context context, final OnAmapLocation onAmapLocation) {
        contextm = context;
        onAmapLocationm = onAmapLocation;
        //初始化定位
        mlocationClient = new AMapLocationClient(context);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位是否只定位一次
        mLocationOption.setOnceLocation(true);
        //单次定位时获取最新的定位结果
        mLocationOption.setOnceLocationLatest(true);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //定位监听
        mlocationClient.setLocationListener(new AMapLocationListener() {


            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                JSONObject jsonObject = new JSONObject();
                try {
                    Log.e("aMapLocation", " aMapLocation2 =" + jsonObject + "code");
                    jsonObject.put("lat", aMapLocation.getLatitude());
                    jsonObject.put("lon", aMapLocation.getLongitude());
                    jsonObject.put("address", aMapLocation.getAddress());
                    jsonObject.put("time", aMapLocation.getTime());
                    jsonObject.put("speed", aMapLocation.getSpeed());
                    jsonObject.put("adcode", aMapLocation.getAdCode());
                    jsonObject.put("province", aMapLocation.getProvince());
                    jsonObject.put("city", aMapLocation.getCity());
                    jsonObject.put("street", aMapLocation.getDistrict());
                    jsonObject.put("district", aMapLocation.getDistrict());
                    jsonObject.put("errorCode", aMapLocation.getErrorCode());
                    jsonObject.put("accuracy", aMapLocation.getAccuracy());
                    // The callback gets the JSON before the client is torn down and before the fix
                    // is stored, so it fires even when addDBLocation later decides to retry.
                    onAmapLocation.back(jsonObject);
                    Util_Log.e("定位：" + jsonObject.toString());
                } catch (JSONException e) {
                    onAmapLocation.back(null);

                    mlocationClient.startLocation();
                }

                // Releasing the client and setting it to null is what lets the retry check in
                // addDBLocation (mlocationClient == null) pass.
                if (null != mlocationClient) {
                    mlocationClient.stopLocation();
                    mlocationClient.onDestroy();
                    mlocationClient = null;
                    mLocationOption = null;
                }
                // Runs after teardown, so any retry it triggers starts from a new client.
                addDBLocation(aMapLocation);
            }
        });
        //启动定位
        mlocationClient.startLocation();

    }

    /**
     * 入库定位（包括android手机的基站、wifi信号获取到的位置）
     *
     * @param aMapLocation 定位对象
     */
    private void addDBLocation(AMapLocation aMapLocation) {

        //回调一，空
        if (aMapLocation == null) {
            return;
        }
        float accuracy = aMapLocation.getAccuracy();
        int amapLocationType = aMapLocation.getLocationType();
        int ErrorCode = aMapLocation.getErrorCode();


        //创建对象
        if (util_file_manage == null) {
            String FilePath = BaseManage.FILEPATH + BaseManage.log;
            // The file name is the simple class name plus .txt; for example,
            // plug.shy.amap.AmapUtil gives AmapUtil.txt.
            String FileName = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + ".txt";
            util_file_manage = new Util_File_Manage(FilePath, FileName);
        }
        //写入内容
        util_file_manage.outClassMessege(this, "类型" + amapLocationType + "\n" + "精度：" + accuracy + "\n" + "时间：" + aMapLocation.getTime() + "\n" + "经度：" + aMapLocation.getLatitude() + "\n" + "纬度：" + aMapLocation.getLongitude());
        //回调2，错误码为0且经度不为0，或纬度不为0，或区域编码不为空
        if ((ErrorCode == 0 && aMapLocation.getLongitude() != 0) || (aMapLocation.getLatitude() != 0) || !aMapLocation.getAdCode().equals("")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(BaseManage.AMAP_Latitude, aMapLocation.getLatitude());
                jsonObject.put(BaseManage.AMAP_Longitude, aMapLocation.getLongitude());
                jsonObject.put(BaseManage.AMAP_Address, aMapLocation.getAddress());
                jsonObject.put(BaseManage.AMAP_Time, aMapLocation.getTime());
                jsonObject.put(BaseManage.AMAP_Speed, aMapLocation.getSpeed());
                jsonObject.put(BaseManage.AMAP_AddWay, aMapLocation.getLocationType());

                jsonObject.put(BaseManage.AMAP_Adcode, aMapLocation.getAdCode());
                jsonObject.put(BaseManage.AMAP_Province, aMapLocation.getProvince());
                jsonObject.put(BaseManage.AMAP_City, aMapLocation.getCity());
                jsonObject.put(BaseManage.AMAP_District, aMapLocation.getDistrict());

                jsonObject.put(BaseManage.AMAP_Accuracy, accuracy);
            } catch (JSONException e) {

            }
            // Saved under Gps_Location even if a put failed. In that case the JSON holds only the
            // keys added before the failure. The return skips the retry.
            Util_Shared_Manage.addData(contextm, "Gps_Location", String.valueOf(jsonObject));//保存gps数据
            return;
        }

        //否则就开启定位功能并在定位一次
        if (mlocationClient == null && onAmapLocationm != null && !retried) {
            retried = true;
            getAmapLocation(contextm, onAmapLocationm);
        }


    }

    /**
     * 计算两个经纬度之间的距离
     *
     * @param lat1 起点纬度
     * @param lon1 起点经度
     * @param lat2 终点纬度
     * @param lon2 终点经度
     * @return 两点间的直线距离
     */
    public static float SurveyDistance(double lat1, double lon1, double lat2, double lon2) {
        // Builds each LatLng in (latitude, longitude) order, so callers must pass latitude first
        // for both points.
        return AMapUtils.calculateLineDistance(new LatLng(lat1, lon1), new LatLng(lat2, lon2));
    }

    /**
     * Receives the location JSON, or null when building it threw.
     */
    public interface OnAmapLocation {
        void back(JSONObject locationData);
    }
}
