// Stand-in for the transport-platform location SDK (not published; device location + remote government service): the answer to a call.
package com.hdgq.locationlib.listener;

public interface OnResultListener {
    void onSuccess();

    void onFailure(String code, String msg);
}
