/*
 * A LinearLayout for a header bar that keeps a weak reference to its hosting ActivityBase; the
 * context must be one, or the cast in init throws. setTile changes a header view only when the
 * title equals "车辆". It then sets the left icon, shows the right-hand text "添加" in blue, hides the
 * right-hand image and makes this class the click listener for both areas.
 */
package com.meltenex.base.manage.base.RecyList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.R;
import com.meltenex.base.manage.base.ActivityBase;

import java.lang.ref.WeakReference;

public class View_Base extends LinearLayout implements View.OnClickListener {

    public WeakReference<ActivityBase> weakReference;

    public View view;

    public ViewGroup base_head;
    public ViewGroup base_left;
    public ViewGroup base_right;
    public ViewGroup base_center;
    public TextView base_left_back;
    public TextView base_left_back_img;
    public TextView base_right_message;
    public TextView base_right_message_img;
    public TextView base_center_title;



    public ViewGroup base_content_view;
    public ViewGroup base_content_view_body;
    public TextView submit;

    public View_Base(Context context) {
        super(context);
        init(context);
    }

    public View_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public View_Base(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Throws ClassCastException if the view is inflated with any context that is not an
        // ActivityBase.
        weakReference = new WeakReference<>((ActivityBase) context);
    }



    @Override
    public void onClick(View v) {
        // Clicks are told apart only by view id: the left area or the right-hand text.
        int id = v.getId();
        if (id == R.id.base_left) {

        } else if (id == R.id.base_right_message) {

        }
    }


    public void setTile(View view, String s) {
        // Views are looked up inside the passed view, not inside this one. Any other title leaves
        // that view unchanged, and a null s throws.
        if (s.equals("车辆")) {
            view.findViewById(R.id.base_left_back_img).setBackground(weakReference.get().getResources().getDrawable(R.drawable.add));
            view.findViewById(R.id.base_left).setOnClickListener(this);
            TextView textView = (TextView) view.findViewById(R.id.base_right_message);
            textView.setOnClickListener(this);
            textView.setText("添加");
            textView.setTextColor(weakReference.get().getResources().getColor(R.color.zk_blue));
            textView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        }
    }
}
