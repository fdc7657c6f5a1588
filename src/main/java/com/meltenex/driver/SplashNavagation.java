/*
 * Shows an auto-playing image carousel. setBanner fills two index-aligned lists with four image
 * addresses and four captions, hands them to the Banner along with a Glide-based loader, and
 * starts playback. Tapping a slide shows a toast with its position.
 */
package com.meltenex.driver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;

/**
 * Acts as the banner's click listener itself, so taps arrive in OnBannerClick.
 */
public class SplashNavagation extends Activity implements OnBannerListener {

    private Banner banner;

    /**
     * Raw lists passed straight to the banner. setBanner appends to them and runs once per
     * activity instance, from onCreate.
     */
    private ArrayList list_path = new ArrayList();
    private ArrayList list_title = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.splash_navagation);
        // The banner must be looked up before setBanner, which configures it.
        banner = (Banner) findViewById(R.id.banner);
        setBanner();
    }


    /**
     * All setters run before start(). The 3000 ms delay gives each of the four slides three
     * seconds, and manual swiping is turned off, so slides change only on the timer.
     */
    private void setBanner() {
        //放图片地址的集合
        list_path.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic21363tj30ci08ct96.jpg");
        list_path.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic259ohaj30ci08c74r.jpg");
        list_path.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2b16zuj30ci08cwf4.jpg");
        list_path.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2e7vsaj30ci08cglz.jpg");


        //放标题的集合
        list_title.add("好好学习");
        list_title.add("天天向上");
        list_title.add("热爱劳动");
        list_title.add("不搞对象");

        //设置banner样式
        banner.setBannerStyle(5);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置图片集合
        banner.setImages(list_path);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(list_title);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置viewpager是否可以手动滚动
        banner.setViewPagerIsScroll(false);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6)
                //设置点击事件
                .setOnBannerListener(this)
                //banner设置方法全部调用完毕时最后调用
                .start();
    }


    //自定义的图片加载器
    private class MyLoader extends ImageLoader {
        /**
         * Casts each path to String; list_path holds only strings, and Glide loads each one into
         * the given view asynchronously.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context).load((String) path).into(imageView);
        }

    }

    @Override
    public void OnBannerClick(int position) {
        // Only reports the position the banner passes in; tapping does not navigate anywhere.
        Toast.makeText(this, "点击了:" + position, Toast.LENGTH_SHORT).show();

    }
}
