package jiguang.chat.utils.dialog;

import android.content.Context;

import com.meltenex.base.manage.util.Util_Progress;

/**
 * 加载框，使用 Util_Progress 的共用加载框
 */
public class LoadDialog {

    public static void show(Context context) {
        Util_Progress.showLoading(context, false);
    }

    public static void dismiss(Context context) {
        Util_Progress.stopLoading();
    }
}
