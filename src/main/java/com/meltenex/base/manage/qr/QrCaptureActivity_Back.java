package com.meltenex.base.manage.qr;

import android.content.Intent;

//扫码结果返回
public class QrCaptureActivity_Back {
    /**
     * Shared instance; setOnBack replaces the earlier listener. QrCaptureActivity calls back with
     * the scanned text in the "SCAN_RESULT" extra.
     */
    private static QrCaptureActivity_Back qrCaptureBack;
    private OnBackData onBackData;
    public OnBackData getOnBackData() {
        return onBackData;
    }
    public void setOnBack(OnBackData onBackData) {
        this.onBackData = onBackData;
    }
    public static QrCaptureActivity_Back getInstance() {
        if (qrCaptureBack == null) {
            qrCaptureBack = new QrCaptureActivity_Back();
        }
        return qrCaptureBack;
    }
    public interface OnBackData {
        void back(Intent data);
    }
}
