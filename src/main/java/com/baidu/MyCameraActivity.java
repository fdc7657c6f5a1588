package com.baidu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo into the file given as "outputFilePath". With contentType "square" the centre
 * square is kept. The result carries the same "contentType"; without a camera it is
 * RESULT_CANCELED.
 */
public class MyCameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    /** Photo type: "0" vehicle photo, anything else a plain photo. */
    public static final String TYPE = "type";
    /** "1" shows the photo type as a hint over the preview, "0" hides it. */
    public static final String ISSHOWTYPE = "isShowType";
    private static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    private static final String KEY_CONTENT_TYPE = "contentType";
    private static final String CONTENT_TYPE_SQUARE = "square";
    private static final int REQUEST_CAMERA_PERMISSION = 800;

    private String outputFilePath;
    private String contentType;
    private SurfaceHolder holder;
    private Camera camera;
    private boolean taking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baidu_my_camera);
        outputFilePath = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);
        if (outputFilePath == null || Camera.getNumberOfCameras() == 0) {
            cancel();
            return;
        }
        TextView hint = findViewById(R.id.my_camera_hint);
        hint.setText("0".equals(getIntent().getStringExtra(TYPE)) ? R.string.camera_vehicle : R.string.camera_photo);
        hint.setVisibility("1".equals(getIntent().getStringExtra(ISSHOWTYPE)) ? View.VISIBLE : View.GONE);
        findViewById(R.id.my_camera_take).setOnClickListener(this);
        findViewById(R.id.my_camera_close).setOnClickListener(this);
        SurfaceView surfaceView = findViewById(R.id.my_camera_surface);
        surfaceView.getHolder().addCallback(this);
        if (!hasPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    private boolean hasPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_camera_take) {
            takePhoto();
        } else if (v.getId() == R.id.my_camera_close) {
            cancel();
        }
    }

    private void openCamera() {
        if (camera != null || holder == null || !hasPermission()) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                cancel();
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
            cancel();
        }
    }

    private void takePhoto() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    savePhoto(data);
                }
            });
        } catch (RuntimeException e) {
            taking = false;
        }
    }

    private void savePhoto(byte[] data) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            cancel();
            return;
        }
        if (CONTENT_TYPE_SQUARE.equals(contentType)) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        File file = new File(outputFilePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            cancel();
            return;
        }
        Intent result = new Intent();
        result.putExtra(KEY_CONTENT_TYPE, contentType);
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        taking = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        releaseCamera();
    }
}
