/*
 * Shows fence entries from a JSON array on a map, draws the geofences in fenceList as circles and
 * polygons, and reports fence events by voice and an info panel that closes on its own. onCreate
 * wires up the marker listener and the panel, then parses either AmapManage.DemoData or the
 * built-in sample into points and arrayPoints. Map taps collect polygon vertices with markers.
 * Handler message 0 starts drawFence2Map, which draws each fence not yet drawn on a worker thread
 * under a lock, adds a center marker, fits the camera and clears the taps. Fence broadcasts and
 * marker clicks both turn a number into an index into arrayPoints and fill the panel, which
 * setTimeEnd hides after three seconds.
 */
package plug.shy.amap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.meltenex.base.manage.XunFeiManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the marker click callback itself; onMapClick overrides the base class, and aMap, used
 * throughout, is inherited from AmapBase.
 */
public class MapActivity extends AmapBase implements
        AMap.OnMarkerClickListener {
    /**
     * Vertices from map taps, in tap order: onMapClick appends them, and drawFence uses them for
     * the center marker and then clears them.
     */
    private List<LatLng> polygonPoints = new ArrayList<>();
    /**
     * Markers shown at each tapped vertex; removeMarkers deletes them from the map and empties
     * this list.
     */
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Markers placed at computed polygon centers; removeMarkers leaves these on the map.
     */
    private List<Marker> markerListPolygonCenter = new ArrayList<>();
    /**
     * Lookup table for marker clicks: a marker's position in this list is used as the index into
     * arrayPoints, so the two must be kept in the same order.
     */
    ArrayList<Marker> markerAll = new ArrayList<>();
    /**
     * One shared options object is repositioned before every addMarker call, so each marker takes
     * whatever position was set just before it was added.
     */
    private MarkerOptions markerOption = null;
    private BitmapDescriptor bitmap = null;
    /**
     * Fences to draw; drawFence2Map reads this list while holding lock.
     */
    List<GeoFence> fenceList = new ArrayList<>();
    /**
     * One coordinate per parsed JSON entry, in array order; setPont appends to it and nothing here
     * resets it.
     */
    List<LatLng> points = new ArrayList<>();
    private GeoFenceClient fenceClient = null;
    /**
     * The receiver below acts only on intents whose action equals this string.
     */
    static final String GEOFENCE_BROADCAST_ACTION = "com.example.geofence.nearby";
    /**
     * Collects every circle center and polygon vertex drawn and is never reset, so the camera fit
     * in drawFence covers all fences drawn so far, not just the latest.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

    /**
     * Maps fence id to fence for fences already drawn; drawFence2Map skips any id found here, so a
     * repeat call draws only new fences.
     */
    private HashMap<String, GeoFence> fenceMap = new HashMap<String, GeoFence>();

    /**
     * Parsed entries kept after setPont; the receiver and onMarkerClick select entries from it by
     * position.
     */
    JSONArray arrayPoints;
    LinearLayout addAroundPop;
    LinearLayout addPolygonPop;
    EditText aroud_fence_title, aroud_fence_radius, aroud_fence_hint;
    ImageView picture;
    TextView cancel, determine, update;
    /**
     * Static, so the last clicked index and image path are shared by every instance of the
     * activity.
     */
    static int clickIndex = 0;
    static String imagePath = "";

    // 消息 0：异步绘制围栏；其余消息不做处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    drawFence2Map();
                    break;
                case 1:
                    int errorCode = msg.arg1;
                    break;
                case 2:
                    String callId = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marker clicks on the map are routed to onMarkerClick below.
        aMap.setOnMarkerClickListener(this);
        // Binds the panel views here, before any click or broadcast can try to fill them.
        setElement();

        // The yellow default pin serves both tapped vertices and polygon centers, and draggable
        // lets the user move them.
        bitmap = BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
        markerOption = new MarkerOptions().icon(bitmap).draggable(true);


        // AmapManage.DemoData takes precedence, and sampleFences is used only when it is null.
        if (AmapManage.DemoData != null) {
            setPont(AmapManage.DemoData);
        } else {
            setPont(sampleFences);
        }

        if (arrayPoints != null && arrayPoints.length() > 0) {
            for (int i = 0; i < arrayPoints.length(); i++) {
            }
        }


    }


    /**
     * Binds the fence info panel and hides its update, confirm and cancel buttons, so the panel
     * only displays data.
     */
    private void setElement() {
        addAroundPop = (LinearLayout) findViewById(R.id.addRound);
        aroud_fence_title = addAroundPop.findViewById(R.id.aroud_fence_title);
        aroud_fence_radius = addAroundPop.findViewById(R.id.aroud_fence_radius);
        aroud_fence_hint = addAroundPop.findViewById(R.id.aroud_fence_hint);
        cancel = addAroundPop.findViewById(R.id.cancel);
        determine = addAroundPop.findViewById(R.id.determine);
        update = addAroundPop.findViewById(R.id.update);
        picture = addAroundPop.findViewById(R.id.picture);

        update.setVisibility(View.GONE);
        determine.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);


    }

    /**
     * Parses the JSON text into arrayPoints and appends one LatLng per entry to points. Each
     * element is read back as text with optString and parsed again as an object. Coordinates pass
     * through Float before becoming doubles, so they keep about seven significant digits, and a
     * value that parses to NaN becomes 0.0. A JSONException is swallowed, and the entries parsed
     * before it stay in points.
     */
    private void setPont(String pointsJson) {
        try {

            arrayPoints = new JSONArray(pointsJson);
            for (int i = 0; i < arrayPoints.length(); i++) {

                JSONObject objectone = new JSONObject(arrayPoints.optString(i));
                String latitude = objectone.optString("latitude");
                String longitude = objectone.optString("longitude");
                points.add(new LatLng(Float.valueOf(latitude).isNaN() ? 0.0 : Float.valueOf(latitude), Float.valueOf(longitude).isNaN() ? 0.0 : Float.valueOf(longitude)));
            }
        } catch (JSONException e) {

        }

    }

    /**
     * Posts a runnable on the calling thread's looper that, after 3000 ms, hides the panel, clears
     * its three text fields and restores the default picture. Each call posts its own runnable and
     * none is cancelled, so if the panel is shown again within three seconds, the earlier runnable
     * still hides it at its own time.
     */
    private void setTimeEnd() {//延迟3秒  消失覆盖物
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addAroundPop.setVisibility(View.GONE);
                aroud_fence_title.setText("");
                aroud_fence_radius.setText("");
                aroud_fence_hint.setText("");
                picture.setImageDrawable(getResources().getDrawable(R.drawable.pip_default_image));

            }
        }, 3000);
    }

    /**
     * Each tap adds one vertex and one marker; both stay until drawFence or a marker click clears
     * them.
     */
    @Override
    public void onMapClick(LatLng point) {
        if (polygonPoints == null) {
            polygonPoints = new ArrayList<LatLng>();
        }
        polygonPoints.add(point);
        addPolygonMarker(point);


    }


    /**
     * 添加标记
     */
    private void addPolygonMarker(LatLng point) {
        // The marker goes into markerList so that removeMarkers can delete it later.
        markerOption.position(point);
        Marker marker = aMap.addMarker(markerOption);
        markerList.add(marker);
    }

    /**
     * 添加标记
     */
    private void addPolygonMarkerCenter(LatLng point) {
        // Center markers go into their own list, which removeMarkers leaves alone, so they stay
        // after the vertex markers are cleared.
        markerOption.position(point);
        Marker marker = aMap.addMarker(markerOption);
        markerListPolygonCenter.add(marker);
    }

    /**
     * 添加多边形围栏
     */
    private void addPolygonFence() {
        // A polygon needs at least three vertices; with fewer, a toast is shown and no fence is
        // requested.
        if (polygonPoints == null || polygonPoints.size() < 3) {
            Toast.makeText(getApplicationContext(), "参数不全", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The tapped points are copied into DPoint, the fence client's point type, in tap order.
        List<DPoint> dPointList = new ArrayList<DPoint>();
        for (LatLng latLng : polygonPoints) {
            DPoint dPoint = new DPoint(latLng.latitude, latLng.longitude);
            dPointList.add(dPoint);
        }
        fenceClient.addGeoFence(dPointList, "1");
    }

    /**
     * 添加圆形围栏
     */
    private void addRoundFence(LatLng point, String customId, String radius) {
        // The radius string must parse as a float. The custom id is what the broadcast receiver
        // later turns into an arrayPoints index, so it must be the entry's position written as a
        // decimal number; for example "2" selects the third entry.
        DPoint dPoint = new DPoint(point.latitude, point.longitude);
        float Radius = Float.parseFloat(radius);
        fenceClient.addGeoFence(dPoint, Radius, customId);
    }

    /**
     * Makes drawFence2Map's worker threads take turns, so two runs never walk fenceList and update
     * fenceMap at the same time.
     */
    Object lock = new Object();
    //异步绘制围栏
    void drawFence2Map() {
        // Drawing runs off the calling thread. Any Throwable inside ends that run silently, and
        // the fences drawn before it stay recorded in fenceMap.
        new Thread() {
            public void run() {
                try {
                    synchronized (lock) {
                        if (fenceList == null || fenceList.isEmpty()) {
                            return;
                        }
                        for (GeoFence fence : fenceList) {
                            // A fence's id is stored only after drawFence returns, so a fence
                            // whose drawing throws is tried again on the next run.
                            if (fenceMap.containsKey(fence.getFenceId())) {
                                continue;
                            }
                            drawFence(fence);
                            fenceMap.put(fence.getFenceId(), fence);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }.start();
    }

    /**
     * 绘制一个围栏
     */
    private void drawFence(GeoFence fence) {
        // Round and POI-around fences become circles, while polygon and district fences become one
        // polygon per point list. Any other type draws no shape but still goes through the marker,
        // camera and clearing steps after the switch.
        switch (fence.getType()) {
            case GeoFence.TYPE_ROUND:
                //绘制一个圆形
                drawCircle(fence);
                break;
            case GeoFence.TYPE_POLYGON:
            case GeoFence.TYPE_DISTRICT:
                //绘制一个多边形
                drawPolygon(fence);
                break;
            case GeoFence.TYPE_AMAPPOI:
                //绘制一个周边圆形
                drawCircle(fence);
                break;
            default:
                break;
        }

        // The center marker comes from the taps gathered since the last draw; for example, taps at
        // (0,0), (1,0) and (0,1) put it at (1/3, 1/3).
        addPolygonMarkerCenter(getCenterOfGravityPoint(polygonPoints));
        // The bounds hold every shape drawn so far, and the camera fits them with 150 pixels of
        // padding.
        LatLngBounds bounds = boundsBuilder.build();

        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        // Clearing the taps and vertex markers after each fence means the next center is computed
        // only from taps made after this point.
        polygonPoints.clear();
        removeMarkers();
    }

    /**
     * Adds a filled circle with the fence's radius. Only the center goes into the camera bounds,
     * not the rim.
     */
    private void drawCircle(GeoFence fence) {
        LatLng center = new LatLng(fence.getCenter().getLatitude(), fence
                .getCenter().getLongitude());
        aMap.addCircle(new CircleOptions().center(center)
                .radius(fence.getRadius()).strokeColor(Const.STROKE_COLOR)
                .fillColor(Const.FILL_COLOR).strokeWidth(Const.STROKE_WIDTH));
        boundsBuilder.include(center);
    }


    private void drawPolygon(GeoFence fence) {
        // A fence can hold several point lists, and each one becomes its own polygon; a null or
        // empty list draws nothing.
        List<List<DPoint>> allPointList = fence.getPointList();
        if (allPointList == null || allPointList.isEmpty()) {
            return;
        }
        for (List<DPoint> subList : allPointList) {
            List<LatLng> lst = new ArrayList<LatLng>();
            PolygonOptions polygonOption = new PolygonOptions();
            for (DPoint point : subList) {
                lst.add(new LatLng(point.getLatitude(), point.getLongitude()));
                // Every vertex is added to the bounds, so the camera fit covers the whole outline.
                boundsBuilder.include(new LatLng(point.getLatitude(), point
                        .getLongitude()));
            }


            polygonOption.addAll(lst);
            polygonOption.strokeColor(Const.STROKE_COLOR)
                    .fillColor(Const.FILL_COLOR).strokeWidth(Const.STROKE_WIDTH);
            aMap.addPolygon(polygonOption);
        }

    }

    /**
     * 清除地图上的多边形顶点标记
     */
    private void removeMarkers() {
        // Only vertex markers are removed; center markers stay on the map.
        if (markerList != null && markerList.size() > 0) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            markerList.clear();
        }
    }


    //求多边形中心点经纬度
    public static LatLng getCenterOfGravityPoint(List<LatLng> mPoints) {
        // Applies the shoelace formula, treating latitude and longitude as plane coordinates. Each
        // edge from point i-1 to point i (the last one wraps back to point 0 through i % size)
        // adds a signed triangle area temp, and Gx and Gy add temp times the edge's summed
        // coordinates divided by 3. Dividing by the total signed area cancels the sign, so both
        // windings give the same point. Example: (0,0), (1,0), (0,1) give temps 0, -0.5 and 0, so
        // area is -0.5, Gx and Gy are -1/6, and the result is (1/3, 1/3).
        double area = 0.0;//多边形面积
        double Gx = 0.0, Gy = 0.0;// 重心的x、y
        for (int i = 1; i <= mPoints.size(); i++) {
            double iLat = mPoints.get(i % mPoints.size()).latitude;
            double iLng = mPoints.get(i % mPoints.size()).longitude;
            double nextLat = mPoints.get(i - 1).latitude;
            double nextLng = mPoints.get(i - 1).longitude;
            double temp = (iLat * nextLng - iLng * nextLat) / 2.0;
            area += temp;
            Gx += temp * (iLat + nextLat) / 3.0;
            Gy += temp * (iLng + nextLng) / 3.0;
        }
        // An empty list, or points that all lie on one line, gives an area of 0, so these
        // divisions produce NaN or an infinity.
        Gx = Gx / area;
        Gy = Gy / area;
        return new LatLng(Gx, Gy);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // 移除地理围栏广播接收者
            getApplication().unregisterReceiver(mGeoFenceReceiver);
        } catch (IllegalArgumentException e) {
            // The exception message is the only thing used to tell a receiver that was never
            // registered apart from other argument errors.
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }


    /**
     * Handles fence broadcasts. It shows the matching arrayPoints entry's name, radius and hint in
     * the panel, speaks the status text followed by the name, and schedules the panel to hide. A
     * custom id outside the array makes optString return an empty string, which fails to parse, so
     * the JSONException is swallowed and nothing is shown or spoken.
     */
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收广播
            if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
                Bundle bundle = intent.getExtras();
                String customId = bundle.getString(GeoFence.BUNDLE_KEY_CUSTOMID);
                String id = bundle.getString(GeoFence.BUNDLE_KEY_FENCEID);

                try {
                    // The custom id is parsed as a decimal index, so "0" selects the first entry
                    // of arrayPoints.
                    JSONObject objectone = new JSONObject(arrayPoints.optString(Integer.valueOf(customId)));

                    String title = objectone.optString("name");
                    String round_fence_radius = objectone.optString("roundFenceRadius");
                    String round_fence_hint = objectone.optString("hint");

                    String round_fence_imagePath = objectone.optString("imagePath");

                    final int status = bundle.getInt(GeoFence.BUNDLE_KEY_FENCESTATUS);
                    String status_str = "";

                    // The four known statuses map to text, and any other status leaves it empty so
                    // that only the name is spoken; for example, STATUS_OUT with name X speaks
                    // 离开X.
                    switch (status) {
                        case GeoFence.STATUS_LOCFAIL:
                            status_str = "定位失败";
                            break;
                        case GeoFence.STATUS_IN:
                            status_str = "进入";
                            break;
                        case GeoFence.STATUS_OUT:
                            status_str = "离开";
                            break;
                        case GeoFence.STATUS_STAYED:
                            status_str = "停留";
                            break;
                        default:
                            break;
                    }
                    String status_voice = status_str + title;
                    //播报
                    XunFeiManage.getInstance(MapActivity.this).startPlay(status_voice);

                    //最多显示三秒
                    addAroundPop.setVisibility(View.VISIBLE);

                    aroud_fence_title.setText(title);
                    aroud_fence_radius.setText(round_fence_radius);
                    aroud_fence_hint.setText(round_fence_hint);

                    setTimeEnd();
                } catch (JSONException e) {

                }

            }
        }
    };

    /**
     * Built-in fence list, used when AmapManage.DemoData is null, in the shape setPont expects: an
     * array of objects whose values are strings. setPont reads latitude and longitude, and the
     * receiver and onMarkerClick read name, roundFenceRadius and hint from the entry at a given
     * array position.
     */
    String sampleFences = "[\n" +
            "  {\n" +
            "    \"latitude\": \"36.871243\",\n" +
            "    \"longitude\": \"118.065415\",\n" +
            "    \"name\": \"示例楼\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"1\",\n" +
            "    // 0 圆形 1 多边形\n" +
            "    \"roundFenceRadius\": \"20\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"36.871437\",\n" +
            "        \"longitude\": \"118.066321\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"latitude\": \"36.871209\",\n" +
            "        \"longitude\": \"118.06646\"\n" +
            "      },\n" +
            "      {\n" +
            "        \"latitude\": \"36.871703\",\n" +
            "        \"longitude\": \"118.06638\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.871239\",\n" +
            "    \"longitude\": \"118.065174\",\n" +
            "    \"name\": \"示例楼中\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.871256\",\n" +
            "    \"longitude\": \"118.064605\",\n" +
            "    \"name\": \"示例楼西\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.871252\",\n" +
            "    \"longitude\": \"118.064616\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.870913\",\n" +
            "    \"longitude\": \"118.064632\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.870887\",\n" +
            "    \"longitude\": \"118.06534\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.870917\",\n" +
            "    \"longitude\": \"118.064621\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.870535\",\n" +
            "    \"longitude\": \"118.064605\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.870492\",\n" +
            "    \"longitude\": \"118.065506\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.87036\",\n" +
            "    \"longitude\": \"118.065039\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.870235\",\n" +
            "    \"longitude\": \"118.064218\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.870128\",\n" +
            "    \"longitude\": \"118.06381\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.869716\",\n" +
            "    \"longitude\": \"118.063907\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"latitude\": \"36.869785\",\n" +
            "    \"longitude\": \"118.065323\",\n" +
            "    \"name\": \"这一站已到这一站,下一站到下一站\",\n" +
            "    \"hint\":\"\",\n" +
            "    \"fenceType\": \"0\",\n" +
            "    \"roundFenceRadius\": \"10\",\n" +
            "    \"polygonFence\": [\n" +
            "      {\n" +
            "        \"latitude\": \"\",\n" +
            "        \"longitude\": \"\"\n" +
            "      }\n" +
            "    ],\n" +
            "    \"pointIcon\": \"http://xxxxxx.png\"\n" +
            "  }\n" +
            "]";

    /**
     * Finds the clicked marker's position in markerAll, shows the arrayPoints entry at that
     * position and schedules the panel to hide. A marker that is not in markerAll gives index -1,
     * optString(-1) returns an empty string, and the parse throws a JSONException that is
     * swallowed, leaving the panel as it was. Returning false reports the click as not consumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tapped vertex markers are cleared on every marker click, before the lookup.
        removeMarkers();
        String id = marker.getId();
        clickIndex = getQueryElement(id);
        try {
            JSONObject objectone = new JSONObject(arrayPoints.optString(clickIndex));

            aroud_fence_title.setText(objectone.optString("name"));
            aroud_fence_radius.setText(objectone.optString("roundFenceRadius"));
            aroud_fence_hint.setText(objectone.optString("hint"));
            addAroundPop.setVisibility(View.VISIBLE);

            imagePath = objectone.optString("imagePath");
            setTimeEnd();
        } catch (JSONException e) {

        }
        return false;
    }


    /**
     * Compares marker ids one by one and returns the first matching index. It returns -1 when
     * markerAll is empty (after logging) or holds no match.
     */
    private int getQueryElement(String id) {
        int index = -1;
        if (markerAll.size() <= 0) {
            Log.e("tag", "数据为空");
        } else {
            for (int i = 0; i < markerAll.size(); i++) {
                if (id.equals(markerAll.get(i).getId())) {
                    index = i;
                    break;

                }
            }
        }
        return index;
    }

    private void setFenceHInt() {
    }

}
