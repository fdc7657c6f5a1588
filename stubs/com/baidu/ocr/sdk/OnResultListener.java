// Stand-in for the Baidu OCR SDK (not published; native + remote recognition service): a recognition result or error.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
