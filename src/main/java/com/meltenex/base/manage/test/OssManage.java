package com.meltenex.base.manage.test;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.meltenex.base.manage.BaseManage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads files to the object store: POST {URL_P}/oss/upload?key=objectKey with the raw bytes.
 * The file is then public at BaseManage.ToJsPath + "/" + objectKey. The upload runs off the UI
 * thread; progress and the result are delivered on the main thread.
 */
public class OssManage {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    public static void init(Application application) {
        getClient();
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /**
     * Uploads localFilePath under objectKey. progressCallback may be null.
     */
    public static void setUpdataToPost(final String objectKey, String localFilePath,
                                       final OnAliOssPostCallBack callBack, final OnOSSProgressCallback progressCallback) {
        File file = localFilePath == null ? null : new File(localFilePath);
        HttpUrl base = HttpUrl.parse(BaseManage.URL_P + "/oss/upload");
        if (file == null || !file.isFile() || base == null) {
            failure(callBack, -1, file == null || !file.isFile() ? "文件不存在" : "上传地址错误");
            return;
        }
        HttpUrl url = base.newBuilder().addQueryParameter("key", objectKey).build();
        Request request = new Request.Builder().url(url)
                .post(new ProgressRequestBody(objectKey, file, progressCallback)).build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(callBack, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                final JSONObject result;
                try {
                    result = new JSONObject(body);
                } catch (JSONException e) {
                    failure(callBack, response.code(), "上传失败");
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (result.optInt("code", -1) == 0) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFailure(result);
                        }
                    }
                });
            }
        });
    }

    private static void failure(final OnAliOssPostCallBack callBack, int code, String msg) {
        final JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("msg", msg);
        } catch (JSONException e) {
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onFailure(result);
                }
            }
        });
    }

    /**
     * Streams the file and reports the bytes written so far.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final String objectKey;
        private final File file;
        private final OnOSSProgressCallback progressCallback;

        ProgressRequestBody(String objectKey, File file, OnOSSProgressCallback progressCallback) {
            this.objectKey = objectKey;
            this.file = file;
            this.progressCallback = progressCallback;
        }

        @Override
        public MediaType contentType() {
            return OCTET_STREAM;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = file.length();
            long current = 0;
            try (Source source = Okio.source(file)) {
                Buffer buffer = new Buffer();
                long read;
                while ((read = source.read(buffer, 64 * 1024)) != -1) {
                    sink.write(buffer, read);
                    current += read;
                    if (progressCallback != null) {
                        final long done = current;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject message = new JSONObject();
                                try {
                                    message.put("key", objectKey);
                                } catch (JSONException e) {
                                }
                                progressCallback.onProgress(message, done, total);
                            }
                        });
                    }
                }
            }
        }
    }

    public interface OnAliOssPostCallBack {
        void onSuccess(JSONObject data);

        void onFailure(JSONObject data);
    }

    public interface OnOSSProgressCallback {
        void onProgress(JSONObject data, long currentSize, long totalSize);
    }
}
