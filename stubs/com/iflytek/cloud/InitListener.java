// Stand-in for the iFlytek MSC speech SDK (not served; native + remote TTS service): engine start result.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
