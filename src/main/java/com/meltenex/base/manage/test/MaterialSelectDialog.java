package com.meltenex.base.manage.test;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.meltenex.base.manage.R;
import com.meltenex.base.manage.base.SelectDialogBase;

import java.io.File;

/**
 * Bottom dialog to take a photo or pick one from the album; hands the image file to OnSelectBack
 * and closes.
 */
public class MaterialSelectDialog extends SelectDialogBase implements View.OnClickListener {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_PERMISSION = 3;

    private OnSelectBack onSelectBack;
    private File cameraFile;

    public MaterialSelectDialog() {
    }

    public MaterialSelectDialog(OnSelectBack onSelectBack) {
        this.onSelectBack = onSelectBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.manage_material_select, container, false);
        view.findViewById(R.id.manage_select_camera).setOnClickListener(this);
        view.findViewById(R.id.manage_select_album).setOnClickListener(this);
        view.findViewById(R.id.manage_select_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.manage_select_camera) {
            takePhoto();
        } else if (id == R.id.manage_select_album) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
        } else if (id == R.id.manage_select_cancel) {
            dismiss();
        }
    }

    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            return;
        }
        // Same place as the app's other camera shots; the file Uri works because Myapplication relaxes the VmPolicy.
        cameraFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        File file = null;
        if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.exists()) {
            file = cameraFile;
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            String path = getPhotoFromPhotoAlbum.getRealPathFromUri(requireContext(), data.getData());
            if (path != null) {
                file = new File(path);
            }
        }
        if (file != null) {
            if (onSelectBack != null) {
                onSelectBack.back(file);
            }
            dismiss();
        }
    }

    public interface OnSelectBack {
        void back(File file);
    }
}
