package jiguang.chat.pickerimage.utils;

import android.content.Context;

import java.io.File;

/**
 * 聊天图片等文件的存储目录
 */
public class StorageUtil {

    /**
     * 建好存储目录；root 为空时使用应用的私有文件目录
     */
    public static void init(Context context, String root) {
        new File(root != null ? root : context.getFilesDir().getAbsolutePath() + "/chat").mkdirs();
    }
}
