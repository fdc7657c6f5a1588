// Stand-in for the Baidu OCR SDK (not published; native + remote recognition service): why a request failed.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    public OCRError(String message) {
        super(message);
    }
}
