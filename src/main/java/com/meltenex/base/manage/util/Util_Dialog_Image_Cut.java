/*
 * Shows a full-screen dialog that previews an image file and crops the part inside an overlay
 * frame. getInstance loads the image path into both the preview ImageView and the CameraCropView,
 * stores the callback and shows the dialog. The cut and sure buttons crop CameraCropView to the
 * overlay's frame rect, show the result in the preview and hand the Bitmap to Onback. All state is
 * static, so the constructor needs weakReference set first, and every construction replaces the
 * shared views.
 */
package com.meltenex.base.manage.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.meltenex.base.manage.R;
import com.meltenex.base.manage.test.CameraCropView;
import com.meltenex.base.manage.test.CameraFrameOverlayView;

import java.lang.ref.WeakReference;

/**
 * Crop dialog. Its views, callback and dialog are static, so each call to getInstance with the same
 * context works on the same instance until dismiss() clears it.
 */
public class Util_Dialog_Image_Cut {
    private static CameraCropView cameraCropView;
    private static CameraFrameOverlayView cameraFrameOverlayView;
    private static Dialog dialog;
    private static WeakReference<Context> weakReference;
    private static Util_Dialog_Image_Cut dialog_image_cut;
    private static ImageView imageView;
    private static View view;
    private static  Onback onback;
    /**
     * Builds a new instance when none exists, when the earlier context has been collected, or when
     * a different context is passed; weakReference is assigned before construction because the
     * constructor reads it.
     */
    public static  Util_Dialog_Image_Cut getInstance(Context context, String imgePath, Onback newOnback){
        if (dialog_image_cut==null||weakReference==null||weakReference.get()!=context){
            weakReference=new WeakReference<>(context);
            dialog_image_cut=new Util_Dialog_Image_Cut();
        }
        // The callback and the image are replaced on every call, even when the instance is reused.
        onback=newOnback;
        Glide.with(weakReference.get()).load(imgePath).into(imageView);
        cameraCropView.setFilePath(imgePath);
        dialog_image_cut.show();
        return dialog_image_cut;
    }
    /**
     * Does nothing if the context has been collected; otherwise clears both the dialog and the
     * instance so the next getInstance rebuilds them.
     */
    public void  dismiss(){
        if (dialog!=null&&weakReference.get()!=null) {
            dialog.dismiss();
            dialog=null;
            dialog_image_cut=null;
        }
    }
    public void  show(){
        if (dialog!=null&&weakReference.get()!=null) {
            dialog.show();
        }
    }
    public Util_Dialog_Image_Cut() {

        dialog = new Dialog(weakReference.get());
         view = LayoutInflater.from(weakReference.get()).inflate(R.layout.util_dialog_image_cut, null);
        cameraCropView = view.findViewById(R.id.camera_crop);
        cameraFrameOverlayView = view.findViewById(R.id.frame_overlay);
        cameraFrameOverlayView.FixedSize();
        imageView = view.findViewById(R.id.imageView);
        view.findViewById(R.id.cuting).setOnClickListener(click);
        view.findViewById(R.id.sure).setOnClickListener(click);
        view.findViewById(R.id.cancel).setOnClickListener(click);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setDialog();
    }
    View.OnClickListener click=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cut and sure buttons behave the same: the crop uses the overlay's current frame
            // rect, and the dialog closes only when a callback is set; without one it stays open
            // showing the cropped bitmap.
            if(view.getId()==R.id.cuting){
                Bitmap bitmap = cameraCropView.crop(cameraFrameOverlayView.getFrameRect());
                Glide.with(weakReference.get()).load(bitmap).into(imageView);
                if (onback!=null){
                    onback.back(bitmap);
                    dismiss();
                }

            }
            if(view.getId()==R.id.sure){
                Bitmap bitmap = cameraCropView.crop(cameraFrameOverlayView.getFrameRect());
                Glide.with(weakReference.get()).load(bitmap).into(imageView);
                if (onback!=null){
                    onback.back(bitmap);
                    dismiss();
                }

            }
            // Cancel closes the dialog without calling the callback.
            if(view.getId()==R.id.cancel){
                dismiss();
            }

        }
    };
    public  interface  Onback{
        void   back(Bitmap bitmap);
    }
    public  void  setProgress(String title, String second, int random, int speed){

    }


    /**
     * Closes the dialog but keeps the static instance and dialog, so a later getInstance with the
     * same context reuses them and shows the same dialog again.
     */
    public  void   distory(){
        if (dialog!=null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    private void setDialog() {

        // Zero decor padding lets MATCH_PARENT fill the screen; the tint set last replaces the
        // transparent background set in the constructor.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(weakReference.get().getResources().getDrawable(R.color.black_a_45));
    }
}
