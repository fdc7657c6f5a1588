/*
 * Gives a Glide RequestManager bound to the application context from ApplicationBase, not to an
 * Activity lifecycle, and can pause that manager's requests.
 */
package com.meltenex.base.manage.util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.meltenex.base.manage.base.ApplicationBase;

public class Util_Glide {

    public static RequestManager CreatedGlide() {
        return Glide.with(ApplicationBase.get());
    }

    public static void PaauseRequests(){
        Glide.with(ApplicationBase.get()).pauseRequests();
    }

}
