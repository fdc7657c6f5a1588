package plug.shy.amap;

import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.meltenex.base.manage.base.ActivityBase;

/**
 * Base of the map screens: sets the amap_base layout (title bar, map, fence pop-up), drives the
 * MapView lifecycle and runs a location client while the screen is in front.
 */
public abstract class AmapBase extends ActivityBase implements AMap.OnMapClickListener {

    public AMap aMap;
    public AMapLocationClient mlocationClient;
    /**
     * While true, every location fix moves the camera to the device. A tap on the map clears it;
     * "me_location" and "contine" set it again.
     */
    public boolean toMyLocation = true;
    public View contine;
    MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amap_base);
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(this);
        if (this instanceof AMap.OnMapTouchListener) {
            aMap.setOnMapTouchListener((AMap.OnMapTouchListener) this);
        }
        aMap.setMyLocationEnabled(true);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.me_location).setOnClickListener(this);
        contine = findViewById(R.id.contine);
        contine.setOnClickListener(this);

        mlocationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(2000);
        option.setNeedAddress(false);
        mlocationClient.setLocationOption(option);
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location == null || location.getErrorCode() != 0 || !toMyLocation || aMap == null) {
                    return;
                }
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.me_location || v.getId() == R.id.contine) {
            toMyLocation = true;
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        toMyLocation = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        mlocationClient.startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        mlocationClient.stopLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mlocationClient.onDestroy();
        mapView.onDestroy();
    }
}
