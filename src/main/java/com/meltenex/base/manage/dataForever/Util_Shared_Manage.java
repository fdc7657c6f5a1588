/*
 * Offers a static key/value store in which a key is a DB_Stata column name and the value is that
 * column in its single row. Each method calls getInstance and then delegates to the DB_Stata
 * singleton, which creates the table on first use.
 */
package com.meltenex.base.manage.dataForever;

import android.content.Context;

public class Util_Shared_Manage {
    private static Util_Shared_Manage sharedPreferences;

    /**
     * Only creates an instance held in a private field; none of the methods here use it.
     */
    public static void getInstance() {
        if (sharedPreferences == null) {
            sharedPreferences = new Util_Shared_Manage();
        }
    }


    /**
     * 增加数据
     */
    public static void addData(Context context, String column, String data) {
        getInstance();
        DB_Stata.getInstance(context).addData(context, column, data);
    }

    public static boolean removeData(Context context, String column) {
        getInstance();
        // Removal writes NULL into the column through addData and always reports true.
        DB_Stata.getInstance(context).addData(context, column, null);
        return true;
    }

    /**
     * 获取数据
     */
    public static String getString(Context context, String column) {
        getInstance();
        // Returns "" when there is no row or the column is NULL.
        return DB_Stata.getInstance(context).searchData(context, column);
    }

    /**
     * 获取所有数据
     */
    public static String getDataAll(Context context) {
        getInstance();
        // Returns the whole row as a JSON string such as {"Token":"abc"}, without NULL columns, or
        // "{}" when the table is empty.
        return DB_Stata.getInstance(context).searchData(context);
    }


}
