/*
 * Builds a list screen from a JSON array of points passed in the "data" extra, and creates one
 * round AMap geofence per point, using the point's index in that array as the fence's custom id.
 * Fence events arrive as broadcasts of the action given to createPendingIntent. The receiver turns
 * the custom id back into an index, highlights the bound row at that position and speaks its hint
 * through XunFeiManage. The list binder and the receiver share listView, which maps row positions
 * to bound views, so point index and row position must line up. onDestroy unregisters the receiver
 * and removes the fences.
 */
package plug.shy.amap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.XunFeiManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_ImageBrowse;
import com.meltenex.base.manage.util.Util_Okhttp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNativeLocalListActivity extends ActivityBase implements View.OnClickListener {
    Context context=this;
    /**
     * True only while mGeoFenceReceiver is registered, so registration happens once and onDestroy
     * unregisters only what was registered.
     */
    private boolean mReceiverTag = false;
    /**
     * Stays the empty array unless the "data" extra parses; every fence and every lookup in the
     * receiver reads it.
     */
    private JSONArray arrayPoints = new JSONArray();
    private String arrayPointsStr;
    private List<GeoFence> fenceList = new ArrayList<GeoFence>();
    private static String imagePath = "";
    private List<HashMap<String,Object>> allDraw = new ArrayList<HashMap<String, Object>>();

    /**
     * Marker view of the row highlighted last, kept so the next fence event can reset it and only
     * one row is highlighted at a time.
     */
    private TextView selectedLast;

    private ShyRecyclerListView shyRecyclerListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_native_location_list);
        shyRecyclerListView = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both exceptions are swallowed, so a missing or malformed extra leaves arrayPoints
            // empty and no fences are created.
            try {
                arrayPointsStr = bundle.getString("data");
                arrayPoints = new JSONArray(arrayPointsStr);
            } catch (JSONException e) {
            } catch (RuntimeException e) {
            }
        }

        initList();
        // setFence must run before setFenceCenter: addRoundFence calls fenceClient, which setFence
        // creates, and a NullPointerException from the other order is not caught in the loop.
        setFence();
        setFenceCenter();
        setHead();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, hence
        // the flag check.
        if (mReceiverTag) {
            unregisterReceiver(mGeoFenceReceiver);
            mReceiverTag = false;
        }
        // fenceClient is null if onCreate never reached setFence; removeGeoFence clears the fences
        // this client added.
        if (fenceClient != null) {
            fenceClient.removeGeoFence();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            this.finish();
        }
    }

    /**
     * Rows bound by the list, indexed by position. The fence receiver looks up a row by fence
     * index. A slot is null when no holder currently shows that row.
     */
    private ArrayList<View> listView = new ArrayList<View>();

    void initList() {
        shyRecyclerListView.setItemView(R.layout.amap_native_location_list_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View holder, int pos, JSONArray array) {
                // Every bind stores the holder at its position, clearing the slot it held before.
                int old = listView.indexOf(holder);
                if (old >= 0) {
                    listView.set(old, null);
                }
                // Pads with nulls so set(pos) is in range; for example a holder bound at 0 and
                // then rebound at 7 clears slot 0, grows the list to size 8 and lands in slot 7.
                while (listView.size() <= pos) {
                    listView.add(null);
                }
                listView.set(pos, holder);
                final JSONObject itemObj = array.optJSONObject(pos);

                ((TextView) holder.findViewById(R.id.title)).setText(itemObj.optString("name"));
                ((TextView) holder.findViewById(R.id.infomation)).setText(itemObj.optString("hint"));

                String url = itemObj.optString("pointIcon");
                // optString yields "" for a missing key, and a JSON null can come out as the text
                // "null", so both mean there is no icon to load.
                if (url != null && !url.equals("") && !url.equals("null")) {
                    final ImageView image = (ImageView) holder.findViewById(R.id.image);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONArray arr = new JSONArray() {{
                                this.put(url);
                            }};
                            // The viewer gets a one-element array, opened at index 0.
                            Util_ImageBrowse.BrowseImage(context, "查看", arr, 0).show();
                        }
                    });
                    // When the image arrives it is decoded, shrunk and then posted with
                    // runOnUiThread, because Android views may be changed only on the UI thread.
                    Util_Okhttp.getInstance().getImage(url, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            byte[] bt = response.body().bytes();//得到字节数组
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
                            // decodeByteArray returns null for bytes it cannot decode, so nothing
                            // is drawn in that case.
                            if (bitmap == null) {
                                return;
                            }
                            Matrix matrix = new Matrix();
                            float s = 0.1f;
                            // Scales both axes to a tenth: a 400 by 300 image becomes 40 by 30.
                            matrix.setScale(s, s);
                            final Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears the background so only the downloaded bitmap shows.
                                    image.setBackground(null);
                                    image.setImageBitmap(bm);
                                }
                            });
                        }
                    });
                }

                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row speaks its hint text.
                        XunFeiManage.startPlay(itemObj.optString("hint"));
                    }
                });

            }
        }, null, null);
        
    }


    private void setHead() {
        ((TextView) findViewById(R.id.query_text)).setVisibility(View.GONE);
        ((LinearLayout) this.findViewById(R.id.title_liner)).setBackground(this.getResources().getDrawable(R.color.zk_blue));
        ((TextView) this.findViewById(R.id.title)).setTextColor(this.getResources().getColor(R.color.white));
        ((TextView) this.findViewById(R.id.title)).setText("导航详情");
        sbmit = (LinearLayout) this.findViewById(R.id.submit);
        submit_text = (TextView) this.findViewById(R.id.submit_text);
        // The submit button is kept in sbmit while its label is hidden.
        submit_text.setVisibility(View.GONE);
        LinearLayout back = (LinearLayout) this.findViewById(R.id.back);
        back.setOnClickListener(this);

        TextView view_turn_text =  (TextView) this.findViewById(R.id.view_turn_text);
        view_turn_text.setVisibility(View.VISIBLE);
        view_turn_text.setOnClickListener(this);
        // Shows the extra header button with the map drawable as its background.
        view_turn_text.setBackground(getResources().getDrawable(R.drawable.nativy_map));

    }

    private LinearLayout sbmit;
    private TextView submit_text;

    private void setFence() {
        fenceClient = new GeoFenceClient(getApplicationContext());
        // The same receiver hears connectivity changes and the fence action; onReceive acts only
        // on the fence action.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BaseManage.code_serviceFence_fencein);
        if (!mReceiverTag) {
            this.registerReceiver(mGeoFenceReceiver, filter);
            mReceiverTag = true;
        }

        // Fence events will be broadcast with this action, which matches the filter above, and
        // only entering a fence triggers one.
        fenceClient.createPendingIntent(BaseManage.code_serviceFence_fencein);
        fenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN);
        fenceClient.setGeoFenceListener(new GeoFenceListener() {
            @Override
            public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
                Message msg = Message.obtain();
                if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {
                    //通过创建状态回调判断围栏是否创建完成，如果成功的话添加到List中
                    fenceList.addAll(geoFenceList);
                    msg.obj = customId;
                    msg.what = 0;
                } else {
                    msg.arg1 = errorCode;
                    msg.what = 1;
                }
            }
        });
    }

    //电子栅栏
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Connectivity broadcasts also reach this receiver and are ignored here.
            if (action.equals(BaseManage.code_serviceFence_fencein)) {

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                String customId = bundle.getString("customId");
                String fenceId = bundle.getString("fenceid");

                int index;
                try {
                    // customId is the point index set in setFenceCenter, so the fence for point 2
                    // carries "2"; a non-numeric id ends the handling.
                    index = Integer.parseInt(customId);
                } catch (NumberFormatException e) {
                    return;
                }
                // The index must be valid in both the point array and the bound rows. A point
                // whose row is not currently bound has no view to highlight.
                if (index < 0 || index >= arrayPoints.length() || index >= listView.size()
                        || listView.get(index) == null) {
                    return;
                }

                JSONObject jsonObject = null;
                try {
                    // optString returns the element's JSON text, which is parsed again; an element
                    // that is not an object throws JSONException and the event is dropped.
                    jsonObject = new JSONObject(arrayPoints.optString(index));
                    String name = jsonObject.optString("name");
                    String roundFenceRadius = jsonObject.optString("roundFenceRadius");
                    String hint = jsonObject.optString("hint");
                    String imgUrl = jsonObject.optString("imagePath");
                    // status标识的是当前的围栏状态，不是围栏行为
                    int status = bundle.getInt("event");
                    String addInfo = "";
                    // Maps the fence status to a short label; an unknown status leaves the label
                    // empty.
                    switch (status) {
                        case GeoFence.STATUS_LOCFAIL:
                            addInfo = "定位失败";
                            break;
                        case GeoFence.STATUS_IN:
                            addInfo = "进入";
                            break;
                        case GeoFence.STATUS_OUT:
                            addInfo = "离开";
                            break;
                        case GeoFence.STATUS_STAYED:
                            addInfo = "停留";
                            break;
                        default:
                            break;
                    }
                    // Without a hint the spoken text becomes the label followed by the name, so
                    // for STATUS_IN it is the entering label then the point name.
                    if (hint == null || hint.equals("")) {
                        hint = addInfo + name;
                    }
                    // Resets the previous highlight first so only one row is marked.
                    if(selectedLast != null){
                        selectedLast.setBackground(getResources().getDrawable(R.drawable.native_list_item_right_no));
                        selectedLast = null;
                    }
                    // Not null here, since the check above returned for an empty slot.
                    View view = listView.get(index);
                    selectedLast = (TextView) view.findViewById(R.id.selected);
                    selectedLast.setBackground(getResources().getDrawable(R.drawable.native_list_item_right));
                    XunFeiManage.startPlay(hint);
                } catch (JSONException e) {
                }
            }
        }

    };


    public void setFenceCenter() {
        // Each point is handled in its own try, so a bad point is skipped without stopping the
        // rest.
        for (int i = 0; i < arrayPoints.length(); i++) {
            try {
                JSONObject jsonObject = new JSONObject(arrayPoints.optString(i));
                String radius = jsonObject.optString("roundFenceRadius");
                String latitude = jsonObject.optString("latitude");
                String longitude = jsonObject.optString("longitude");
                // Float.valueOf throws NumberFormatException for empty or non-numeric text, caught
                // below; the text "NaN" parses to NaN and becomes 0. The value passes through
                // float, so a long coordinate keeps only float precision.
                double lat = Float.valueOf(latitude).isNaN() ? 0 : new Float(Float.valueOf(latitude));
                double lng = Float.valueOf(longitude).isNaN() ? 0 : new Float(Float.valueOf(longitude));
                LatLng latLng = new LatLng(lat, lng);
                // The index becomes the fence's custom id, point 0 getting "0", which links fence
                // broadcasts back to rows.
                addRoundFence(latLng, i + "", radius);
            } catch (JSONException e) {
            } catch (NumberFormatException e) {
            }

        }
    }

    /**
     * Created in setFence; null until then.
     */
    private GeoFenceClient fenceClient = null;

    // 添加圆形围栏
    private void addRoundFence(LatLng centerPoint, String customId, String rad) {
        DPoint centerP = new DPoint(centerPoint.latitude, centerPoint.longitude);
        // A blank or non-numeric radius throws NumberFormatException, which the loop in
        // setFenceCenter catches, so that point gets no fence.
        float fenceRadius = Float.parseFloat(rad);
        fenceClient.addGeoFence(centerP, fenceRadius, customId);
    }
}
