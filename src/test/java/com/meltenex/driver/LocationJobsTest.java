package com.meltenex.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.meltenex.base.manage.dataForever.DB_GPS_OffLine_WaitUp;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import plug.shy.amap.MapNativeLocalActivity;
import plug.shy.amap.gpsUpdata.ServiceFence;
import plug.shy.amap.gpsUpdata.ServiceGps;
import plug.shy.amap.gpsUpdata.ServiceMain;
import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.makecargo.ACT_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S29 location report from the main screens, S30 background GPS upload for a waybill in transit, S31 geofence arrival prompts. */
public class LocationJobsTest extends JobTestBase {
    final WalletJobsTest wallet = new WalletJobsTest();

    <T extends Activity> T main(String phone, Class<T> main) {
        wallet.app = app;
        return wallet.main(phone, main);
    }

    /** Puts the device at this position (read by the AMap location stand-in). */
    void device(String lat, String lng) {
        app.getSharedPreferences("device_location", Context.MODE_PRIVATE).edit().putString("lat", lat).putString("lng", lng)
                .putString("province", "山东省").putString("city", "淄博市").putString("district", "张店区").putString("adCode", "370303").commit();
    }

    List<JSONObject> rows(String table, String key, String value) {
        try {
            return ServerAccess.rows(server, table, key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    JSONObject user(String id) {
        return rows("users", "id", id).get(0);
    }

    @Test
    public void s29EachMainScreenReportsTheDevicePosition() {
        device("36.8131", "118.0549");
        main(CONSIGNOR, CSN_Activity_Main.class);
        waitFor("consignor position", () -> "36.8131".equals(user("1001").optString("lat")));
        assertEquals("370303", user("1001").optString("areaCode"));
        assertEquals("张店区", user("1001").optString("areaName"));
        main(DRIVER, MKG_Activity_Main.class);
        waitFor("driver position", () -> "118.0549".equals(user("1002").optString("lon")));
        main(CARRIER, ACT_Activity_Main.class);
        waitFor("carrier position", () -> "36.8131".equals(user("1004").optString("lat")));
    }

    @Test
    public void s29NoFixIsNotReported() throws Exception {
        device("0", "0");
        main(CONSIGNOR, CSN_Activity_Main.class);
        waitFor("pay password flag", () -> !com.meltenex.base.manage.util.JKSPUtils.getString("payPassword").isEmpty());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(user("1001").optString("lat").isEmpty());
    }

    /** The started-service intent for this service class, waiting for it. */
    Intent started(Class<?> service) {
        Intent[] found = new Intent[1];
        waitFor(service.getSimpleName() + " start", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(service.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void s30WaybillInTransitUploadsTheTrackOfItsVehicle() throws Exception {
        ServerAccess.add(server, "waybills", "driverId", "1002", "consignorId", "1001", "status", 1, "vehicleNumber", "鲁C12345");
        device("36.8131", "118.0549");
        main(DRIVER, MKG_Activity_Main.class);
        // On the next app start (saved session) the application asks which vehicles are in transit.
        ((Myapplication) app).URL_driver_waybill_canWaybillLocation();
        Intent mainService = started(ServiceMain.class);
        assertEquals("[\"鲁C12345\"]", Util_Shared_Manage.getString(app, "waybillData"));
        ServiceController<ServiceGps> locating = Robolectric.buildService(ServiceGps.class).create().startCommand(0, 1);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        waitFor("fix stored", () -> Util_Shared_Manage.getString(app, "Gps_Location").contains("36.8131"));
        locating.destroy();
        assertFalse(lock.isHeld());
        ServiceMain gps = Robolectric.buildService(ServiceMain.class, mainService).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(gps).getLastForegroundNotification());
        // Its timer ticks once a minute; each startUpdateLocation runs one tick at once. The fifth tick uploads.
        for (int i = 0; i < 6 && rows("locations", "vehicleNumber", "鲁C12345").isEmpty(); i++) {
            gps.startUpdateLocation();
            Thread.sleep(500);
        }
        waitFor("track uploaded", () -> !rows("locations", "vehicleNumber", "鲁C12345").isEmpty());
        assertEquals("36.8131", rows("locations", "vehicleNumber", "鲁C12345").get(0).optString("lat"));
        assertEquals("山东省淄博市张店区", rows("locations", "vehicleNumber", "鲁C12345").get(0).optString("areaNameFull"));
        waitFor("batch removed", () -> DB_GPS_OffLine_WaitUp.getInstance(app).searchData(app).length() == 0);
    }

    @Test
    public void s30NoWaybillInTransitStopsTrackingAndDropsOfflinePoints() {
        main(DRIVER, MKG_Activity_Main.class);
        DB_GPS_OffLine_WaitUp.getInstance(app).addData(app, "1700000000000", "[{\"AMAP_Latitude\":\"36.8\"}]");
        assertEquals(1, DB_GPS_OffLine_WaitUp.getInstance(app).searchData(app).length());
        ((Myapplication) app).URL_driver_waybill_canWaybillLocation();
        waitFor("offline points dropped", () -> DB_GPS_OffLine_WaitUp.getInstance(app).searchData(app).length() == 0);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ServiceMain.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void s31EnteringANavigationFenceOpensItsPoint() throws Exception {
        JSONObject model = ServerAccess.add(server, "navModels", "userId", "1001", "name", "厂区路线");
        ServerAccess.add(server, "navPoints", "modelId", model.optString("id"), "name", "厂门口", "latitude", "36.8200", "longitude", "118.0600",
                "roundFenceRadius", "300", "hint", "请在门口等候");
        ServerAccess.add(server, "waybills", "driverId", "1002", "consignorId", "1001", "status", 1, "vehicleNumber", "鲁C12345",
                "navModelId", model.optString("id"));
        device("36.7000", "118.0000");
        main(DRIVER, MKG_Activity_Main.class);
        ServiceController<ServiceFence> fence = Robolectric.buildService(ServiceFence.class).create();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        Intent prompt = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MapNativeLocalActivity.class.getName())) prompt = i;
        assertEquals(null, prompt);
        device("36.8201", "118.0601");
        Intent[] found = new Intent[1];
        waitFor("arrival prompt", () -> {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MapNativeLocalActivity.class.getName())) found[0] = i;
            return found[0] != null;
        });
        assertTrue(found[0].getStringExtra("data").contains("厂门口"));
        assertTrue(lock.isHeld());
        fence.destroy();
        assertFalse(lock.isHeld());
    }
}
