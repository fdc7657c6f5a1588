package jiguang.chat.pickerimage.utils;

import com.meltenex.base.manage.util.AppUtil;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return AppUtil.isEmpty(text);
    }
}
