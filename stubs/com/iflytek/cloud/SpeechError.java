// Stand-in for the iFlytek MSC speech SDK (not served; native + remote TTS service): a synthesis error (never raised here).
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
