/*
 * Lets a user view and edit the point records of one template on an AMap map, then send them back
 * to the server. The records come from a server query into the JSON array arrayPoints. Their icons
 * are downloaded to local files, and then every record is drawn as a marker, a circle and a
 * polyline segment. allDraw holds those overlays in the same order as the records, so an overlay
 * id found by a tap or a drag leads back to a record index, which is kept in clickIndex. A map tap
 * places a preview marker and opens a form that appends a new record. A marker tap opens the same
 * form to edit that record, and a drag or the my-location button moves it. Submitting first
 * uploads each record's local image, writes the uploaded address back as pointIcon, and then posts
 * the whole array.
 */
package plug.shy.amap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.fence.GeoFence;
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
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.test.MaterialSelectDialog;
import com.meltenex.base.manage.test.OssManage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_ProgressBar;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.FileUtil;
import com.meltenex.base.manage.util.Util_ImageBrowse;
import com.meltenex.base.manage.util.Util_Log;
import com.meltenex.base.manage.util.Util_OkhttpDown;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * aMap, mlocationClient, toMyLocation, context and the base onMapClick come from AmapBase; this
 * class registers itself for marker clicks and drags and for view clicks.
 */
public class MapDataUpdataActivity extends AmapBase implements AMap.OnMarkerDragListener, AMap.OnMarkerClickListener, View.OnClickListener{
    /**
     * Values of a record's fenceType: ADDTYPE_0 is drawn as a marker with a circle, ADDTYPE_1 as a
     * polygon built from its polygonFence points.
     */
    static final String ADDTYPE_0 = "0";
    static final String ADDTYPE_1 = "1";
    /**
     * Width given to every polyline that connects consecutive records.
     */
    float Line_Width = 30;
    /**
     * Working copy of the template's records, each a JSON object with keys such as latitude,
     * longitude, name, hint, fenceType, roundFenceRadius, imagePath and pointIcon; it is replaced
     * by the server query, edited in place, posted on submit and stored on destroy.
     */
    private JSONArray arrayPoints = new JSONArray();
    /**
     * Chooses what a map tap adds: with ADDTYPE_0 a round-fence preview marker, with ADDTYPE_1 a
     * polygon vertex marker.
     */
    String addType="0";
    /**
     * One map per drawn record, holding its overlays under the keys MARKER, CIRCLE, POLYLINE and
     * POLYGON; position i matches arrayPoints index i, which is how getQueryElement turns an
     * overlay id into a record index.
     */
    List<HashMap<String ,Object >> allDraw = new ArrayList<>();
    /**
     * Vertices collected for the polygon being built; drawCurrent and drawAll clear it after
     * drawing.
     */
    private List<LatLng> polygonPoints = new ArrayList<>();
    /**
     * Temporary markers (tapped polygon vertices and the round-fence preview) that removeMarkers
     * takes off the map; markers of saved records are not kept here.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Centroid markers added for polygon records by drawCurrent.
     */
    private List<Marker> markerListPolygonCenter = new ArrayList<Marker>();
    /**
     * Shared draggable yellow marker template; its position is overwritten before each addMarker
     * call that uses it.
     */
    private MarkerOptions markerOption = null;
    private BitmapDescriptor bitmap = null;
    /**
     * The single preview marker for a fence being added; it is created once and then moved on
     * later taps until it is removed and set to null.
     */
    private Marker centerMarker;
    /**
     * Position of the fence being added or moved, taken from a map tap or the device location.
     */
    private LatLng centerLatLng = null;
    /**
     * Collects every circle centre and polygon vertex drawn; it is never reset, so the camera fit
     * covers all points drawn since the activity started.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    private HashMap<String, GeoFence> fenceMap = new HashMap<String, GeoFence>();
    Object lock = new Object();
    /**
     * Static flag: a marker tap on a drawn record sets it to false so the next onMapClick adds
     * nothing, and onMapClick always sets it back to true.
     */
    static boolean isClickmap = true;
    /**
     * Index of the selected record in arrayPoints, or -1 while the form is adding a new record; it
     * is static and starts at 0.
     */
    static int clickIndex = 0;
    LinearLayout addAroundPop;
    LinearLayout addPolygonPop;
    EditText aroud_fence_title;
    EditText aroud_fence_radius;
    EditText aroud_fence_hint;
    /**
     * Local path of the image chosen in the form, or of the selected record's image; addData and
     * updataData copy it into the record.
     */
    static String imagePath = "";
    TextView cancel;
    TextView determine;
    TextView update;
    LinearLayout sbmit;
    TextView submit_text;
    /**
     * Template passed in the launch extras; its id is used for the query and the submit, and its
     * name for messages.
     */
    JSONObject moduleData;

    static final String GEOFENCE_BROADCAST_ACTION = "com.example.geofence.nearby";
    ImageView picture;

    /**
     * Created in setElement, before any load or upload can show it.
     */
    Dialog_ProgressBar dialog_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because aMap, used below, is provided by the base class.
        super.onCreate(savedInstanceState);
        // addAroundPop has to be found before setElement, which looks up the form's fields inside
        // it.
        addAroundPop = findViewById(R.id.addRound);
        // Yellow default pin for preview and vertex markers; drawAll and drawCurrent also reuse
        // this descriptor for record markers.
        bitmap = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
        markerOption = new MarkerOptions().icon(bitmap)
                .draggable(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMarkerDragListener(this);
        setElement();
        // Without extras there is no template, so nothing is loaded and the map starts empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            try {
                String data = bundle.getString("data");
                // The extra "data" must be a JSON object with an id; if it cannot be parsed or has
                // no id, the JSONException is swallowed and no query is sent.
                moduleData = new JSONObject(data);
                queryModuleListData(moduleData.getString("id"));
                // Location centring is turned off while the template loads; getImgAll turns it
                // back on only when the query returns no records.
                toMyLocation = false;
            } catch (JSONException e) {

            }
        }

        aMap.setMyLocationStyle(aMap.getMyLocationStyle().myLocationType(5));

        // Runs after setElement, which has already set the title text; setHead only changes
        // colours and hides the query button.
        setHead();
    }
    @Override
    public void onClick(View view) {
        // Any click in the activity hides the soft keyboard first.
        Util_Project.SetHidekeyboard(this);
        // The submit button only reaches here while it is visible, because setSubmitStata removes
        // its listener when it is hidden.
        if(view.getId()==R.id.submit){
            String name = "";
            String id = "";
            if (moduleData != null) {
                name = moduleData.optString("name");
                id = moduleData.optString("id");
            }
            // For a template named "Route" the dialog title reads 提交Route数据; without moduleData
            // the name and id are empty strings.
            String title="提交"+name+"数据";
            JSONArray button=new JSONArray();
            button.put("取消");
            button.put("确定");

            // Copied into effectively final locals so the dialog callback can use them.
            String finalName = name;
            String finalId = id;
            Dialog_Tool.getInstance(this).showDialog(title, "是否提交数据到服务器?", button, new Dialog_Tool.OnBackButton() {
                @Override
                public void Onback(String index, JSONArray jsonArray) {
                    // Buttons are passed as [取消, 确定], so index "1" is the confirm button; any
                    // other index closes the dialog without action.
                    if(index.equals("1")){
                        //确定
                        submitImgAll(finalName, finalId);
                    }
                }
            });
        }

        // Back leaves at once unless there are edits that have not been submitted.
        if(view.getId()==R.id.back){
            // submit_text is visible only after a local change (drawCurrent or drawUpdata) and
            // hidden again after a successful post, so this asks for confirmation only when there
            // are records and unsaved edits.
            if(arrayPoints.length()>0&&submit_text.getVisibility()==View.VISIBLE){
                JSONArray button=new JSONArray(){{
                    put("取消");
                    put("确定");
                }};
                Dialog_Tool.getInstance(this).showDialog("是否返回", "你有存在的数据未提交,是否确定放弃提交并返回?", button, new Dialog_Tool.OnBackButton() {
                    @Override
                    public void Onback(String index, JSONArray jsonArray) {
                        if(index.equals("1")){
                            //确定
                            finish();
                        }
                    }
                });
            }else {
                finish();
            }
        }
        // Before the first location fix there is no location, and the tap does nothing.
        if(view.getId()==R.id.me_location&&aMap.getMyLocation()!=null) {
            // The device fix becomes the new position for the selected record or for a new one.
            centerLatLng=new LatLng(aMap.getMyLocation().getLatitude(),aMap.getMyLocation().getLongitude());
            // A selected record (clickIndex 0 or more) is moved to the device location; in add
            // mode (-1) the preview marker is placed there instead.
            if (clickIndex>=0){
                //更改围栏的数据
                try{
                    // Edits a parsed copy and writes it back to the same index, so the record's
                    // other fields are kept.
                    JSONObject objectJSONObject= new JSONObject(arrayPoints.optString(clickIndex));
                    objectJSONObject.put("latitude",  centerLatLng.latitude);
                    objectJSONObject.put("longitude",  centerLatLng.longitude);
                    if(judgeData(objectJSONObject)){
                        arrayPoints.put(clickIndex,objectJSONObject);
                    }
                    // Redraws everything even when judgeData rejects the change, so the map again
                    // shows the stored position.
                    drawUpdata(clickIndex);
                }catch (JSONException e){

                }
            }else{
                // Opens the add form without clearing fields the user has already typed.
                addAroundMarker(centerLatLng);
                resetAddAroudFencePop(true,false);
            }

        }
    }

    /**
     * Styles the shared title bar: hides the query button, uses a blue background and white title
     * text.
     */
    private void setHead(){

        TextView query=findViewById(R.id.query_text);
        query.setVisibility(View.GONE);

        LinearLayout title= findViewById(R.id.title_liner);
        title.setBackground(getResources().getDrawable(R.color.zk_blue));

        TextView title_text=findViewById(R.id.title);
        title_text.setTextColor(getResources().getColor(R.color.white));

    }
    /**
     * Shows or hides the submit label and turns the submit button's listener on or off with it, so
     * a hidden button cannot start a submit.
     */
    private void setSubmitStata(int state){
        submit_text.setVisibility(state);
        sbmit.setOnClickListener(state== View.GONE?null:this);
    }
    /**
     * Uploads each record's local image and posts the records once every record has been counted.
     * Records without imagePath count at once. Uploads run asynchronously, so the post happens
     * from whichever callback counts last. An upload failure dismisses the dialog and leaves the
     * records unposted.
     */
    private void submitImgAll(String name,String id){
        dialog_progressBar.show();
        final AtomicInteger done = new AtomicInteger();
        for (int index = 0; index < arrayPoints.length(); index++) {
            HashMap<String, Object> allMap =  new HashMap<>();
            try {
                // A record without the imagePath key yields an empty string and is handled like a
                // record with no image.
                String imagePath = new JSONObject(arrayPoints.optString(index)).optString("imagePath");
                if(imagePath.equals("")){
                    // Each record counts once, when it has no image or its upload succeeds. The
                    // data is posted when the last of them is counted, in whatever order.
                    if(done.incrementAndGet() == arrayPoints.length()){
                        //上传结束
                        dialog_progressBar.dismiss();
                        addModleData(name,id);
                    }
                }else{
                    // Takes the text after the last slash: "/sdcard/pic/a.jpg" gives "a.jpg"; a
                    // path without a slash gives the whole path, because lastIndexOf returns -1
                    // and the substring starts at 0.
                    String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
                    FileUtil.getImageContentUri(MapDataUpdataActivity.this,new File(imagePath));


                    Date date=new Date();
                    // Builds a unique object name from "mob", the yyyyMMdd date, a random UUID and
                    // the file name, so two uploads of the same file never share a name.
                    String month=new SimpleDateFormat("yyyyMMdd").format(date);
                    String OssName = "mob"+month+ UUID.randomUUID().toString() +fileName;

                    // Compresses the image in place, with the same path as source and target,
                    // before uploading it.
                    FileUtil.setCompressionQuality(imagePath, imagePath);
                    // Progress counts from 1: the first of three records shows 上传第1张 at 1/3.
                    dialog_progressBar.setProgress("上传图片","上传第"+(index+1)+"张",(index+1),arrayPoints.length());

                    // Copies the loop index into a final local for the upload callback.
                    int index_img =index;
                    OssManage.setUpdataToPost(OssName, imagePath,
                            new OssManage.OnAliOssPostCallBack() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    // The stored icon address is BaseManage.ToJsPath joined to the
                                    // object name with a slash.
                                    String pointIcon=BaseManage.ToJsPath+"/"+OssName;

                                    //替换总图标
                                    try {
                                        // Re-reads the record at callback time and writes back a
                                        // copy with pointIcon set, keeping the record's other
                                        // fields.
                                        JSONObject objectJSONObject=new JSONObject(arrayPoints.optString(index_img));
                                        objectJSONObject.put("pointIcon",pointIcon);
                                        arrayPoints.put(index_img,objectJSONObject);
                                    } catch (JSONException e) {

                                    }

                                    // The target is arrayPoints.length() read at callback time,
                                    // the same count the loop used.
                                    if(done.incrementAndGet() == arrayPoints.length()){
                                        //上传结束
                                        dialog_progressBar.dismiss();
                                        addModleData(name,id);
                                    }
                                }

                                // A failure is never counted, so the final post does not happen;
                                // the user has to submit again.
                                @Override
                                public void onFailure(JSONObject data) {
                                    dialog_progressBar.dismiss();
                                    Util_Toast.show("图片上传失败，请重新操作");
                                }
                            }, null);
                }



            } catch (JSONException e) {
            }
        }

    }

    /**
     * Posts all records with the template id to the save endpoint. On any HTTP response it hides
     * the progress dialog and the submit button on the UI thread; on a network failure nothing
     * happens and the submit button stays visible.
     */
    public void addModleData(String name,String modelId) {
        JSONObject obj = new JSONObject();
        try {

            // The whole arrayPoints, including pointIcon values written by submitImgAll, goes in
            // as navigationDetails.
            obj.put("navigationDetails", arrayPoints);
            obj.put("modelId", modelId);
            obj.put("platform", "android");
        } catch (JSONException e) {
        }
        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read but its contents are not checked; any response counts as saved.
                String retmsg = response.body().string();

                // View and toast work is posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog_progressBar.dismiss();
                        setSubmitStata(View.GONE);
                        Util_Toast.show(name+"数据已经提交");
                    }
                });
            }
        };
        AppUtil.postHttp(BaseManage.URL_v1_navigation_saveNavigationDetails, obj, callback);
    }
    /**
     * Loads the template's records from the server; only a response whose code is "0" replaces
     * arrayPoints and starts getImgAll, while other codes, a bad body or a network failure leave
     * the map as it is.
     */
    public void queryModuleListData(String modelId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("modelId", modelId);
            obj.put("platform", "android");
        } catch (JSONException e) {
        }
        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String retmsg = response.body().string();
                try {
                    JSONObject rsp = new JSONObject(retmsg);
                    // optString returns an empty string when code is missing, so such a response
                    // is treated like any other non-"0" code.
                    String rspcode = rsp.optString("code");
                    if(rspcode.equals("0")){
                        //有数据
                        Log.e("tag",retmsg);
                        String data = rsp.optString("data");
                        // The response's data string must be a JSON array; otherwise the
                        // JSONException is swallowed and the old records stay.
                        arrayPoints=new JSONArray(data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getImgAll runs on the UI thread because it shows dialogs and its
                                // completion path draws on the map.
                                getImgAll();
                            }
                        });
                    }
                } catch (JSONException e) {
                }

            }
        };
        AppUtil.postHttp(BaseManage.URL_v1_navigation_findNatigationDetailsList, obj, callback);
    }

    /**
     * Downloads each record's remote icon to a local file and records the file path as imagePath,
     * then draws all records once every record has been counted by recordLoaded. With no records
     * it starts the location client and shows a toast instead.
     */
    private void getImgAll(){
        if(arrayPoints.length()<=0){
            // Turns location centring back on, since there is nothing to fit the camera to.
            toMyLocation=true;
            mlocationClient.startLocation();
            // The HTTP callback hands getImgAll to the UI thread, so these posts run at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util_Toast.show("当前模板数据为空");
                }
            });
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog_progressBar.show();
            }
        });
        // Each record counts once, when it has no icon to download or its download has ended.
        // Loading ends, and all records are drawn, when the last of them is counted.
        final AtomicInteger loaded = new AtomicInteger();
        for (int index = 0; index < arrayPoints.length(); index++) {
            // This text counts from 0 and is replaced by a 1-based count when each download
            // succeeds.
            dialog_progressBar.setProgress("数据载入","下载第"+(index)+"条",(index),arrayPoints.length());
            try {

                // Records are parsed copies; a download callback writes its copy back into
                // arrayPoints at the same index.
                JSONObject object = new JSONObject(arrayPoints.optString(index));
                String pointIcon = object.optString("pointIcon");
                // The file name is taken from the icon URL by Util_OkhttpDown.
                String name= Util_OkhttpDown.getNameFromUrl(pointIcon);
                if(!pointIcon.equals("")){
                    // Only icons containing "http" are downloaded. A non-empty icon without "http"
                    // is not downloaded and counts at once.
                    if(pointIcon.indexOf("http")>-1){
                        //地址全 进行图片下载 成功后放入数组
                        String filepath = AmapManage.mapplication.getPackageName()
                                + "/" + BaseManage.image;
                        // filename is computed here, but the stored imagePath is the path returned
                        // by the download callback.
                        String filename = filepath
                                + "/" + name;
                        // Copies the loop index into a final local for the download callbacks.
                        int index_img=index;
                        // Files go to a folder named from the app package name and
                        // BaseManage.image.
                        Util_OkhttpDown.getInstance().download(pointIcon, filepath, new Util_OkhttpDown.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(String path) {
                                try {
                                    // Stores the downloaded file path so a later submit re-uploads
                                    // it and the form can preview it.
                                    object.put("imagePath",path);
                                    arrayPoints.put(index_img,object);
                                } catch (JSONException e) {
                                }
                                // Counting runs on the UI thread, because the last count draws on
                                // the map.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        dialog_progressBar.setProgress("数据载入","下载第"+(index_img+1)+"条",(index_img+1),arrayPoints.length());
                                        recordLoaded(loaded);
                                    }
                                });
                            }

                            @Override
                            public void onDownloading(int progress) {

                            }

                            @Override
                            public void onDownloadFailed() {
                                // A failed download still counts, so one missing icon does not
                                // stop the records from being drawn.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recordLoaded(loaded);
                                    }
                                });
                            }
                        });
                    }else{
                        // A non-empty icon without "http" is left as it is and counts at once.
                        recordLoaded(loaded);
                    }
                }else {
                    // A record without pointIcon has nothing to download and counts at once.
                    recordLoaded(loaded);
                }

            } catch (JSONException e) {
                // A record that cannot be parsed is logged and never counted, so the count cannot
                // reach the array length and drawAll does not run.
                Util_Log.e("下载图片错误");
            }
        }
    }

    /**
     * Counts one record of getImgAll as loaded. The last count ends loading and draws all records.
     */
    private void recordLoaded(AtomicInteger loaded) {
        // Compares against the current array length; exactly one call, the one that reaches the
        // length, ends loading.
        if(loaded.incrementAndGet() == arrayPoints.length()){
            //载入结束
            dialog_progressBar.dismiss();
            drawAll();
        }
    }
    /**
     * Fits the camera to the first and last records and animates a launcher-icon marker along
     * every record's position. Coordinates are parsed as floats, and a value that parses to NaN
     * becomes 0.
     */
    public void setMovePath(){
        JSONObject objectJSONObject_f1;
        try {

            objectJSONObject_f1 = new JSONObject(arrayPoints.optString(0));
            String latitude_f1=objectJSONObject_f1.optString("latitude");
            String longitude_f1=objectJSONObject_f1.optString("longitude");

            JSONObject objectJSONObject_f2 = new JSONObject(arrayPoints.optString(arrayPoints.length()-1));
            String latitude_f2=objectJSONObject_f2.optString("latitude");
            String longitude_f2=objectJSONObject_f2.optString("longitude");

            // Float.valueOf("NaN") gives NaN, which this turns into 0 for latitude or longitude.
            LatLng start = new LatLng(Float.valueOf(latitude_f1).isNaN()?0:Float.valueOf(latitude_f1),Float.valueOf(longitude_f1).isNaN()?0:Float.valueOf(longitude_f1));
            LatLng end = new LatLng(Float.valueOf(latitude_f2).isNaN()?0:Float.valueOf(latitude_f2),Float.valueOf(longitude_f2).isNaN()?0:Float.valueOf(longitude_f2));
            // The corner order assumes the first record lies south-west of the last one.
            LatLngBounds bounds = new LatLngBounds(start, end);
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

            // A new moving marker is created on each call.
            SmoothMoveMarker smoothMarker = new SmoothMoveMarker(aMap);
            smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher));
            List<LatLng> points = new ArrayList<LatLng>();
            for (int index = 0; index < arrayPoints.length(); index++) {
                try {
                    JSONObject objectJSONObject = new JSONObject(arrayPoints.optString(index));
                    String latitude = objectJSONObject.optString("latitude");
                    String longitude = objectJSONObject.optString("longitude");
                    points.add( new LatLng(Float.valueOf(latitude).isNaN()?0:Float.valueOf(latitude),Float.valueOf(longitude).isNaN()?0:Float.valueOf(longitude)));
                }catch (JSONException e){
                }
            }
            //计算出来离start点最近的点的下标
            Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(points,
                    start);
            // calShortestDistancePoint returns the index of the point nearest to start; that point
            // is replaced by start so the movement begins exactly at the first record.
            points.set(pair.first, start);
            // Only the points from that index to the end are passed to the moving marker.
            smoothMarker.setPoints(points.subList(pair.first, points.size()));
            smoothMarker.setTotalDuration(40);
            smoothMarker.startSmoothMove();
        } catch (JSONException e){

        }
    }

    /**
     * Adds a draggable vertex marker at a tapped polygon point and keeps it in markerList so
     * removeMarkers can take it away.
     */
    private void addPolygonMarker(LatLng latlng) {
        markerOption.position(latlng);
        Marker marker = aMap.addMarker(markerOption);
        markerList.add(marker);
    }
    /**
     * Adds a marker with the shared template and returns it without keeping it in markerList, so
     * removeMarkers leaves it on the map.
     */
    private Marker addPolygonMarkerCenter(LatLng latlng) {
        markerOption.position(latlng);
        return aMap.addMarker(markerOption);
    }

    /**
     * Shows the submit button, clears every overlay from the map, then redraws all records from
     * arrayPoints; any change to a record is displayed through this full redraw.
     */
    private void drawUpdata(int index){
        setSubmitStata(View.VISIBLE);
        aMap.clear();
        drawAll();
    }
    /**
     * Draws only the newest record, the last element of arrayPoints, and appends its overlay map
     * to allDraw, so allDraw stays aligned with arrayPoints without a full redraw. It assumes the
     * record was just appended.
     */
    private void drawCurrent(){
        setSubmitStata(View.VISIBLE);
        //绘制当前数据 marker  和 半径  折线 多边形
        HashMap<String, Object > allMap =  new HashMap<>();
        JSONObject objectJSONObject;
        try {
            // optString(-1) on an empty array gives an empty string, whose parse throws
            // JSONException and skips all drawing; the camera fit below still runs.
            objectJSONObject=new JSONObject(arrayPoints.optString(arrayPoints.length()-1));
            String latitude=objectJSONObject.optString("latitude");
            String longitude=objectJSONObject.optString("longitude");
            String fenceType = objectJSONObject.optString("fenceType");

            // Round fence: a marker plus a circle of roundFenceRadius metres around the record's
            // position.
            if (fenceType.equals(ADDTYPE_0)) {
                String aroundfenceRadius = objectJSONObject.optString("roundFenceRadius");
                String aroundfencelatitude =objectJSONObject.optString("latitude");
                String aroundfencelongitude =objectJSONObject.optString("longitude");
                // For example latitude "30.5" and longitude "114.3" give the centre (30.5, 114.3).
                LatLng aroundfenceCenterLatLng = new LatLng(Float.valueOf(aroundfencelatitude).isNaN()?0:Float.valueOf(aroundfencelatitude), Float.valueOf(aroundfencelongitude).isNaN()?0:Float.valueOf(aroundfencelongitude));

                //  点
                BitmapDescriptor bitmap_current = BitmapDescriptorFactory.defaultMarker(120f);
                // Uses the shared yellow descriptor, like drawAll.
                MarkerOptions markerOption_current = new MarkerOptions().icon(bitmap).draggable(true);
                markerOption_current.position(aroundfenceCenterLatLng);
                Marker marker = aMap.addMarker(markerOption_current);
                allMap.put("MARKER",marker);

                // 圆
                LatLng centerLatLng = new LatLng(Float.valueOf(aroundfencelatitude).isNaN()?0:Float.valueOf(aroundfencelatitude), Float.valueOf(aroundfencelongitude).isNaN()?0:Float.valueOf(aroundfencelongitude));
                // An empty or unparsable radius leaves 0, so a circle of radius 0 is still added
                // and still included in the camera bounds.
                float fenceRadius = 0;
                try{
                    if(!aroundfenceRadius.equals("")&&aroundfenceRadius!=null&&!Float.valueOf(aroundfenceRadius).isNaN()){
                        fenceRadius = Float.valueOf(aroundfenceRadius);
                    }
                }catch (NumberFormatException e){

                }
                Circle circle = drawCircle(centerLatLng, fenceRadius);
                allMap.put("CIRCLE",circle);
            }
            // Polygon record: polygonFence must be a JSON array string of objects with latitude
            // and longitude.
            if (fenceType.equals(ADDTYPE_1)) {
                //多边形
                try {
                    List<LatLng> polygonlatlng = new ArrayList<>();
                    String polygonFence = objectJSONObject.optString("polygonFence");

                    // A polygonFence that is missing or not an array throws here, so no polygon is
                    // drawn; the comment below records that the polyline is still drawn.
                    final JSONArray polygonFencePoints =  new JSONArray(polygonFence);
                    for (int index = 0; index < polygonFencePoints.length(); index++) {
                        JSONObject objectJSONObject2 = new JSONObject(polygonFencePoints.optString(index));
                        String polygonFencelatitude_0= objectJSONObject2.optString("latitude");
                        String polygonFencelongitude_0= objectJSONObject2.optString("longitude");
                        polygonPoints.add( new LatLng(Float.valueOf(polygonFencelatitude_0).isNaN()?0:Float.valueOf(polygonFencelatitude_0), Float.valueOf(polygonFencelongitude_0).isNaN()?0:Float.valueOf(polygonFencelongitude_0)));
                        LatLng polygonCenterLatLng = new LatLng(Float.valueOf(polygonFencelatitude_0).isNaN()?0:Float.valueOf(polygonFencelatitude_0), Float.valueOf(polygonFencelongitude_0).isNaN()?0:Float.valueOf(polygonFencelongitude_0));
                        polygonlatlng.add(polygonCenterLatLng);
                    }

                    // Marker 中心点
                    Marker marker = addPolygonMarkerCenter(getCenterOfGravityPoint(polygonPoints));
                    // Centroid markers are kept in their own list, so removeMarkers does not
                    // remove them.
                    markerListPolygonCenter.add (marker);
                    // 多边形
                    Polygon polygon = drawPolygon(polygonlatlng);
                    // drawPolygon also adds each vertex to boundsBuilder.
                    allMap.put("POLYGON",polygon);
                } catch (JSONException e) {
                    // 多边形数据有误时仍继续绘制折线
                }
            }
            // From the second record on, a two-point segment joins the previous record to the new
            // one.
            if (arrayPoints.length()>=2) {
                JSONObject objectJSONObject0=new JSONObject(arrayPoints.optString(arrayPoints.length()-2));
                String latitude_0=objectJSONObject0.optString("latitude");
                String longitude_0=objectJSONObject0.optString("longitude");
                // 折线
                PolylineOptions options = new PolylineOptions();
                options.add(new LatLng(Float.valueOf(latitude_0).isNaN()?0:Float.valueOf(latitude_0), Float.valueOf(longitude_0).isNaN()?0:Float.valueOf(longitude_0)));
                options.add(new LatLng(Float.valueOf(latitude).isNaN()?0:Float.valueOf(latitude), Float.valueOf(longitude).isNaN()?0:Float.valueOf(longitude)));
                options.width(Line_Width);
                Polyline polylines = drawlines(options);

                allMap.put("POLYLINE",polylines);
            }
            // Appended even when parts of the record could not be drawn, so positions stay aligned
            // with arrayPoints.
            allDraw.add(allMap);
        } catch (JSONException e) {
            Log.e("tag","JSON异常");
        }

        //缩放全部数据
        LatLngBounds bounds = boundsBuilder.build();
        // The fit covers every point boundsBuilder has collected, with 150 pixels of padding.
        aMap.moveCamera(CameraUpdateFactory
                .newLatLngBounds(bounds, 150));
        // Clears the polygon in progress and the temporary markers now that the record has its own
        // overlays.
        this.polygonPoints.clear();
        removeMarkers();

    }
    /**
     * Draws every record in order and rebuilds allDraw from scratch. It does not clear the map, so
     * callers that redraw (drawUpdata) call aMap.clear first. Each record gets a marker, a circle
     * and a polyline.
     */
    private void drawAll() {
        allDraw.clear();
        JSONObject objectJSONObject;
        //绘制 marker  和 半径  折线 多边形
        // 一次性的添加折线点
        PolylineOptions options = new PolylineOptions();

        // One allDraw entry per parsed record; a record that fails to parse adds none, so later
        // indexes shift against arrayPoints.
        for (int index = 0; index < arrayPoints.length(); index++) {

            try {
                HashMap<String, Object > allMap =  new HashMap<>();
                objectJSONObject=new JSONObject(arrayPoints.optString(index));
                String lat=objectJSONObject.optString("latitude");
                String lon=objectJSONObject.optString("longitude");
                String roundFenceRadius=objectJSONObject.optString("roundFenceRadius");
                String latitude=objectJSONObject.optString("latitude");
                String longitude=objectJSONObject.optString("longitude");
                // lat/lon and latitude/longitude come from the same keys, so the marker, circle
                // and polyline point all share one position.
                LatLng start1 = new LatLng(Float.valueOf(latitude).isNaN()?0:Float.valueOf(latitude), Float.valueOf(longitude).isNaN()?0:Float.valueOf(longitude));

                //marker
                BitmapDescriptor bitmap_current = BitmapDescriptorFactory.defaultMarker(120f);
                // Uses the shared yellow descriptor, not the one created above.
                MarkerOptions markerOption = new MarkerOptions().icon(bitmap).draggable(true);
                markerOption.position(start1);
                Marker marker = aMap.addMarker(markerOption);

                allMap.put("MARKER",marker);

                // 圆
                LatLng centerLatLng = new LatLng(Float.valueOf(latitude).isNaN()?0:Float.valueOf(latitude), Float.valueOf(longitude).isNaN()?0:Float.valueOf(longitude));
                // An empty radius throws NumberFormatException, which is caught, so the radius
                // stays 0.
                float fenceRadius = 0;
                try{
                    if(!Float.valueOf(roundFenceRadius).isNaN()){
                        fenceRadius = Float.valueOf(roundFenceRadius);
                    }
                }catch (NumberFormatException e){ }
                Circle circle = drawCircle(centerLatLng, fenceRadius);
                allMap.put("CIRCLE",circle);

                // 折线
                options.add(new LatLng(Float.valueOf(lat).isNaN()?0:Float.valueOf(lat), Float.valueOf(lon).isNaN()?0:Float.valueOf(lon)));
                // The same options object keeps every point added so far, so record i's polyline
                // runs through points 0..i: with three records, polylines of 1, 2 and 3 points are
                // drawn on top of each other.
                options.width(Line_Width);
                // The polyline stored for a record is the one that ends at that record, so tapping
                // it selects that record.
                Polyline polylines = drawlines(options);
                allMap.put("POLYLINE",polylines);

                allDraw.add(allMap);
            }catch (JSONException e) {
            }

        }

        // Fits the camera with 150 pixels of padding around every point boundsBuilder has
        // collected.
        LatLngBounds bounds = boundsBuilder.build();
        aMap.moveCamera(CameraUpdateFactory
                .newLatLngBounds(bounds, 150));
        this.polygonPoints.clear();
        removeMarkers();
    }
    /**
     * Gives the polyline the custtexture drawable as its texture and adds it to the map.
     */
    private Polyline drawlines(PolylineOptions options) {
        options.setCustomTexture(BitmapDescriptorFactory
                .fromResource(R.drawable.custtexture));
        return aMap.addPolyline(options);
    }
    /**
     * Draws a circle of the given radius in metres using the shared Const colours and width, and
     * adds its centre to the camera bounds.
     */
    private Circle drawCircle(LatLng center, float radius) {
        LatLng centers = new LatLng(center.latitude, center.longitude);
        Circle circle = aMap.addCircle(new CircleOptions().center(centers)
                .radius(radius).strokeColor(Const.STROKE_COLOR).fillColor(Const.FILL_COLOR)
                .strokeWidth(Const.STROKE_WIDTH));
        // Only the centre is included, so a large radius can reach beyond the fitted camera view.
        boundsBuilder.include(centers);
        return circle;
    }
    /**
     * Adds every vertex to the camera bounds, then draws the filled polygon with the shared Const
     * colours.
     */
    private Polygon drawPolygon(List<LatLng> points) {
        PolygonOptions polygonOptions = new PolygonOptions();
        for (LatLng point : points) {
            LatLng temp = new LatLng(point.latitude, point.longitude);
            boundsBuilder.include(temp);
        }
        polygonOptions.addAll(points);
        polygonOptions.strokeColor(Const.STROKE_COLOR).fillColor(Const.FILL_COLOR)
                .strokeWidth(Const.STROKE_WIDTH);
        return aMap.addPolygon(polygonOptions);
    }
    /**
     * Creates the preview marker on first use and moves it on later calls; each call also adds it
     * to markerList, so one marker can appear in the list more than once.
     */
    private void addAroundMarker(LatLng latlng) {
        if (centerMarker == null) {
            centerMarker = aMap.addMarker(markerOption);
        }
        centerMarker.setPosition(latlng);
        markerList.add(centerMarker);
    }
    /**
     * Removes the preview marker and the polygon vertex markers from the map; overlays stored in
     * allDraw and the centroid markers are left alone.
     */
    private void removeMarkers() {
        if (centerMarker != null) {
            centerMarker.remove();
            centerMarker = null;
        }
        if (markerList != null && markerList.size() > 0) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            markerList.clear();
        }
    }
    /**
     * Area-weighted centroid of a closed polygon, using the shoelace formula over each edge from
     * point i-1 to point i mod n. Example: the square (0,0), (0,2), (2,2), (2,0) gives area 4 and
     * sums 4 and 4, so the result is (1,1). The sign of the area cancels out, so either winding
     * order works; an empty list or zero area divides 0 by 0 and gives NaN.
     */
    public static LatLng getCenterOfGravityPoint(List<LatLng> mPoints) {
        double area = 0.0;
        double Gx = 0.0, Gy = 0.0;
        for (int i = 1; i <= mPoints.size(); i++) {
            double iLat = mPoints.get(i % mPoints.size()).latitude;
            double iLng = mPoints.get(i % mPoints.size()).longitude;
            double nextLat = mPoints.get(i - 1).latitude;
            double nextLng = mPoints.get(i - 1).longitude;
            // Half the cross product of the two vertices, which is this edge's signed share of the
            // area.
            double temp = (iLat * nextLng - iLng * nextLat) / 2.0;
            area += temp;
            Gx += temp * (iLat + nextLat) / 3.0;
            Gy += temp * (iLng + nextLng) / 3.0;
        }
        // Dividing by the total area turns the weighted sums into the centroid's latitude and
        // longitude.
        Gx = Gx / area;
        Gy = Gy / area;
        return new LatLng(Gx, Gy);
    }
    /**
     * Decodes an image file into a Bitmap; a missing file prints the stack trace and returns null.
     */
    public static Bitmap getLoacalBitmap(String url) {
        try {
            FileInputStream fis = new FileInputStream(url);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a new round-fence record from the form fields, centerLatLng and imagePath, and
     * appends it to arrayPoints when judgeData accepts it; it is drawn separately by drawCurrent.
     */
    private void addData(){
        JSONObject via = new JSONObject();
        try {
            //围栏特有
            via.put("latitude", centerLatLng.latitude);
            // The position is read from centerLatLng, so a preview must have been placed by a map
            // tap or the location button before the form is confirmed.
            via.put("longitude", centerLatLng.longitude);
            via.put("name", aroud_fence_title.getText().toString());
            via.put("hint", aroud_fence_hint.getText().toString());
            via.put("fenceType", ADDTYPE_0);
            via.put("imagePath", imagePath);
            via.put("roundFenceRadius", aroud_fence_radius.getText().toString());
            // A rejected record is not appended, so the drawCurrent call that follows draws the
            // previous last record again.
            if(judgeData(via)){
                arrayPoints.put(via);
            }
        }catch (JSONException e){

        }

    }
    /**
     * Writes the form fields and imagePath into the selected record at clickIndex, keeping its
     * position and type, then redraws everything when judgeData accepts the change.
     */
    private void updataData(){
        //修改数据
        try {
            // A negative clickIndex gives an empty string, whose parse throws JSONException; the
            // stack trace is printed and nothing changes.
            JSONObject objectJSONObject= new JSONObject(arrayPoints.optString(clickIndex));
            objectJSONObject.put("name", aroud_fence_title.getText().toString());
            objectJSONObject.put("hint", aroud_fence_hint.getText().toString());
            objectJSONObject.put("roundFenceRadius", aroud_fence_radius.getText().toString());
            objectJSONObject.put("imagePath", imagePath);
            if(judgeData(objectJSONObject)){
                arrayPoints.put(clickIndex,objectJSONObject);
                drawUpdata(clickIndex);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Gate for every write to arrayPoints: when a check fails it shows a toast with the
     * application context and returns false, and the caller then leaves the array unchanged.
     */
    private boolean judgeData(JSONObject fence){
        String name= fence.optString("name");
        String hint=fence.optString("hint");
        String roundFenceRadius=fence.optString("roundFenceRadius");
        if(name==null){
            Toast.makeText(AmapManage.mapplication,"标题不能为空" , Toast.LENGTH_SHORT).show();
            return  false;
        }
        if(hint==null){
            Toast.makeText(AmapManage.mapplication,"提示不能为空" , Toast.LENGTH_SHORT).show();
            return  false;
        }
        if(roundFenceRadius==null){
            Toast.makeText(AmapManage.mapplication,"半径不能为空" , Toast.LENGTH_SHORT).show();
            return  false;
        }
        return true;
    }
    /**
     * Turns an overlay id into a record index by scanning allDraw for a marker, circle, polyline
     * or polygon with that id. It returns the first matching position, or -1 when nothing matches
     * or allDraw is empty. Missing overlays get the id "-1" here.
     */
    private int getQueryElement(String id){
        //遍历元素
        int index=-1;
        if(allDraw.size()<=0) {
            Log.e("tag", "数据为空");
        }else{
            for (int i=0;i<allDraw.size();i++){
                String lineID="-1";
                String polygonID="-1";
                String circleID="-1";
                String markerID="-1";
                HashMap<String ,Object> map=allDraw.get(i);
                Polyline polyline =((Polyline)map.get("POLYLINE"));
                Polygon polygon = ((Polygon)map.get("POLYGON"));
                Circle circle = ((Circle)map.get("CIRCLE"));
                Marker marker = ((Marker)map.get("MARKER"));
                if(polyline!=null){
                    lineID = ((Polyline)map.get("POLYLINE")).getId();
                }
                if(polygon!=null){
                    polygonID = ((Polygon)map.get("POLYGON")).getId();
                }
                if(circle!=null){
                    circleID = ((Circle)map.get("CIRCLE")).getId();
                }
                if(marker!=null){
                    markerID = ((Marker)map.get("MARKER")).getId();
                }
                // One match on any of the four overlay kinds selects the whole record.
                if(id.equals(lineID) || id.equals(polygonID) || id.equals(circleID) || id.equals(markerID)){
                    index=i;
                    return index;
                }
            }
            return index;
        }
        return index;
    }
    /**
     * Puts the form in add mode (update hidden, determine shown) and opens or closes it; with
     * isTextAll it also clears the text fields, imagePath and the preview image.
     */
    private void resetAddAroudFencePop(boolean isOpen,boolean isTextAll){
        if(isTextAll){
            picture.setImageDrawable(null);
            aroud_fence_title.setText("");
            aroud_fence_radius.setText("");
            aroud_fence_hint.setText("");
            imagePath="";
            // The cleared preview shows the default image.
            picture.setImageDrawable(getResources().getDrawable(R.drawable.pip_default_image));
        }

        update.setVisibility(View.GONE);
        determine.setVisibility(View.VISIBLE);
        addAroundPop.setVisibility(isOpen?View.VISIBLE:View.GONE);
        Util_Project.SetHidekeyboard(MapDataUpdataActivity.this);
    }
    /**
     * Looks up the views, wires the buttons and creates the progress dialog. The submit button
     * starts hidden. It needs addAroundPop to be set already, because the form fields are looked
     * up inside it.
     */
    private void setElement(){
        sbmit = findViewById(R.id.submit);
        sbmit.setOnClickListener(this);
        submit_text = findViewById(R.id.submit_text);
        // Hidden until the first local change; drawCurrent and drawUpdata show it.
        setSubmitStata(View.GONE);
        submit_text = findViewById(R.id.submit_text);
        setSubmitStata(View.GONE);

        TextView me_location=findViewById(R.id.me_location);
        me_location.setOnClickListener(this);

        TextView top_text = findViewById(R.id.title);
        top_text.setText("模板详情");
        /**
         * aroundFence_layout
         */
        aroud_fence_title =addAroundPop.findViewById(R.id.aroud_fence_title);
        // The form fields are looked up inside the popup layout.
        aroud_fence_radius = addAroundPop.findViewById(R.id.aroud_fence_radius);
        aroud_fence_hint = addAroundPop.findViewById(R.id.aroud_fence_hint);

        cancel=addAroundPop.findViewById(R.id.cancel);
        determine=addAroundPop.findViewById(R.id.determine);
        update=addAroundPop.findViewById(R.id.update);
        picture=addAroundPop.findViewById(R.id.picture);


        // Cancel removes the preview marker, then closes and clears the form without touching the
        // records.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(centerMarker!=null){
                    centerMarker.remove();
                    centerMarker=null;
                }
                resetAddAroudFencePop(false,true);
            }
        });

        // Confirm in add mode: all three fields must be non-empty; then the record is appended,
        // drawn, the preview marker removed and the form cleared.
        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = aroud_fence_title.getText().toString();
                String radius = aroud_fence_radius.getText().toString();
                String hint = aroud_fence_hint.getText().toString();
                // The radius is checked only for being non-empty here; a value that is not a
                // number is drawn with radius 0.
                if (name.equals("") || radius.equals("") || hint.equals("")) {
                    Util_Toast.show("请完善信息");
                } else {
                    // addData must run before drawCurrent, because drawCurrent draws the last
                    // element of arrayPoints.
                    addData();
                    drawCurrent();
                    if (centerMarker != null) {
                        centerMarker.remove();
                        centerMarker = null;
                    }
                    resetAddAroudFencePop(false,true);
                }
            }
        });

        // Update applies the form to the selected record; in add mode (clickIndex -1) the tap does
        // nothing.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickIndex>=0){
                    updataData();
                    resetAddAroudFencePop(false,true);//更新修改底部布局状态 刷新属性
                }
            }
        });



        // Opens the material picker; the chosen file's path replaces imagePath. The preview image
        // is not changed here.
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialSelectDialog materialSelectDialog = new MaterialSelectDialog(new MaterialSelectDialog.OnSelectBack() {
                    @Override
                    public void back(File file) {
                        // The path is stored only; it reaches a record when the form is confirmed
                        // or updated.
                        imagePath = file.getPath();
                    }
                });
                materialSelectDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
            }
        });

        // A long press shows the current imagePath in the image browser; returning false also lets
        // a normal click be handled.
        picture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                JSONArray jsonArray=new JSONArray(){{
                    put(imagePath);
                }};
                Util_ImageBrowse.BrowseImage(context, "查看", jsonArray, 0).show();
                return false;
            }
        });


        // Created last, after the views are ready; later calls to show, setProgress and dismiss
        // all use this one instance.
        dialog_progressBar = new Dialog_ProgressBar(this);


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the current records as a JSON string in AmapManage.DemoData, including changes
        // that were never submitted.
        AmapManage.DemoData = arrayPoints.toString();
    }

    //*----------地图----------*//
    @Override public void onMapClick(LatLng latLng) {
        // The base class handles the tap first.
        super.onMapClick(latLng);
        //关闭键盘
        Util_Project.SetHidekeyboard(this);

        // Skipped once right after a marker tap on a drawn record, then re-enabled below.
        if(isClickmap) {
            // Polygon mode: each tap adds one vertex and a vertex marker.
            if (addType.equals(ADDTYPE_1)) {
                if (polygonPoints == null) {
                    polygonPoints = new ArrayList<LatLng>();
                }
                polygonPoints.add(latLng);
                addPolygonMarker(latLng);
            }
            // Round-fence mode: the tap sets the preview marker and opens the add form.
            if (addType.equals(ADDTYPE_0)) {
                centerLatLng = latLng;
                addAroundMarker(centerLatLng);
                // Leaving edit mode (clickIndex 0 or more) switches to add mode (-1) and clears
                // the fields filled from the selected record; taps already in add mode keep what
                // was typed.
                if(clickIndex>=0){
                    clickIndex=-1; //新增
                    resetAddAroudFencePop(true,true);
                }else{
                    resetAddAroudFencePop(true,false);
                }
            }
        }
        // Resets the flag after every tap, whether or not it was skipped.
        isClickmap=true;
    }
    //*-----------------------marker------------------------*//
    @Override public void onMarkerDragStart(Marker marker) {
        // Clears the preview and vertex markers so only record markers remain while dragging.
        removeMarkers();
    }
    @Override
    public void onMarkerDrag(Marker marker) {}
    /**
     * Moves the dragged record to the marker's end position and redraws everything, which also
     * brings back any overlays that would otherwise stay at the old position.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        //拖拽结束
        try{
            // The dragged marker also becomes the selected record.
            clickIndex=getQueryElement(marker.getId());
            // A marker not found in allDraw gives -1, optString(-1) gives an empty string, and its
            // parse throws JSONException, so the drag is ignored.
            JSONObject fence=new JSONObject(arrayPoints.optString(clickIndex));
            LatLng dragTo=marker.getPosition();
            fence.put("latitude", dragTo.latitude);
            fence.put("longitude", dragTo.longitude);
            if(judgeData(fence)){
                arrayPoints.put(clickIndex,fence);
            }

            // Redraws even when judgeData rejects the change, which puts the marker back at the
            // stored position.
            drawUpdata(clickIndex);

        }catch (JSONException e){

        }
    }
    //*-----------------------Marker点击------------------------*//
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's id is looked up among the drawn records' overlays.
        clickIndex = getQueryElement(marker.getId());
        // A marker that belongs to no record, such as the preview or a vertex marker, lets the
        // next map tap be handled as usual.
        if (clickIndex<0) {
            isClickmap = true;
            return false;
        } else {
            // Blocks the next onMapClick from adding a fence, and removes the temporary markers.
            isClickmap = false;
            removeMarkers();
        }
        //获取当前数据
        try{
            // Switches the form to edit mode: update is shown and confirm is hidden.
            determine.setVisibility(View.GONE);
            update.setVisibility(View.VISIBLE);
            JSONObject fence=new JSONObject(arrayPoints.optString(clickIndex));
            aroud_fence_title.setText(fence.optString("name"));
            aroud_fence_radius.setText(fence.optString("roundFenceRadius"));
            aroud_fence_hint.setText(fence.optString("hint"));
            addAroundPop.setVisibility(View.VISIBLE);
            // The record's image path becomes the form's current image, so a later update keeps it
            // unless a new image is picked.
            imagePath = fence.optString("imagePath");
        }catch (JSONException e){

        }
        return false;
    }


}
