package com.baidu;

import android.content.Context;
import android.util.Log;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

/**
 * Starts the OCR client with the app's key pair; the recognisers are called through OCR directly.
 */
public class BaiduOCR_Manage {
    private static final String TAG = "BaiduOCR_Manage";

    public static void initBaiduOrc(Context context, String apiKey, String secretKey) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OCR.getInstance(app).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                Log.i(TAG, "OCR ready");
            }

            @Override
            public void onError(OCRError error) {
                Log.e(TAG, "OCR token failed: " + error.getMessage());
            }
        }, app, apiKey, secretKey);
    }
}
