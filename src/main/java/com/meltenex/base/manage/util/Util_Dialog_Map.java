/*
 * Shows a full-screen dimmed dialog for choosing one of three map apps (Baidu, Gaode, Tencent),
 * then starts driving directions to a destination in the chosen app. The constructor inflates the
 * layout and hides the button of each app that PackageManager does not report as installed. The
 * click listener sends each button to a select method, which builds that app's URI from the static
 * position list, starts the activity and dismisses. The instance, dialog, context reference and
 * position list are all static, so getInstance must supply a four-element list before show.
 * dismiss clears the instance, so the next getInstance builds a new dialog.
 */
package com.meltenex.base.manage.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.R;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.List;

/**
 * description Dialog地图适配版 校验集成包是否安装
 */
public class Util_Dialog_Map {

    /**
     * Shared by every caller; getInstance replaces it, and dismiss sets it back to null.
     */
    private static Util_Dialog_Map util_dialog_map;
    /**
     * A weak reference does not keep the context alive, so get() can return null once the context
     * is collected; show checks for that before showing.
     */
    private static WeakReference<Context> reference;
    private static Dialog dialog;
    /**
     * Read by index only when a map button is tapped, so the last list passed through getInstance
     * or setData is the one a launch uses.
     */
    private static List<Double> mPosition;

    /**
     * A call from a context other than the one the dialog was built with builds a new dialog bound
     * to it. Later calls only replace the position list. The list holds start coordinates at 0 and
     * 1 and destination latitude and longitude at 2 and 3, so it needs four elements.
     */
    public static Util_Dialog_Map getInstance(Context context,List position) {
        // Compares contexts by identity. The same Activity reuses the dialog, and a collected
        // context (get() returns null) forces a rebuild.
        if (util_dialog_map == null || reference == null || reference.get() != context) {
            util_dialog_map = new Util_Dialog_Map(context);
        }
        // Reassigned even when the instance is reused.
        reference = new WeakReference<>(context);
        mPosition = position;
        return util_dialog_map;
    }

    /**
     * Tapping this area dismisses the dialog, the same as the cancel button.
     */
    LinearLayout content;

    /**
     * Also overwrites the static reference and dialog, so constructing directly replaces the
     * dialog of any earlier instance. Installed apps are checked only here, so the buttons stay as
     * they were until a new instance is built.
     */
    public Util_Dialog_Map(Context context) {
        reference = new WeakReference<>(context);
        dialog = new Dialog(reference.get());
        View view = LayoutInflater.from(reference.get()).inflate(R.layout.dialog_map, null);
        view.setOnClickListener(chooseMapListener);
        TextView baidu_map = view.findViewById(R.id.baidu_map);
        TextView gaode_map = view.findViewById(R.id.gaode_map);
        TextView tengxun_map = view.findViewById(R.id.tengxun_map);
        TextView cancle = view.findViewById(R.id.cancle);
        content = view.findViewById(R.id.content);
        baidu_map.setOnClickListener(chooseMapListener);
        gaode_map.setOnClickListener(chooseMapListener);
        tengxun_map.setOnClickListener(chooseMapListener);
        cancle.setOnClickListener(chooseMapListener);
        content.setOnClickListener(chooseMapListener);
        // Buttons of packages that are not found become GONE, so taps normally reach only
        // installed apps; the select methods check again before launching.
        if (!isAppInstalled("com.baidu.BaiduMap")) {
            baidu_map.setVisibility(View.GONE);
        }
        if (!isAppInstalled("com.autonavi.minimap")) {
            gaode_map.setVisibility(View.GONE);
        }
        if (!isAppInstalled("com.tencent.map")) {
            tengxun_map.setVisibility(View.GONE);
        }
        dialog.setContentView(view);
        // Touching outside does not close the dialog; it closes through the cancel button, the
        // content area or a successful launch.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//全透明
        setDialog();
    }

    /**
     * Asks PackageManager: another app's data directory under /data/data is not visible to this app.
     */
    private boolean isInstallByread(String packagename) {
        return isAppInstalled(packagename);
    }

    private boolean isAppInstalled(String packageNmae) {

        // getPackageInfo throws NameNotFoundException for an unknown package, and that exception
        // is the only not-installed signal.
        PackageManager pm = reference.get().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageNmae, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    private View.OnClickListener chooseMapListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on view id. The Chinese strings are only labels passed into the URIs, not
            // coordinates.
            int i = v.getId();
            if (i == R.id.baidu_map) {
                selectBaidu("我的位置", "终点");
            } else if (i == R.id.gaode_map) {
                selectGaode("我的位置", "终点");
            } else if (i == R.id.tengxun_map) {
                selectTencent("我的位置", "终点");
            } else if (i == R.id.cancle) {
                dismiss();
            } else if (i == R.id.content) {
                dismiss();
            }

        }

    };


    public void setData(List position) {
        mPosition = position;
    }

    /**
     * Nulls only the instance and leaves the static dialog referenced, so the next getInstance
     * builds a fresh dialog and rechecks installed apps.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            util_dialog_map = null;
        }
    }


    /**
     * Does nothing once the context has been collected.
     */
    public void show() {
        if (dialog != null && reference.get() != null) {
            dialog.show();
        }
    }

    /**
     * 设置dialog大小
     */
    private void setDialog() {
        // The window fills the screen with no decor padding, and the semi-transparent colour set
        // last replaces the transparent background the constructor set, which gives a dimmed
        // backdrop.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;// 宽度

        p.height = ViewGroup.LayoutParams.MATCH_PARENT;// 高度

        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);
        dialogWindow.setBackgroundDrawable(reference.get().getResources().getDrawable(R.color.black_a_45));//灰色半透明

    }

    /**
     * 选择百度
     *
     * @param my_pointName
     * @param oth_pointName
     */
    private void selectBaidu(String my_pointName, String oth_pointName) {
        // 终点 纬度，经度
        //经纬度转换gcj02转bd09

        try {
            if (isInstallByread("com.baidu.BaiduMap")) {
                // The destination at indices 2 and 3 is converted to BD-09 first. Index 0 of the
                // result is the value named longitude, and it goes first after "latlng:".
                double[] baiduCoords = gaoDeToBaidu(mPosition.get(2), mPosition.get(3));
                Intent intent = Intent.getIntent(
                        "intent://map/direction?destination=latlng:"
                                + (baiduCoords[0]) + "," + (baiduCoords[1])
                                + "|name:" + oth_pointName + "&mode=" + "driving" + "referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                reference.get().startActivity(intent); //启动导航

                dismiss();
            } else {
                Toast.makeText(reference.get(), "您还没有安装百度地图APP", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure here, such as a missing activity or a list shorter than four, is only
            // printed, and the dialog stays open.
            e.printStackTrace();
        }
    }



    /**
     * 选择高德
     *
     * @param my_pointName
     * @param oth_pointName
     */
    private void selectGaode(String my_pointName, String oth_pointName) {

        if (isInstallByread("com.autonavi.minimap")) {

            try {
                // Only the destination coordinates from indices 2 and 3 go into this URI; the
                // start gets just a name.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("amapuri://route/plan/?sid=BGVIS1&sname=" + my_pointName + "&did=BGVIS2&dlat=" + mPosition.get(2) + "&dlon=" + mPosition.get(3) + "&dname=" + oth_pointName + "&dev=0&t=1"));
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setPackage("com.autonavi.minimap");
                intent.setAction(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                reference.get().startActivity(intent);

                dismiss();
            } catch (Exception e) {
                // Any launch failure here, not only a missing app, shows the not-installed toast.
                Toast.makeText(reference.get(), "您还没有安装高德地图APP", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(reference.get(), "您还没有安装高德地图APP", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 选择腾讯
     *
     * @param my_pointName
     * @param oth_pointName
     */
    private void selectTencent(String my_pointName, String oth_pointName) {

        if (isInstallByread("com.tencent.map")) {
            try {
                // The only URI that also passes start coordinates, taken from indices 0 and 1; the
                // referer is this app's app_name string.
                String uriString = "qqmap://map/routeplan?type=drive&from=" + my_pointName + "&fromcoord=" + mPosition.get(0) + "," + mPosition.get(1) + "&to=" + oth_pointName + "&tocoord=" + mPosition.get(2) + "," + mPosition.get(3) + "&policy=1" + "&referer=" + reference.get().getResources().getString(R.string.app_name);
                // Only URISyntaxException is caught here, so an exception thrown by startActivity
                // reaches the click handler.
                Intent intent = Intent.parseUri(uriString, 0);
                reference.get().startActivity(intent); //启动调用
                dismiss();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                Toast.makeText(reference.get(), "启动地图失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(reference.get(), "您还没有安装腾讯地图APP", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * 国测局坐标系(GCJ-02)转换成百度坐标系(BD-09)
     */
    public double[] gaoDeToBaidu(double lat, double lon) {
        // Works in polar form: z is the radius and theta the angle, each with a small sine or
        // cosine correction, before the fixed offsets are added. Example: with lat 0 and lon 0, z
        // is 0 and theta is 0.000003, so the result is {0.0065, 0.006}.
        double[] gps = new double[2];
        double x = lat;
        double y = lon;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        double gg_lon = z * Math.cos(theta) + 0.0065;
        double gg_lat = z * Math.sin(theta) + 0.006;

        // Index 0 holds the cosine term plus 0.0065, named longitude, and index 1 holds the sine
        // term plus 0.006.
        gps[0] = gg_lon;
        gps[1] = gg_lat;
        return gps;
    }

}
