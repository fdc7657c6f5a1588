package jiguang.chat.utils;

import jiguang.chat.IM_Manage;

public class FileHelper {

    /**
     * 用户头像的本地路径（IM_Manage.init 设定的目录下）
     */
    public static String getUserAvatarPath(String userName) {
        return IM_Manage.THUMP_PICTURE_DIR + "/avatar/" + userName + ".png";
    }
}
