package com.meltenex.base.manage.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Asks for a set of runtime permissions. OnBack.granted() runs once all are held; when some are
 * refused the user may open the app's settings page (the result comes back through
 * activityResult) or give up, which calls OnBack.cancel().
 */
public class Util_PermissionsHelper {

    private static final int REQUEST_PERMISSIONS = 1301;
    private static final int REQUEST_SETTINGS = 1302;

    private final String[] permissions;
    private OnBack onBack;
    private boolean pending;
    private ActivityResultLauncher<String[]> launcher;

    private Util_PermissionsHelper(String[] permissions) {
        this.permissions = permissions;
    }

    public void setPermissionsResult(OnBack onBack) {
        this.onBack = onBack;
    }

    public void requestPermissions(final Activity activity) {
        List<String> missing = missing(activity);
        if (missing.isEmpty()) {
            granted();
            return;
        }
        pending = true;
        String[] request = missing.toArray(new String[0]);
        if (activity instanceof ComponentActivity) {
            // Screens that pass onRequestPermissionsResult on to super answer through the registry;
            // the ones that override it without super call requestPermissionsResult.
            launcher = ((ComponentActivity) activity).getActivityResultRegistry().register(
                    "Util_PermissionsHelper" + System.identityHashCode(this),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> result) {
                            onResult(activity);
                        }
                    });
            launcher.launch(request);
        } else {
            ActivityCompat.requestPermissions(activity, request, REQUEST_PERMISSIONS);
        }
    }

    /**
     * From the activity's onRequestPermissionsResult. An empty result (interrupted request) is
     * ignored, and so is any result when no request of this helper is open.
     */
    public void requestPermissionsResult(Activity activity, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        onResult(activity);
    }

    private void onResult(final Activity activity) {
        if (!pending) {
            return;
        }
        pending = false;
        if (launcher != null) {
            launcher.unregister();
            launcher = null;
        }
        if (missing(activity).isEmpty()) {
            granted();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("请同意相关权限，否则功能无法使用")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, REQUEST_SETTINGS);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .show();
    }

    /**
     * From the activity's onActivityResult: only the return from the settings page counts.
     */
    public void activityResult(Activity activity, int requestCode) {
        if (requestCode != REQUEST_SETTINGS) {
            return;
        }
        if (missing(activity).isEmpty()) {
            granted();
        } else {
            cancel();
        }
    }

    private List<String> missing(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!EasyPermissions.hasPermissions(context, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void granted() {
        if (onBack != null) {
            onBack.granted();
        }
    }

    private void cancel() {
        if (onBack != null) {
            onBack.cancel();
        }
    }

    public interface OnBack {
        void granted();

        void cancel();
    }

    public static class Builder {

        private final Set<String> permissions = new LinkedHashSet<>();

        public Builder() {
        }

        public Builder(Context context) {
        }

        public Builder camera() {
            permissions.add(Manifest.permission.CAMERA);
            return this;
        }

        public Builder callPhone() {
            permissions.add(Manifest.permission.CALL_PHONE);
            return this;
        }

        /**
         * Not requested from Android 11 on, where it can no longer be granted.
         */
        public Builder writeExternalStorage() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return this;
        }

        public Builder recordAudio() {
            permissions.add(Manifest.permission.RECORD_AUDIO);
            return this;
        }

        /**
         * Fine location is only granted together with coarse location (Android 12 on).
         */
        public Builder accessFineLocation() {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            return this;
        }

        public Builder READ_PHONE_STATE() {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            return this;
        }

        public Util_PermissionsHelper bulid() {
            return new Util_PermissionsHelper(permissions.toArray(new String[0]));
        }
    }
}
