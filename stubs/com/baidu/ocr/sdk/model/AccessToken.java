// Stand-in for the Baidu OCR SDK (not published; native + remote recognition service): the service token (never granted here).
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
