/*
 * Shows a full-screen dialog holding a QR code built from the share invitation URL in BaseManage.
 * getInstance keeps one shared instance and builds it only when none exists, so the dialog and the
 * bitmap stay bound to the first context until dismiss clears the instance. The constructor
 * inflates the layout, wires the close button and background taps to dismiss, sizes the window and
 * then renders the code.
 */
package shy.zkwl.plug;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.qr.QrCodeHelper;

import java.lang.ref.WeakReference;

public class Plug_Dialog_Share_QR{
    private static Plug_Dialog_Share_QR plug_dialog_shareQR;
    private static WeakReference<ActivityBase> reference;
    private static Dialog dialog;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public static Plug_Dialog_Share_QR getInstance(Context context) {
        // The context must be an ActivityBase; any other Context makes this cast throw
        // ClassCastException. The reference is replaced on every call, even when the existing
        // instance is returned.
        reference = new WeakReference<>((ActivityBase) context);
        if (plug_dialog_shareQR == null) {
            plug_dialog_shareQR = new Plug_Dialog_Share_QR(reference.get());
        }
        return plug_dialog_shareQR;
    }

    public Plug_Dialog_Share_QR(Context context) {
        reference = new WeakReference<>((ActivityBase) context);
        dialog = new Dialog(reference.get());
        View view = LayoutInflater.from(reference.get()).inflate(R.layout.plug_dialog_share, null);
        view.setOnClickListener(clickListener);
        code_image = view.findViewById(R.id.code_image);
        view.findViewById(R.id.close).setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setDialog();
        doCreateQrCode();
    }

    /**
     * Assigned in the constructor before doCreateQrCode runs, since doCreateQrCode writes the
     * bitmap into it.
     */
    ImageView code_image;

    private void doCreateQrCode() {
        Util_Shared_Manage.getString(reference.get(),"UserAccount");
        final String target_url = BaseManage.URL_share_share_invitePhone;
        QrCodeHelper.Builder builder = new QrCodeHelper.Builder();
        builder.setText(target_url);
        builder.setSize(200,200);
        // Renders a 200 by 200 bitmap. When the helper returns null, the image view keeps whatever
        // the layout gave it.
        Bitmap bitmap = builder.bulid().createQrCodeBitmap();
        if (bitmap != null){
            code_image.setImageBitmap(bitmap);
        }
    }

    /**
     * Besides closing the dialog, this clears the shared instance, so the next getInstance call
     * builds a new dialog and regenerates the QR code.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            plug_dialog_shareQR = null;
        }
    }

    public void show() {
        // Skipped once the ActivityBase behind the weak reference has been collected.
        if (dialog != null && reference.get() != null) {
            dialog.show();
        }
    }

    /**
     * Uses the same window setup as the other plug dialogs: full screen, no decor padding and a
     * dimmed background color.
     */
    private void setDialog() {
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(reference.get().getResources().getDrawable(R.color.black_a_45));
    }
}
