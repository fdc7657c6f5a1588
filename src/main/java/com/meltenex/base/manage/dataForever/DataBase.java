/*
 * Base for the table classes. The table name is the subclass's simple name and the columns come
 * from a string array. The context constructor creates the table immediately. The no-argument
 * constructor lets DataHelper build instances by reflection and then call createTable with
 * getParament.
 */
package com.meltenex.base.manage.dataForever;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meltenex.base.manage.util.Util_Log;

import java.io.Serializable;

public abstract class DataBase implements Serializable {
    public static final String _ID = "_id";

    public DataBase(Context context, String[] paramete) {
        Util_Log.e(getClass().getSimpleName() + "开始创建");
        createTable(context, paramete);
    }

    public DataBase() {
    }

    /**
     * 创建表
     */
    public void createTable(Context context, String[] paramete) {
        // Uses the handle DataHelper caches statically; getContents opens it before returning the
        // helper.
        SQLiteDatabase db = DataHelper.getContents(context).getSQLiteDatabase();
        // For DB_GPS_OffLine_WaitUp this yields CREATE TABLE IF NOT EXISTS DB_GPS_OffLine_WaitUp
        // (_id INTEGER PRIMARY KEY ,UserID,TimeStamp,Data), with untyped columns. IF NOT EXISTS
        // makes repeated construction harmless.
        String sql = "CREATE TABLE IF NOT EXISTS " + getClass().getSimpleName() + " (_id " + " INTEGER " + "  PRIMARY KEY ,";
        String putAll = "";
        for (int i = 0; i < paramete.length; i++) {
            if (i != paramete.length - 1) {
                putAll += paramete[i] + ",";
            } else {
                putAll += paramete[i];
            }
        }
        sql = sql + putAll + ")";
        db.execSQL(sql);
    }

    /**
     * 删除表
     */
    public void deleteTable(Context context) {
        SQLiteDatabase db = DataHelper.getContents(context).getSQLiteDatabase();
        // Uses the same name rule as createTable, so it drops exactly the table that method made.
        String sql = "DROP TABLE IF EXISTS " + getClass().getSimpleName();
        db.execSQL(sql);
    }

    /**
     * Subclasses override this with their column list; DataHelper passes the result to
     * createTable.
     */
    public String[] getParament() {
        return null;
    }
}
