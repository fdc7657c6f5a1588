/*
 * Reads text aloud through the iFlytek speech synthesizer, held in static fields shared by the
 * whole process. getInstance stores the context, creates the single instance on first use and
 * calls initXunFei, which creates the SpeechUtility and synthesizer only while mTts is null.
 * startPlay applies the voice parameters, appends the text to a static list and starts speaking
 * only if the list was empty before. onCompleted removes the head and plays the next item, so the
 * list works as a first-in, first-out queue whose head is the text being spoken.
 */
package com.meltenex.base.manage;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;

import java.util.ArrayList;

public class XunFeiManage {

    private static XunFeiManage self;

    public static Context mcontext;

    /**
     * Pending texts. Index 0 is the one currently being spoken; being static, it is shared by
     * every caller.
     */
    static ArrayList<String> arrayList=new ArrayList<String>();


    /**
     * Overwrites mcontext on every call and calls initXunFei every time; the synthesizer itself is
     * created only on the first call that finds mTts null.
     */
    public static final XunFeiManage getInstance(Context context){
        mcontext=context;
        if(self==null){
            self=new XunFeiManage();
        }
        initXunFei();
        return self;
    }


    /**
     * 语音合成对象
     */
    public static SpeechSynthesizer mTts;

    /**
     * 引擎类型
     */
    private static String mEngineType = "cloud";


    /**
     * 初始化语音合成监听。
     */
    private static InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("", "InitListener init() code = " + code);
        }
    };



    /**
     * 合成回调监听。
     */
    private static SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Log.e("onSpeakBegin","onSpeakBegin");
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {
            Log.e("onSpeakProgress","i="+i+"i1="+i1+"i2"+i2+"s="+s);
        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {
            Log.e("onSpeakProgress","i="+i+"i1="+i1+"i2"+i2);
        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // 当前内容播放结束，继续播放队列中的下一条
            arrayList.remove(0);
            // Starts the new head of the queue; if the removal left the list empty, play does
            // nothing and speaking stops.
            play();
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
            Log.e("onSpeakProgress","i="+i+"i1="+i1+"i2"+i2+"bundle="+bundle);
        }
    };



    public static void initXunFei(){
            if(mTts!=null&&!mTts.equals("")){

            }else{
                // The utility is registered with the app id from BaseManage before the synthesizer
                // is created, which is the order these two calls run in here.
                SpeechUtility.createUtility(mcontext, "appid"
                        + "=" + BaseManage.XUNFEI_APP_ID);
                mTts = SpeechSynthesizer.createSynthesizer(mcontext,mTtsInitListener);
            }

    }

    /**
     * Once getInstance has run, the text is queued and play is called when nothing was queued
     * before it. Parameters are set only after getInstance has run, because self is assigned there.
     */
    public static void startPlay(String content) {
        if (self!=null) {
            FlowerCollector.onEvent(mcontext, "tts_play");
            // 设置参数
            setParam();
        }else {
            Log.e("tag","Xunfei没有初始化");
            return;
        }
        // Example: three quick calls. The first makes the size 1 and starts speaking. The second
        // and third make it 2 and 3 and wait; each onCompleted then removes the head and speaks
        // the next.
        arrayList.add(content);
        if (arrayList.size()==1) {
            play();
        }
    }

    private static void play(){
        // Guards the empty queue, which is reached after the last item completes.
        if (arrayList.size()>0){
            mTts.startSpeaking(arrayList.get(0), mTtsListener);
        }
    }

    /**
     * 参数设置
     */
    private static void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            // mEngineType is assigned only at its declaration, so with the code shown this branch
            // picks the cloud voice and its speed, pitch and volume settings.
            mTts.setParameter("engine_type", "cloud");
            mTts.setParameter("tts_data_notify", "1");
            mTts.setParameter("voice_name", "xiaoyan");
            // 设置合成语速
            mTts.setParameter("speed", "50");
            // 设置合成音调
            mTts.setParameter("pitch", "50");
            // 设置合成音量
            mTts.setParameter("volume", "50");
        } else {
            mTts.setParameter("engine_type", "local");
            mTts.setParameter("voice_name", "");
        }

        // 设置播放器音频流类型
        mTts.setParameter("stream_type", "3");

        // 设置播放合成音频打断音乐播放
        mTts.setParameter("request_audio_focus", "true");

        // 设置音频保存路径
        mTts.setParameter("audio_format", "pcm");
        // Synthesized audio goes to the same fixed PCM file under external storage for every call.
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.pcm");
    }
}
