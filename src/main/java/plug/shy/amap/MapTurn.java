/*
 * Loads a JSON array of fence entries, registers each as a circular or polygonal geofence, draws
 * the fences on the map and reacts when the device triggers one. onCreate parses the array with
 * setPont, then setFence prepares the GeoFenceClient and broadcast receiver, and then
 * setFenceCenter adds each fence with its array index as the custom id. Each fence-creation
 * callback sends a message to the handler, which calls drawFence2Map to draw any fence not yet
 * drawn and fit the camera to all of them. Fence broadcasts and marker taps both use the array
 * index to look up the entry, fill the panel with its fields and hide it again through setTimeEnd.
 * fenceList is shared between the creation callback and the handler under lock, while arrayPoints,
 * polygonPoints and boundsBuilder are shared across the whole flow.
 */
package plug.shy.amap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.amap.api.fence.GeoFenceListener;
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

/*************************************************************
 * @类介绍: 地图电子围栏路径
 ************************************************************/
public class MapTurn extends AmapBase implements AMap.OnMarkerClickListener {

    // 自定义的围栏广播Action
    static final String GEOFENCE_BROADCAST_ACTION = "com.example.geofence.nearby";
    /**
     * Static, so it holds the arrayPoints index of the last tapped circle marker across instances;
     * it is -1 when the tapped marker is not a circle-centre marker.
     */
    static int clickIndex;
    /**
     * Set from the tapped entry's imagePath field; the picture view is reset to the default image
     * by setTimeEnd, not loaded from this path here.
     */
    static String imagePath = "";

    /**
     * Parsed fence entries. An entry's position in this array is its fence custom id, the object
     * stored on its marker, and the index the receiver and onMarkerClick read back.
     */
    JSONArray arrayPoints;

    /**
     * 外墙的点集合
     */
    private List<LatLng> polygonPoints = new ArrayList<>();
    /**
     * 存放外墙点marker对象的集合
     */
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Centroid markers added by drawFence; removeMarkers does not clear this list, so these
     * markers stay on the map.
     */
    private List<Marker> markerListPolygonCenter = new ArrayList<>();
    /**
     * 圆形围栏中心点的marker集合
     */
    ArrayList<Marker> markerAll = new ArrayList<>();

    /**
     * 用于显示外墙点的图标
     */
    private MarkerOptions markerOption = null;
    /**
     * Yellow default marker icon, shared by the tap-point markers and the circle-centre markers.
     */
    private BitmapDescriptor bitmap = null;

    /**
     * 存放所有的geoFence
     */
    List<GeoFence> fenceList = new ArrayList<GeoFence>();

    LinearLayout addAroundPop;
    LinearLayout addPolygonPop;
    EditText aroud_fence_title;
    EditText aroud_fence_radius;
    EditText aroud_fence_hint;
    TextView cancel;
    TextView determine;
    TextView update;
    ImageView picture;
    /**
     * One LatLng per entry, filled by setPont in array order.
     */
    List<LatLng> points = new ArrayList<LatLng>();
    /**
     * 声明 电子围栏 客户端实例
     */
    private GeoFenceClient fenceClient = null;
    /**
     * 用于存放地理围栏的经纬度
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Fence ids already drawn; drawFence2Map skips any fence whose id is here, so a fence is drawn
     * once even though fenceList keeps growing.
     */
    private HashMap<String, GeoFence> fenceMap = new HashMap<String, GeoFence>();
    /**
     * Guards fenceList, which the creation callback appends to and the handler's Runnable
     * iterates.
     */
    Object lock = new Object();
    /**
     * Index of the polygon entry being added; setFenceCenter sets it just before addPolygonFence
     * reads it as the custom id.
     */
    private int polygonIndex;
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity and
     * the drawing in drawFence2Map runs there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the creation listener each time a batch is created with result code 0.
                case 0:
                    // 当所有的围栏都添加成功后，进行围栏的绘制
                    drawFence2Map();
                    break;
                // Sent when the creation result code is nonzero; arg1 carries that code.
                case 1:
                    // 添加围栏失败的错误码
                    int errorCode = msg.arg1;
                    break;

                case 2:
                    String statusStr = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    // 以下为实现广播接收者过程
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {

        // 对接收到的数据进行分析
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in setFence is handled; any other intent is ignored.
            String action = intent.getAction();
            if (GEOFENCE_BROADCAST_ACTION.equals(action)) {
                Bundle bundle = intent.getExtras();
                // Without extras or parsed entries there is nothing to look up, so the event is
                // dropped.
                if (bundle == null || arrayPoints == null) {
                    return;
                }
                // 获取电子围栏id
                String customId = bundle.getString("customId");
                String fenceId = bundle.getString("fenceid");
                try {
                    // The custom id is the arrayPoints index that setFenceCenter gave the circle
                    // or polygon fence. A null or non-numeric id throws
                    // NumberFormatException, which is caught below so nothing is shown or spoken.
                    JSONObject jsonObject = new JSONObject(arrayPoints.optString(new Integer(customId)));
                    // 先将语音播放的内容取别名
                    String name = jsonObject.optString("name");
                    String radius = jsonObject.optString("roundFenceRadius");
                    String hint = jsonObject.optString("hint");
                    jsonObject.optString("imagePath");

                    // 定义播放语音的数据
                    String voiceContent = "";
                    // The event code selects the prefix, for example STATUS_IN with name "示范中心A区"
                    // gives "您已经匹配到场内导航示范中心A区"; an unlisted code leaves the prefix empty so only
                    // the name is used.
                    int status = bundle.getInt("event");
                    String str = "";
                    switch (status) {

                        case GeoFence.STATUS_LOCFAIL:
                            // 定位失败
                            str = "定位失败";
                            break;
                        case GeoFence.STATUS_IN:
                            // 进入围栏
                            str = "您已经匹配到场内导航";
                            break;
                        case GeoFence.STATUS_OUT:
                            str = "离开";
                            break;
                        case GeoFence.STATUS_STAYED:
                            str = "停留";
                            break;
                        default:
                            break;
                    }
                    voiceContent = str + name;

                    // The instance is obtained with this activity before the static startPlay call
                    // is made.
                    XunFeiManage.getInstance(MapTurn.this);
                    XunFeiManage.startPlay(voiceContent);
                    // The panel is shown with the entry's fields and then hidden three seconds
                    // later by setTimeEnd.
                    addAroundPop.setVisibility(View.VISIBLE);
                    aroud_fence_title.setText(name);
                    aroud_fence_radius.setText(radius);
                    aroud_fence_hint.setText(hint);

                    setTimeEnd();
                } catch (JSONException e) {
                } catch (NumberFormatException e) {
                }
            }
        }

    };

    // 示例围栏数据
    String sampleFences = """
[
  {
    "latitude": "36.871243",
    "longitude": "118.065415",
    "name": "示范中心A区",
    "hint":"",
    "fenceType": "1",
    // 0 圆形 1 多边形
    "roundFenceRadius": "20",
    "polygonFence": [
      {
        "latitude": "36.871437",
        "longitude": "118.066321"
      },
      {
        "latitude": "36.871209",
        "longitude": "118.06646"
      },
      {
        "latitude": "36.871703",
        "longitude": "118.06638"
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.871239",
    "longitude": "118.065174",
    "name": "示范中心A区中",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.871256",
    "longitude": "118.064605",
    "name": "示范中心A区西",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.871252",
    "longitude": "118.064616",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.870913",
    "longitude": "118.064632",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.870887",
    "longitude": "118.06534",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.870917",
    "longitude": "118.064621",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.870535",
    "longitude": "118.064605",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.870492",
    "longitude": "118.065506",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.87036",
    "longitude": "118.065039",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.870235",
    "longitude": "118.064218",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.870128",
    "longitude": "118.06381",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.869716",
    "longitude": "118.063907",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  },
  {
    "latitude": "36.869785",
    "longitude": "118.065323",
    "name": "这一站已到这一站,下一站到下一站",
    "hint":"",
    "fenceType": "0",
    "roundFenceRadius": "10",
    "polygonFence": [
      {
        "latitude": "",
        "longitude": ""
      }
    ],
    "pointIcon": "http://xxxxxx.png"
  }
]""";

    /**
     * Order matters: setElement binds the panel views before any callback can use them,
     * markerOption is built before any map tap, and setFence must create fenceClient before
     * setFenceCenter adds fences to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aMap.setOnMarkerClickListener(this);
        setElement();
        bitmap = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);

        markerOption = new MarkerOptions().icon(bitmap).draggable(true);
        // AmapManage.DemoData takes precedence when non-null; otherwise the embedded sample array
        // is used.
        if (AmapManage.DemoData != null) {
            setPont(AmapManage.DemoData);
        } else {
            setPont(sampleFences);
        }

        // If parsing failed, arrayPoints stays null and no fences are registered.
        if (arrayPoints != null && arrayPoints.length() > 0) {
            setFence();
            setFenceCenter();
        }
    }

    private void setFenceHInt() { //暂未开发

    }

    /**
     * Binds the panel views and leaves the panel visible with the update button hidden; both
     * cancel and determine close the activity.
     */
    private void setElement() {
        addAroundPop = (LinearLayout) findViewById(R.id.addRound);
        aroud_fence_title = (EditText) addAroundPop.findViewById(R.id.aroud_fence_title);
        aroud_fence_radius = (EditText) addAroundPop.findViewById(R.id.aroud_fence_radius);
        aroud_fence_hint = (EditText) addAroundPop.findViewById(R.id.aroud_fence_hint);
        cancel = (TextView) addAroundPop.findViewById(R.id.cancel);
        determine = (TextView) addAroundPop.findViewById(R.id.determine);
        update = (TextView) addAroundPop.findViewById(R.id.update);
        picture = (ImageView) addAroundPop.findViewById(R.id.picture);
        addAroundPop.setVisibility(View.VISIBLE);
        update.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * The whole string must parse as a JSON array; on a JSONException nothing after the failure
     * point is added. A coordinate string "NaN" becomes 0 instead of NaN. Values go through Float
     * before widening to double.
     */
    private void setPont(String obj) {
        try {
            arrayPoints = new JSONArray(obj);
            int length = arrayPoints.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = new JSONObject(arrayPoints.optString(i));
                String latitude = jsonObject.optString("latitude");
                String longitude = jsonObject.optString("longitude");
                double a = 0.0d;
                double b = 0.0d;
                if (!Float.valueOf(latitude).isNaN()) {
                    a = Float.valueOf(latitude);
                }
                if (!Float.valueOf(longitude).isNaN()) {
                    b = Float.valueOf(longitude);
                }
                points.add(new LatLng(a, b));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Fence events arrive as broadcasts carrying GEOFENCE_BROADCAST_ACTION, and creation results
     * arrive through the listener registered here.
     */
    private void setFence() {
        fenceClient = new GeoFenceClient(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        // 定义action回调方式为广播
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        // RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU), so older versions use the
        // two-argument call. Registration is on the application context, matching the unregister
        // call in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplication().registerReceiver(mGeoFenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplication().registerReceiver(mGeoFenceReceiver, filter);
        }
        // 根据广播的标识请求创建广播
        fenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
        // 设置希望触发的行为：进入和离开
        fenceClient.setActivateAction(3);
        fenceClient.setGeoFenceAble("id", true);
        // 设置围栏创建结果的监听器
        fenceClient.setGeoFenceListener(new GeoFenceListener() {
            @Override
            public void onGeoFenceCreateFinished(List<GeoFence> list, int i, String s) {
                Message msg = Message.obtain();
                if (i == 0) {
                    synchronized (lock) {
                        fenceList.addAll(list);
                    }
                    msg.obj = s;
                    msg.what = 0;
                } else {
                    msg.arg1 = i;
                    msg.what = 1;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Only fenceType "0" (circle) and "1" (polygon) entries are handled; other types are skipped.
     * With the embedded sample, entry 0 becomes polygon fence "0" and entries 1 to 13 become
     * circle fences "1" to "13" with 13 markers.
     */
    public void setFenceCenter() {
        // markerAll holds only circle markers in array order. Each marker keeps its arrayPoints
        // index as its object.
        markerAll.clear();
        int length = arrayPoints.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(arrayPoints.optString(i));
                String fenceType = jsonObject.optString("fenceType");
                if (fenceType.equals("0")) {
                    String roundFenceRadius = jsonObject.optString("roundFenceRadius");
                    String latitude = jsonObject.optString("latitude");
                    String longitude = jsonObject.optString("longitude");
                    double a = 0.0d;
                    double b = 0.0d;
                    if (!Float.valueOf(latitude).isNaN()) {
                        a = Float.valueOf(latitude);
                    }
                    if (!Float.valueOf(longitude).isNaN()) {
                        b = Float.valueOf(longitude);
                    }
                    LatLng latLng = new LatLng(a, b);
                    BitmapDescriptorFactory.defaultMarker(120);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .icon(bitmap)
                            .draggable(true);
                    markerOptions.position(latLng);
                    Marker marker = aMap.addMarker(markerOptions);
                    marker.setObject(i);
                    markerAll.add(marker);
                    // The index string is the fence's custom id, which the receiver parses back
                    // into an arrayPoints index.
                    addRoundFence(latLng, i+"", roundFenceRadius);
                } else if (fenceType.equals("1")) {
                    try {
                        // Vertices are appended to polygonPoints, which only drawFence clears, so
                        // anything still pending from map taps or earlier entries is included.
                        JSONArray jsonArray = new JSONArray(jsonObject.optString("polygonFence"));
                        int length2 = jsonArray.length();
                        for (int i2 = 0; i2 < length2; i2++) {
                            JSONObject jsonObject1 = new JSONObject(jsonArray.optString(i2));
                            String latitude = jsonObject1.optString("latitude");
                            String longitude = jsonObject1.optString("longitude");
                            double b2 = Float.valueOf(latitude).isNaN() ? 0d : Float.valueOf(latitude);
                            double c = Float.valueOf(longitude).isNaN() ? 0d : Float.valueOf(longitude);
                            polygonPoints.add(new LatLng(b2, c));
                        }
                    } catch (JSONException e) {
                    }
                    polygonIndex = i;
                    addPolygonFence();
                }
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Each call posts its own hide after 3000 ms on a Handler of the calling thread; earlier posts
     * are not cancelled.
     */
    private void setTimeEnd() {
        // 3秒后隐藏弹窗并清空内容
        new Handler().postDelayed(new Runnable() {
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
     * Each tap adds a vertex and a yellow marker; both are cleared the next time drawFence runs.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        super.onMapClick(latLng);
        if (polygonPoints == null) {
            polygonPoints = new ArrayList<>();
        }
        polygonPoints.add(latLng);
        addPolygonMarker(latLng);
    }

    /**
     * markerOption is shared and only repositioned, and addMarker uses the position set at that
     * moment.
     */
    private void addPolygonMarker(LatLng latLng) { //存储关键点
        markerOption.position(latLng);
        Marker marker = aMap.addMarker(markerOption);
        markerList.add(marker);
    }

    private void addPolygonMarkerCenter(LatLng latLng) { //存储多边形的中心点
        markerOption.position(latLng);
        Marker marker = aMap.addMarker(markerOption);
        markerListPolygonCenter.add(marker);
    }

    /**
     * Fewer than three points cannot form a polygon, so a toast is shown and no fence is added.
     * The sample's type "1" entry has three vertices, enough to pass.
     */
    private void addPolygonFence() { // 添加多边形地理围栏
        if (polygonPoints != null && polygonPoints.size() >= 3) {
            List<DPoint> dPoints = new ArrayList<>();
            for (LatLng point : polygonPoints) {
                dPoints.add(new DPoint(point.latitude, point.longitude));
            }
            // The custom id is the entry's index, which the broadcast receiver parses back as an
            // index into arrayPoints.
            fenceClient.addGeoFence(dPoints, polygonIndex + ""); //添加围墙（多边形）
        } else {
            // 点数不足时提示：参数不全
            Toast.makeText(getApplicationContext(), "参数不全", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The radius string is parsed as a float, for example "20" gives 20f; the name argument is the
     * entry index string used as custom id.
     */
    private void addRoundFence(LatLng latLng, String name, String roundFenceRadius) { //创建圆形区域
        DPoint dPoint = new DPoint(latLng.latitude, latLng.longitude);
        float radius = Float.parseFloat(roundFenceRadius);
        fenceClient.addGeoFence(dPoint, radius, name);
    }

    /**
     * Posts to the handler so the iteration runs on its thread. The copy under lock is walked in
     * full each time, but fenceMap limits drawing to new fences, and any Throwable is swallowed.
     */
    void drawFence2Map() {
        handler.post(new Runnable() {
            public void run() {
                try {
                    // 这里锁主要是针对 对fenceList的内容进行遍历，
                    synchronized (lock) {
                        if (null == fenceList || fenceList.isEmpty()) {
                            return;
                        }
                        for (GeoFence fence : fenceList) {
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
        });
    }

    /**
     * TYPE_ROUND and TYPE_AMAPPOI are drawn as circles and TYPE_POLYGON and TYPE_DISTRICT as
     * polygons; other types draw nothing but still reach the camera move.
     */
    private void drawFence(GeoFence fence) { //绘制电子围栏
        switch (fence.getType()) {
            case GeoFence.TYPE_ROUND:
            case GeoFence.TYPE_AMAPPOI:
                // 绘制 圆形
                drawCircle(fence);
                break;
            case GeoFence.TYPE_POLYGON:
            case GeoFence.TYPE_DISTRICT:
                // 绘制 多边形
                drawPolygon(fence);
                break;
            default:
                break;

        }
        // The centroid is taken from whatever vertices are pending, even when the fence drawn is a
        // circle, and only when at least three are pending.
        if (polygonPoints.size() >= 3) {
            addPolygonMarkerCenter(getCenterOfGravityPoint(polygonPoints));
        }
        // boundsBuilder is never reset, so the camera fits every fence drawn so far, with 150
        // pixels of padding.
        LatLngBounds bounds = boundsBuilder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));// 设置所有maker显示在view中
        // Clearing here means the next polygon entry or map tap starts a new vertex list, and
        // removeMarkers drops the tap-point markers.
        polygonPoints.clear();
        removeMarkers();
    }

    /**
     * The centre comes from the fence returned by the client, and it is added to boundsBuilder so
     * the camera includes it.
     */
    private void drawCircle(GeoFence fence) {
        LatLng center = new LatLng(fence.getCenter().getLatitude(),
                fence.getCenter().getLongitude());
        // 为指定边界添加圆形图层
        aMap.addCircle(new CircleOptions().center(center)
                .radius(fence.getRadius()).strokeColor(Const.STROKE_COLOR)
                .fillColor(Const.FILL_COLOR).strokeWidth(Const.STROKE_WIDTH));
        boundsBuilder.include(center);
    }

    /**
     * Each inner point list becomes its own polygon, and every vertex extends boundsBuilder.
     */
    private void drawPolygon(GeoFence fence) {
        List<List<DPoint>> points = fence.getPointList();

        if (points != null && !points.isEmpty()) {
            // PolygonOptions 用于生成一个需要在地图上添加的多边形（Polygon）
            for (List<DPoint> subList : points) {
                List<LatLng> lst = new ArrayList<LatLng>();

                PolygonOptions polygonOption = new PolygonOptions();
                for (DPoint point : subList) {
                    lst.add(new LatLng(point.getLatitude(), point.getLongitude()));
                    boundsBuilder.include(new LatLng(point.getLatitude(), point
                            .getLongitude()));
                }
                // 根据返回的点集，将点集设置为多边形的点集
                polygonOption.addAll(lst);
                // 设置多边形的边框和填充色
                polygonOption.strokeColor(Const.STROKE_COLOR).fillColor(Const.FILL_COLOR).strokeWidth(Const.STROKE_WIDTH);
                aMap.addPolygon(polygonOption);
            }
        }
    }

    /**
     * 去除点Marker
     */
    private void removeMarkers() {
        // Marker 是一个悬浮在地图图面上的标识
        if (null != markerList && markerList.size() > 0) {
            for (Marker mark : markerList) {
                mark.remove();
            }
            markerList.clear();
        }
    }

    /**
     * Polygon centroid by the shoelace method: each edge from point i-1 to point i (wrapping to 0)
     * adds a signed triangle area, and Gx and Gy are area-weighted vertex averages divided by the
     * total. For (0,0), (0,2), (2,0) the edge terms are 0, 2 and 0, so area is 2, Gx and Gy sum to
     * 4/3, and the result is (2/3, 2/3). Reversing the point order flips the signs of area and the
     * sums together, so the result is unchanged. Callers here pass at least three points.
     */
    public static LatLng getCenterOfGravityPoint(List<LatLng> mPoints) {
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
        Gx = Gx / area;
        Gy = Gy / area;
        return new LatLng(Gx, Gy);
    }

    /**
     * Removes the client's fences and unregisters the receiver from the application context; only
     * the "Receiver not registered" case is swallowed, and any other IllegalArgumentException is
     * rethrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fenceClient != null) {
            fenceClient.removeGeoFence();
        }
        try {
            getApplication().unregisterReceiver(mGeoFenceReceiver);
        } catch (IllegalArgumentException e) {

            // 如果没有注册该广播的时候，
            // 就销毁时会抛出一个异常。
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    /**
     * A marker that is not a circle centre gives index -1, and optString(-1) returns an empty
     * string, so the JSONException leaves the panel unchanged. Returning false leaves the click
     * unconsumed.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        removeMarkers();
        clickIndex = getQueryElement(marker.getId());
        try {
            JSONObject jsonObject = new JSONObject(arrayPoints.optString(clickIndex));
            String name = jsonObject.optString("name");
            String radius = jsonObject.optString("roundFenceRadius");
            String hint = jsonObject.optString("hint");
            aroud_fence_title.setText(name);
            aroud_fence_radius.setText(radius);
            aroud_fence_hint.setText(hint);
            addAroundPop.setVisibility(View.VISIBLE);
            imagePath = jsonObject.optString("imagePath");
            setTimeEnd();
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Compares marker ids in order and returns the index stored on the match, not its position in
     * markerAll. For example, if entry 0 is a polygon and entry 1 a circle, markerAll[0] returns
     * 1. It returns -1 when the list is empty or no id matches.
     */
    private int getQueryElement(String markerId) {
        if (markerAll.size() <= 0) {
            Log.e("tag", "数据为空");
            return -1;
        }
        for (int i = 0; i < markerAll.size(); i++) {
            // 在markerAll中查找与该marker id匹配的下标
            if (markerId.equals(markerAll.get(i).getId())) {
                return (Integer) markerAll.get(i).getObject();
            }
        }
        return -1;
    }
}
