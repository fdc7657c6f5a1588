// Stand-in for Banner 1.4's ImageLoader (youth5201314, not served): the app loads each page's image into the given ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
