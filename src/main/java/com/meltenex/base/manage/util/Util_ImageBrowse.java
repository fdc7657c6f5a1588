package com.meltenex.base.manage.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image viewer: swipe between the images (URLs or local paths), tap to close.
 */
public class Util_ImageBrowse extends Dialog {

    private Util_ImageBrowse(Context context, String title, final List<String> images, int index) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        int pad = Util_Display.dip2px(16);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setText(title);
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        final TextView indexView = new TextView(context);
        indexView.setTextColor(Color.WHITE);
        indexView.setPadding(pad, pad, pad, pad);
        root.addView(indexView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(container.getContext()).load(images.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indexView.setText((position + 1) + "/" + images.size());
            }
        });
        int start = images.isEmpty() ? 0 : Math.max(0, Math.min(index, images.size() - 1));
        pager.setCurrentItem(start);
        indexView.setText(images.isEmpty() ? "" : (start + 1) + "/" + images.size());
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
    }

    public static Util_ImageBrowse BrowseImage(Context context, String title, JSONArray urls, int index) {
        List<String> images = new ArrayList<>();
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                images.add(urls.optString(i));
            }
        }
        return new Util_ImageBrowse(context, title, images, index);
    }

    public static Util_ImageBrowse BrowseImage(Context context, String title, String url, int index) {
        List<String> images = new ArrayList<>();
        images.add(url);
        return new Util_ImageBrowse(context, title, images, index);
    }

    public static Util_ImageBrowse BrowseImage(Context context, String title, List<String> urls, int index) {
        return new Util_ImageBrowse(context, title, urls != null ? new ArrayList<>(urls) : new ArrayList<String>(), index);
    }
}
