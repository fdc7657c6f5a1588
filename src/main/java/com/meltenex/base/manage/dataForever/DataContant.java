/*
 * Holds app-wide constants: an external-storage root folder with relative subfolder names, a debug
 * flag, and the database name and version read by DataHelper. Raising DB_Version makes
 * DataHelper.onUpgrade drop and recreate every registered table.
 */
package com.meltenex.base.manage.dataForever;

import android.os.Environment;

/**
 * 数据的存放
 */
public class DataContant {
    /**
     * 是否为测试模式
     */
    public static Boolean isDebug = false;
    /**
     * Evaluated once when the class loads; the subfolder names below end in "/" so they can be
     * appended to this path.
     */
    public static String FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/zkwl/";
    public static String File_Image = "File_Image/";
    public static String File_video = "File_video/";
    public static String File_Sound = "File_Sound/";
    public static String File_Icon = "File_Icon/";
    public static String File_Web = "File_Web/";
    /**
     * 登录界面webview的缓存地址
     */
    public static String File_Loginwebcache = "File_Loginwebcache/";
    //升级包存放地址
    public static String File_UpdateApp = "File_UpdateApp/";
    //日志文件存放地址
    public static String File_Log = "File_Log/";
    /**
     * 数据库信息
     */
    public static int DB_Version = 10;

    /**
     * Database file name passed to SQLiteOpenHelper and to context.deleteDatabase in
     * DataHelper.deleteDB.
     */
    public static String DB_Name = "DB_zbzk";
}
