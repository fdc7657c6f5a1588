/*
 * A LinearLayout that exposes public fields for the header, title, right-side and body views, and
 * keeps a weak reference to the context given to any of its three constructors. Its click handler
 * starts a scan through Plug_Tool_QR.RichScan when the base_left view is clicked and the context
 * is still reachable.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.base.ActivityBase;

import java.lang.ref.WeakReference;

import shy.zkwl.plug.Plug_Tool_QR;

public class ACT_View_Base extends LinearLayout implements View.OnClickListener {
    public ViewGroup base_head;
    public ViewGroup base_left;
    public TextView base_left_back;
    public TextView base_left_back_img;
    public ViewGroup base_center;
    public TextView base_center_title;
    public ViewGroup base_right;
    public TextView base_right_message_img;
    public TextView base_right_message;

    public TextView submit;
    public ViewGroup base_content_view_body;
    public ViewGroup base_content_view;
    /**
     * Held weakly so this view does not keep its context alive. After that context is collected,
     * get() returns null and clicks do nothing.
     */
    WeakReference<ActivityBase> weakReference;

    public ACT_View_Base(Context context) {
        super(context);
        init(context);
    }

    public ACT_View_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ACT_View_Base(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        weakReference = new WeakReference(context);
    }

    @Override
    public void onClick(View v) {
        // A collected context makes the click a no-op, and only the base_left id triggers the
        // scan.
        if (weakReference.get() != null) {
            if (v.getId() == R.id.base_left) {
                Plug_Tool_QR.RichScan(weakReference.get());
            }
        }
    }
}
