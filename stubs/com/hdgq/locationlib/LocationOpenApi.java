// Stand-in for the transport-platform location SDK (not published; device + remote government service): checks inputs and
// logs each report (tag LocationOpenApi) in place of sending it.
package com.hdgq.locationlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

public class LocationOpenApi {
    private static volatile boolean initialized;

    public static void init(Context context, String appId, String appSecurity, String enterpriseSenderCode, String environment,
                            OnResultListener listener) {
        String missing = empty(appId) ? "appId" : empty(appSecurity) ? "appSecurity"
                : empty(enterpriseSenderCode) ? "enterpriseSenderCode" : empty(environment) ? "environment" : null;
        initialized = missing == null;
        answer(listener, missing);
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        answer(listener, report("start", vehicleNumber, driverName, shippingNoteInfos));
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        answer(listener, report("stop", vehicleNumber, driverName, shippingNoteInfos));
    }

    private static String report(String what, String vehicleNumber, String driverName, ShippingNoteInfo[] notes) {
        String missing = check(vehicleNumber, driverName, notes);
        if (missing == null) {
            Log.i("LocationOpenApi", what + " " + notes[0].getShippingNoteNumber() + " " + vehicleNumber + " "
                    + notes[0].getStartCountrySubdivisionCode() + "-" + notes[0].getEndCountrySubdivisionCode());
        }
        return missing;
    }

    private static String check(String vehicleNumber, String driverName, ShippingNoteInfo[] notes) {
        if (!initialized) {
            return "init";
        }
        if (empty(vehicleNumber)) {
            return "vehicleNumber";
        }
        if (empty(driverName)) {
            return "driverName";
        }
        if (notes == null || notes.length == 0) {
            return "shippingNoteInfos";
        }
        for (ShippingNoteInfo note : notes) {
            if (note == null || empty(note.getShippingNoteNumber()) || empty(note.getSerialNumber())
                    || empty(note.getStartCountrySubdivisionCode()) || empty(note.getEndCountrySubdivisionCode())) {
                return "shippingNoteInfo";
            }
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** missing: the first input found empty, or null for success. */
    private static void answer(final OnResultListener listener, final String missing) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (missing == null) {
                    listener.onSuccess();
                } else if (missing.equals("init")) {
                    listener.onFailure("NOT_INIT", "init has not succeeded");
                } else {
                    listener.onFailure("PARAM_EMPTY", missing + " is empty");
                }
            }
        });
    }
}
