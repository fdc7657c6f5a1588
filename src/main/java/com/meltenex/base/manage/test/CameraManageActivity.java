/*
 * Lets the user load an image from a camera capture (request code 111) or the photo album (request
 * code 2), shows it in ivTest with Glide, and passes its path to the crop view. The crop buttons
 * cut the region under the overlay frame and display the result. The capture file is chosen in
 * onCreate and handed to the camera, so onActivityResult reads the photo back from that same file.
 */
package com.meltenex.base.manage.test;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.meltenex.base.manage.R;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Project;

import java.io.File;

public class CameraManageActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Camera and storage permissions, requested only when the permission button is tapped.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Named from the time at onCreate, so every capture in one activity instance writes to the
     * same file.
     */
    private File cameraSavePath;//拍照照片路径
    CameraCropView cameraCropView;
    CameraFrameOverlayView cameraFrameOverlayView;
    private Uri uri;
    private ImageView ivTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_manage);
        cameraCropView = findViewById(R.id.camera_crop);
        cameraFrameOverlayView = findViewById(R.id.frame_overlay);
        cameraFrameOverlayView.FixedSize();
        Button btn_get_pic_from_camera = findViewById(R.id.btn_get_pic_from_camera);
        Button btn_get_pic_form_photo_album = findViewById(R.id.btn_get_pic_form_photo_album);
        Button btn_get_Permission = findViewById(R.id.btn_get_Permission);
        Button cuting = findViewById(R.id.cuting);
        ivTest = findViewById(R.id.iv_test);
        findViewById(R.id.sure).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        cuting.setOnClickListener(this);
        btn_get_pic_from_camera.setOnClickListener(this);
        btn_get_pic_form_photo_album.setOnClickListener(this);
        btn_get_Permission.setOnClickListener(this);
        //拍照后的路径，不过多限制，比如是否/View.mkdir(),目录下文件整理
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_get_pic_from_camera) {
            //调用拍照
            Util_Project.goCamera(this, cameraSavePath, 111);
        } else if (id == R.id.btn_get_pic_form_photo_album) {
            //调用相册
            Util_Project.goPhotoAlbum(this, 2);
        } else if (id == R.id.btn_get_Permission) {
            Util_Project.getPermission(this, permissions);
        } else if (id == R.id.cuting) {
            // The cuting, sure and cancel buttons all run this same crop, using the overlay's
            // frame rectangle, and only display the bitmap.
            Bitmap cropped = cameraCropView.crop(cameraFrameOverlayView.getFrameRect());
            Glide.with(this).load(cropped).into(ivTest);
        } else if (id == R.id.sure) {
            Bitmap cropped = cameraCropView.crop(cameraFrameOverlayView.getFrameRect());
            Glide.with(this).load(cropped).into(ivTest);
        } else if (id == R.id.cancel) {
            Bitmap cropped = cameraCropView.crop(cameraFrameOverlayView.getFrameRect());
            Glide.with(this).load(cropped).into(ivTest);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays empty when neither branch matches, for example when the user backs out and
        // resultCode is not RESULT_OK.
        String path = "";
        if (requestCode == 111 && resultCode == RESULT_OK) {
            //拍照会自动存到File中
            path = String.valueOf(cameraSavePath);
            Log.d("拍照返回图片路径:", path);
            Glide.with(this).load(path).into(ivTest);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The album result carries the chosen image as a Uri, which is then turned into a file
            // path.
            Uri uri = data.getData();
            //本地相册
            path = getPhotoFromPhotoAlbum.getRealPathFromUri(this, uri);
            Glide.with(this).load(path).into(ivTest);
        }
        // Runs for every result, so a cancelled pick sets the crop view's path to the empty
        // string.
        cameraCropView.setFilePath(path);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
