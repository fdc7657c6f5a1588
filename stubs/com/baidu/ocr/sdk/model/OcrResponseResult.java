// Stand-in for the Baidu OCR SDK (not published; native + remote recognition service): a licence answer as JSON text.
package com.baidu.ocr.sdk.model;

public class OcrResponseResult {
    private String jsonRes;

    public String getJsonRes() {
        return jsonRes;
    }
}
