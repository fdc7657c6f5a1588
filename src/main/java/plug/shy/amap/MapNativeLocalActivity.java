/*
 * Shows a route of points fetched from a server on an AMap map and follows the user along it.
 * onCreate reads a JSON "data" extra and posts its id. The OkHttp response thread parses the
 * points into arrayPoints, starts icon downloads whose last point's outcome triggers drawAll, and
 * sets one circular geofence per point with a receiver for fence entry. drawAll draws markers,
 * circles and a growing polyline and records them per point in allDraw, so a tapped marker maps
 * back to its point. Entering a fence or tapping a point shows an info window that a Timer hides
 * after five seconds, while setContinueStata switches between following and paused modes.
 */
package plug.shy.amap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.XunFeiManage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_ProgressBar;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_ImageBrowse;
import com.meltenex.base.manage.util.Util_Log;
import com.meltenex.base.manage.util.Util_OkhttpDown;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for marker taps, view clicks, map touches and map clicks.
 * Touches and map clicks pause following, and the continue button resumes it.
 */
public class MapNativeLocalActivity extends AmapBase implements AMap.OnMarkerClickListener, View.OnClickListener, AMap.OnMapTouchListener, AMap.OnMapClickListener {

    MarkInfoWindow markInfoWindow;
    Marker marker_in;
    Marker marker_click;
    Marker marker_start;
    Marker marker_end;

    /**
     * Starts true, so the setContinueStata(true) call at the end of onCreate changes nothing on
     * the first run.
     */
    boolean isNativy = true;
    /**
     * Static, so the value is shared by all instances. It is set true when a tapped marker matches
     * no route element and false when it matches one.
     */
    private static boolean isClickmap = true;
    private float Line_Width = 30;    //线宽
    private boolean mReceiverTag = false;   //广播接收者标识
    /**
     * Static index into allDraw of the last tapped marker, or -1 when the tap matched nothing.
     */
    private static int clickIndex = 0;
    /**
     * Each entry is read back through optString as a JSON object string. After an icon download
     * succeeds, the entry is replaced by an object that also carries imagePath.
     */
    private JSONArray arrayPoints = new JSONArray();
    /**
     * Guards fenceList and fenceMap, which the fence SDK callback and the thread started by
     * drawFence2Map both touch.
     */
    private Object lock = new Object();
    private HashMap<String, GeoFence> fenceMap = new HashMap<String, GeoFence>();//地理围栏集合
    private List<GeoFence> fenceList = new ArrayList<GeoFence>();//地理围栏集合
    /**
     * Holds one map per drawn point under the keys MARKER, CIRCLE and POLYLINE. getQueryElement
     * also looks up POLYGON, but drawAll never stores one.
     */
    private List<HashMap<String, Object>> allDraw = new ArrayList<>(); //所有要素
    private LinearLayout addAroundPop;  //圆形围栏根布局
    private List<LatLng> polygonPoints = new ArrayList<LatLng>();
    private GeoFenceClient fenceClient = null;
    /**
     * The builder is never recreated, so every circle center drawn so far stays in the bounds used
     * to frame the camera.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Raw JSON text of the points, passed as is to the list screen. It stays null until a
     * successful response arrives.
     */
    private String arrayPointsStr;
    private JSONObject moduleData;
    /**
     * Static, so it keeps the last value set by any instance. The fence receiver fills it with the
     * point's pointIcon value, and the picture button shows it.
     */
    private static String imagePath = "";
    private Dialog_ProgressBar util_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addAroundPop = findViewById(R.id.addRound);
        aMap.setOnMarkerClickListener(this);
        // setHead creates the progress dialog that the points' answer uses, so it runs first.
        setHead();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                String data = bundle.getString("data");
                moduleData = new JSONObject(data);
                // A missing "id" or bad JSON lands in the empty catch, and then no request is
                // made.
                queryModuleListData(moduleData.getString("id"));
            } catch (JSONException e) {
            }
        }
        XunFeiManage.getInstance(this);
        XunFeiManage.startPlay("您已到达接货地点开始为您导航");
        setContinueStata(true);
    }

    @Override
    public void onClick(View v) {
        // Only the list and back branches return early. The picture and continue branches also
        // fall through to super.onClick.
        if (v.getId() == R.id.view_turn_text) {  //模板列表
            Intent intent = new Intent(this, MapNativeLocalListActivity.class);
            Bundle bundle = new Bundle();
            // Passed even when still null, if the route has not loaded yet.
            bundle.putString("data", arrayPointsStr);
            intent.putExtras(bundle);
            startActivity(intent);
            return;
        }
        if (v.getId() == R.id.back) {
            setBackFinish();
            return;
        }
        if (v.getId() == R.id.picture) { //查看图片
            JSONArray jsonArray = new JSONArray() {
                {
                    // Empty until some fence entry has set it.
                    put(imagePath);
                }
            };
            Util_ImageBrowse.BrowseImage(context, "查看", jsonArray, 0).show();
        }
        if (v.getId() == R.id.contine) {
            setContinueStata(true);
        }
        super.onClick(v);
    }

    private void setHead() {
        TextView query_text = findViewById(R.id.query_text);
        query_text.setVisibility(View.GONE);
        LinearLayout title_liner = findViewById(R.id.title_liner);
        title_liner.setBackground(getResources().getDrawable(R.color.zk_blue));
        TextView title = findViewById(R.id.title);
        title.setTextColor(getResources().getColor(R.color.white));
        TextView tv_rightText = findViewById(R.id.view_turn_text);
        tv_rightText.setVisibility(View.VISIBLE);
        tv_rightText.setOnClickListener(this);
        tv_rightText.setBackground(getResources().getDrawable(R.drawable.nativy_list));

        LinearLayout submit = findViewById(R.id.submit);
        TextView submit_text = findViewById(R.id.submit_text);

        EditText aroud_fence_title = addAroundPop.findViewById(R.id.aroud_fence_title);
        EditText aroud_fence_radius = addAroundPop.findViewById(R.id.aroud_fence_radius);
        EditText aroud_fence_hint = addAroundPop.findViewById(R.id.aroud_fence_hint);

        TextView cancel = addAroundPop.findViewById(R.id.cancel);
        TextView determine = addAroundPop.findViewById(R.id.determine);
        TextView update = addAroundPop.findViewById(R.id.update);

        ImageView picture = addAroundPop.findViewById(R.id.picture);
        picture.setOnClickListener(this);

        submit_text.setVisibility(View.GONE);

        update.setVisibility(View.GONE);

        determine.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        util_progressBar = new Dialog_ProgressBar(this);
    }

    private void setBackFinish() {
        JSONArray jsonArray_backButton = new JSONArray() {
            {
                put("取消");
                put("确定");
            }
        };
        Dialog_Tool dialog_backButton = Dialog_Tool.getInstance(this);
        dialog_backButton.showDialog("导航提示", "是否关闭本地导航?", jsonArray_backButton, new Dialog_Tool.OnBackButton() {
            @Override
            public void Onback(String index, JSONArray jsonArray) {
                // The dialog reports the pressed button's position as a string. Only "1", the
                // second button, closes the activity; "0" does nothing here.
                if (index.equals("1")) //确定
                {
                    finish();
                }
            }

        });
    }


    public void queryModuleListData(String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body carries the template id and a fixed platform tag.
            jsonObject.put("modelId", id);
            jsonObject.put("platform", "android");
        } catch (JSONException e) {
        }
        AppUtil.postHttp(BaseManage.URL_v1_navigation_findNatigationDetailsList, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("数据请求失败");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // OkHttp runs this callback off the main thread, so the UI work further down is
                // posted with runOnUiThread.
                String body = response.body().string();
                JSONObject JSONData = null;
                try {
                    JSONData = new JSONObject(body);
                    // Only code "0" is processed. Any other code, or a body that is not JSON, is
                    // dropped without a message.
                    if (JSONData.optString("code").equals("0")) {
                        Log.e("NatigationDetailsList", body);
                        arrayPointsStr = JSONData.optString("data");
                        arrayPoints = new JSONArray(arrayPointsStr);
                        getImgAll();
                        // setFence must run before setFenceCenter, because addRoundFence uses the
                        // fenceClient that setFence creates.
                        setFence();
                        setFenceCenter();
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * 下载所有图片
     */
    private void getImgAll() {
        // With no points the loop below never runs, so drawAll is not called. The only effects are
        // a location request and a toast.
        if (arrayPoints.length() <= 0) {
            mlocationClient.startLocation();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util_Toast.show("当前模板数据为空");
                }
            });
        }
        for (int i = 0; i < arrayPoints.length(); i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(arrayPoints.optString(i));
                String imageUrl = jsonObject.optString("pointIcon");
                String name = Util_OkhttpDown.getNameFromUrl(imageUrl);
                if (!imageUrl.equals("")) { //有图片
                    // Only values containing "http" are downloaded.
                    if (imageUrl.indexOf("http") > -1) {
                        String filePath = AmapManage.mapplication.getPackageName() + "/" + BaseManage.image;
                        String path = filePath + "/" + name;
                        // Copies i into a new local for the callbacks, because the loop variable
                        // changes on every pass and a lambda or anonymous class may only capture
                        // locals that never change.
                        int index_img = i;
                        final JSONObject finalJSONObject = jsonObject;
                        Util_OkhttpDown.getInstance().download(imageUrl, filePath, new Util_OkhttpDown.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(String path) {
                                try {
                                    finalJSONObject.put("imagePath", path);
                                    // Writes the object back so that drawAll and onDestroy see the
                                    // imagePath field.
                                    arrayPoints.put(index_img, finalJSONObject);
                                } catch (JSONException e) {
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the point's position as the progress value. With 4
                                        // points, a finished download for index 2 shows 3 of 4,
                                        // whatever order the downloads finish in.
                                        util_progressBar.setProgress("数据载入", "下载第" + (index_img + 1) + "条", index_img + 1, arrayPoints.length());
                                        //文件下载好了执行
                                        if (index_img == arrayPoints.length() - 1) {
                                            util_progressBar.dismiss();
                                            // The draw is keyed to the last point's index, not to
                                            // a count of finished downloads. With 3 points it runs
                                            // when index 2's download ends.
                                            drawAll();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onDownloading(int progress) {
                            }

                            @Override
                            public void onDownloadFailed() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed last download still dismisses the dialog and
                                        // draws, so the route appears without that icon.
                                        if (index_img == arrayPoints.length() - 1) {
                                            util_progressBar.dismiss();
                                            drawAll();
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // When the last point has no icon, there is no download to wait for, so the
                    // draw is posted directly.
                    if (i == arrayPoints.length() - 1) {
                        if (imageUrl.equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    util_progressBar.dismiss();
                                    drawAll();
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                Util_Log.e("下载图片错误");
            }
        }
    }

    /**
     * 绘制图
     */
    private void drawAll() {
        // Only the bookkeeping list is cleared here. Overlays added to the map by earlier calls
        // are not removed.
        allDraw.clear();
        // One options object collects the points, and each pass adds a new polyline through all
        // points so far. Point i's POLYLINE therefore covers points 0..i, and 3 points give three
        // overlapping lines.
        PolylineOptions polylineOptions = new PolylineOptions();
        for (int index = 0; index < arrayPoints.length(); index++) {
            HashMap<String, Object> objectItem = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(arrayPoints.optString(index));
                String latitude = jsonObject.optString("latitude");
                String longitude = jsonObject.optString("longitude");
                // The NaN check only catches the literal text "NaN". Empty or non-numeric text
                // throws NumberFormatException, which skips the whole point with no allDraw entry.
                // Coordinates pass through float, which holds about seven significant digits.
                LatLng latLng = new LatLng(Float.valueOf(latitude).isNaN() ? 0 : Float.valueOf(latitude),
                        Float.valueOf(longitude).isNaN() ? 0 : Float.valueOf(longitude));
                // A single point meets both this test and the next one. The end marker then
                // replaces the start marker under MARKER, but both stay on the map.
                if (index == 0) {
                    Marker marker = drawMarker(R.drawable.line_star, latLng);
                    objectItem.put("MARKER", marker);
                    marker_start = marker;
                }
                if (index == arrayPoints.length() - 1) {
                    Marker marker = drawMarker(R.drawable.line_end, latLng);
                    objectItem.put("MARKER", marker);
                    marker_end = marker;
                }
                if (index != 0 && index != arrayPoints.length() - 1) {
                    // Middle points are anchored at the icon's center, while the two-argument
                    // overload anchors the ends at bottom-center (0.5, 1).
                    Marker marker = drawMarker(R.drawable.after_point, latLng, 0.5f, 0.5F);
                    objectItem.put("MARKER", marker);
                }
                //圆形围栏
                String roundFenceRadius = jsonObject.optString("roundFenceRadius");  //围栏半径
                // An empty radius throws here, after the marker is drawn, so that marker stays on
                // the map with no allDraw entry.
                float value = Float.valueOf(roundFenceRadius).isNaN() ? 0 : Float.valueOf(roundFenceRadius);
                Circle circle = drawCircle(latLng, value);
                objectItem.put("CIRCLE", circle);

                polylineOptions.add(new LatLng(Float.valueOf(latitude).isNaN() ? 0 : Float.valueOf(latitude),
                        Float.valueOf(longitude).isNaN() ? 0 : Float.valueOf(longitude))); //添加点
                polylineOptions.width(Line_Width);  //设置线宽
                Polyline polyline = drawlines(polylineOptions);
                objectItem.put("POLYLINE", polyline);

                allDraw.add(objectItem);
            } catch (JSONException e) {
            } catch (NumberFormatException e) {
            }
        }
        // The bounds are built from the circle centers that drawCircle collected, with 150 pixels
        // of padding around them.
        LatLngBounds bounds = boundsBuilder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        polygonPoints.clear();
    }

    /**
     * 画圆
     **/
    private Circle drawCircle(LatLng latLng, float value) {
        LatLng center = new LatLng(latLng.latitude, latLng.longitude);
        Circle circle = aMap.addCircle(new CircleOptions().center(center)
                .radius(value)// 设置圆形的半径
                .strokeColor(Const.STROKE_COLOR)// 设置圆形的边框颜色
                .fillColor(Const.FILL_COLOR)// 设置圆形的填充颜色
                .strokeWidth(Const.STROKE_WIDTH));// 设置圆形的边框粗细
        // Adding the center to the bounds is what lets drawAll frame every point.
        boundsBuilder.include(center);
        return circle;
    }

    /**
     * 描点
     */
    private Marker drawMarker(int resId, LatLng latLng) {
        return drawMarker(resId, latLng, 0.5f, 1);
    }

    /**
     * x and y are anchor fractions of the icon's width and height.
     */
    private Marker drawMarker(int resId, LatLng latLng, float x, float y) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(resId);
        MarkerOptions options = new MarkerOptions().icon(bitmapDescriptor).draggable(false);
        MarkerOptions markerOptions2 = options
                .icon(bitmapDescriptor);
        markerOptions2.draggable(false);
        markerOptions2.anchor(x, y);
        markerOptions2.setFlat(false);
        markerOptions2.position(latLng);
        return aMap.addMarker(markerOptions2);
    }

    /**
     * 绘制线
     */
    private Polyline drawlines(PolylineOptions ployOptions) {
        // drawAll passes the same options object on every pass, so the texture is set again each
        // time.
        ployOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.custtexture));// 设置线的纹理图片
        return aMap.addPolyline(ployOptions);
    }

    /**
     * 查询元素
     */
    private int getQueryElement(String id) {
        // Returns -1 both for an empty list and for no match, and callers treat any negative value
        // as no match. The index is used directly on arrayPoints, so it lines up only while
        // drawAll has skipped no point.
        if (allDraw.size() <= 0) {
            Log.e("tag", "数据为空");
            return -1;
        }
        for (int index = 0; index < allDraw.size(); index++) {
            HashMap<String, Object> itemHashMap = allDraw.get(index);
            Polyline polyline = (Polyline) itemHashMap.get("POLYLINE"); //线
            Polygon polygon = (Polygon) itemHashMap.get("POLYGON"); //方块
            Circle circle = (Circle) itemHashMap.get("CIRCLE"); //圆形
            Marker marker = (Marker) itemHashMap.get("MARKER");  //标记
            // A missing element becomes "-1", so the comparison below needs no null checks.
            String strPolyline = polyline != null ? polyline.getId() : "-1";
            String strPolygon = polygon != null ? polygon.getId() : "-1";
            String strCircle = circle != null ? circle.getId() : "-1";
            String strMarker = marker != null ? marker.getId() : "-1";
            //查询
            if (id.equals(strPolyline) || id.equals(strPolygon) || id.equals(strCircle) || id.equals(strMarker)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //点数据存入
        AmapManage.DemoData = arrayPoints.toString();
        // Unregisters only when registered, because Android throws IllegalArgumentException for a
        // receiver that is not registered.
        if (mReceiverTag) {
            unregisterReceiver(mGeoFenceReceiver);
            mReceiverTag = false;
        }
        if (fenceClient != null) {
            fenceClient.removeGeoFence();
        }
        // Cancels any pending hide task along with the timer's thread.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker_click = marker;
        String id = marker.getId();
        // marker_in and any marker not in allDraw give -1.
        clickIndex = getQueryElement(marker.getId()); //查询再数据集合中的位置
        if (clickIndex < 0) {
            isClickmap = true;
            // Returning false keeps AMap's default marker handling.
            return false;
        }
        isClickmap = false;
        try {
            JSONObject jsonObject = new JSONObject(arrayPoints.optString(clickIndex));
            showInfoWindown(jsonObject, marker.getPosition());
            // showInfoWindown has already scheduled the hide, and this call restarts the
            // five-second countdown.
            setTimeEnd();
        } catch (JSONException e) {
        }
        // Tapping a point pauses following.
        setContinueStata(false);
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        setContinueStata(false);
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        setContinueStata(false);
    }

    public void setContinueStata(boolean state) {
        // Acts only on a real change, so repeated touches don't reapply the style or move the
        // camera again.
        if (isNativy != state) {
            contine.setVisibility(state ? View.GONE : View.VISIBLE);
            // 导航中用定位类型 3，暂停时用定位类型 5
            aMap.setMyLocationStyle(aMap.getMyLocationStyle().myLocationType(state ? 3 : 5));
            // Every switch, in either direction, resets the tilt to flat.
            aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
            isNativy = state;
        }
    }

    /**
     * 设置围栏的中心点
     */
    public void setFenceCenter() {
        for (int index = 0; index < arrayPoints.length(); index++) {
            try {
                JSONObject point = new JSONObject(arrayPoints.optString(index));
                String radius = point.optString("roundFenceRadius");
                String latitude = point.optString("latitude");
                String longitude = point.optString("longitude");
                LatLng latLng = new LatLng(Float.valueOf(latitude).isNaN() ? 0 : Float.valueOf(latitude),
                        Float.valueOf(longitude).isNaN() ? 0 : Float.valueOf(longitude));
                // The point's index becomes the fence's custom id, so the third point gets "2".
                // The receiver maps it back with parsePointIndex.
                addRoundFence(latLng, index + "", radius);
            } catch (JSONException e) {
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * 注册围栏广播接收者
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Connectivity broadcasts are also in the filter, but they fail this test and are
            // ignored.
            if (BaseManage.code_serviceFence_fencein.equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                String customId = bundle.getString("customId");
                String fenceId = bundle.getString("fenceid");
                int pointIndex = parsePointIndex(customId);
                if (pointIndex < 0) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(arrayPoints.optString(pointIndex));
                    String title = jsonObject.optString("name");
                    String radius = jsonObject.optString("roundFenceRadius");
                    String hint = jsonObject.optString("hint");
                    // Stores the raw pointIcon value, not the downloaded path.
                    imagePath = jsonObject.optString("pointIcon");
                    int status = bundle.getInt("event");

                    String latitude = jsonObject.optString("latitude");
                    String longitude = jsonObject.optString("longitude");
                    LatLng latLng = new LatLng(Float.valueOf(latitude).isNaN() ? 0 : Float.valueOf(latitude),
                            Float.valueOf(longitude).isNaN() ? 0 : Float.valueOf(longitude));
                    // Opens the window for the entered point and restarts the hide countdown.
                    showInfoWindown(jsonObject, latLng);
                } catch (JSONException e) {

                }
            }
        }
    };

    private int parsePointIndex(String customId) {
        if (customId == null) {
            return -1;
        }
        try {
            int index = Integer.parseInt(customId);
            // With 5 points, "2" gives 2 and "7" gives -1. Negative text passes through, and the
            // caller rejects it.
            return index < arrayPoints.length() ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 添加圆形围栏
     */
    private void addRoundFence(LatLng latLng, String customId, String radius1) {
        // Empty or non-numeric radius text throws NumberFormatException. setFenceCenter catches
        // it, so only that point's fence is skipped.
        float radius = Float.parseFloat(radius1); //围栏半径
        fenceClient.addGeoFence(new DPoint(latLng.latitude, latLng.longitude), radius, customId);
    }

    private void setFence() {
        // Clears the fences of any earlier client before a new client replaces it.
        if (fenceClient != null) {
            fenceClient.removeGeoFence();
        }
        fenceClient = new GeoFenceClient(getApplicationContext());
        // 初始化广播监听者
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // The fence action is added to the connectivity filter, and the receiver tells the two
        // apart by action.
        intentFilter.addAction(BaseManage.code_serviceFence_fencein);
        // mReceiverTag keeps repeated loads from registering the receiver twice.
        if (!mReceiverTag) {
            // The overload with flags exists from API 33. RECEIVER_NOT_EXPORTED accepts only
            // broadcasts sent by this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mGeoFenceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mGeoFenceReceiver, intentFilter);
            }
            mReceiverTag = true;
        }
        // 通过action触发围栏，可设置封闭区域的触发行为，比如进入、退出、停留，也可以全部一起监听
        fenceClient.createPendingIntent(BaseManage.code_serviceFence_fencein);
        // Only entry into a fence fires an event, not exit or dwell.
        int activatesAction = GeoFenceClient.GEOFENCE_IN; // 进入围栏时触发
        fenceClient.setActivateAction(activatesAction);

        fenceClient
                .setGeoFenceListener(new GeoFenceListener() {
                    // 创建围栏回调
                    @Override
                    public void onGeoFenceCreateFinished(
                            List<GeoFence> geoFenceList, int errorCode,
                            String customId) {

                        // Results are handed to handler, which runs on the main looper, and so
                        // does not depend on the thread the SDK calls back on.
                        Message msg = Message.obtain();
                        if (errorCode == 0) {// 判断围栏是否创建成功
                            synchronized (lock) {
                                // fenceList only grows, so each later success message reprocesses
                                // every earlier fence.
                                fenceList.addAll(geoFenceList);
                            }

                            msg.obj = customId;
                            msg.what = 0;

                        } else {
                            msg.arg1 = errorCode;
                            msg.what = 1;
                        }
                        handler.sendMessage(msg);

                    }

                });
    }

    /**
     * 将创建好的围栏按围栏id存入fenceMap
     */
    private void drawFence2Map() {
        // A new thread starts for every success message. The lock serialises these threads with
        // the SDK callback.
        new Thread() {

            @Override
            public void run() {
                try {
                    synchronized (lock) {

                        if (fenceList == null || fenceList.isEmpty()) {
                            return;
                        }
                        for (final GeoFence fence : fenceList) {
                            // Skips ids that are already stored, since fenceList is reprocessed
                            // every time.
                            if (fenceMap.containsKey(fence.getFenceId())) {
                                continue;
                            }
                            fenceMap.put(fence.getFenceId(), fence);
                        }

                    }
                } catch (Throwable e) {
                }

            }
        }.start();
    }

    /**
     * 处理围栏创建结果
     */
    Handler handler = new Handler() {
        // The Handler is created while the activity is constructed on the main thread, so the
        // no-argument constructor binds it to the main looper. setFence's listener sends 0 on
        // success and 1 with the error code in arg1. Cases 1 and 2 only read their values.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 保存创建好的围栏
                    drawFence2Map();
                    break;
                case 1:
                    int errorCode = msg.arg1;
                    break;
                case 2:
                    String distancelable = (String) msg.obj;
                    break;
            }
        }
    };

    private void showInfoWindown(final JSONObject obj, final LatLng latLng) {
        // marker_in is created once, at the first position shown, and afterwards only moved.
        if (marker_in == null) {
            marker_in = drawMarker(R.drawable.marker_in, latLng);
        }
        if (markInfoWindow == null) {
            markInfoWindow = new MarkInfoWindow(this);
            aMap.setInfoWindowAdapter(markInfoWindow);
        }

        // runOnUiThread runs the block at once when the caller is already on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                markInfoWindow.setData(obj);
                marker_in.setPosition(latLng);
                marker_in.showInfoWindow();
            }
        });
        setTimeEnd();
    }

    TimerTask timerTask;
    /**
     * One Timer thread runs all hide tasks. onDestroy cancels it and sets it to null.
     */
    Timer timer = new Timer();

    private void setTimeEnd() {
        // Cancelling the earlier task means only the latest show decides when the windows hide.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetRoundPop();
                        if (marker_in != null) {
                            marker_in.hideInfoWindow();
                        }
                        if (marker_click != null) {
                            marker_click.hideInfoWindow();
                        }
                    }
                });
                // Cancels this one-shot task from inside its own run, which only marks it as done.
                cancel();
            }
        };
        // The windows hide 5000 ms after the most recent show.
        timer.schedule(timerTask, 5000);
    }

    public void resetRoundPop() {
        // Hides the round-fence panel together with the info windows.
        addAroundPop.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same confirmation dialog as the back button in the title bar.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setBackFinish();
            return true;
        }
        // Only back is consumed; other keys get default handling.
        return super.onKeyDown(keyCode, event);
    }
}
