/*
 * Keeps one SQLiteOpenHelper for the process, plus a static database handle shared by the provider
 * and the table classes. getContents builds the helper lazily and opens the database, falling back
 * to a readable one if opening for writing throws. onCreate, onUpgrade and onDowngrade store the
 * handle they receive before anything else. Table code reaches the database through getContents
 * and getSQLiteDatabase, and needs that handle even while the first open is still running.
 * onUpgrade drops and recreates every table listed in classAll, which empties them.
 */
package com.meltenex.base.manage.dataForever;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltenex.base.manage.util.Util_Log;

import java.util.ArrayList;

public class DataHelper extends SQLiteOpenHelper {
    private static DataHelper dbHelper;
    private static SQLiteDatabase sqLiteDatabase;
    private Context context;
    /**
     * Table classes built by reflection through their no-argument constructors for createTable and
     * onUpgrade.
     */
    ArrayList<Class> classAll = new ArrayList<Class>() {{
        add(DB_GPS_OffLineAll.class);
        add(DB_GPS_OffLine_WaitUp.class);
        add(DB_Stata.class);
    }};


    /**
     * Static handle shared by all callers; it stays null until getContents or one of the open
     * callbacks sets it.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return sqLiteDatabase;
    }


    public DataHelper(Context context, String name,
                      SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * The helper keeps the context from the first call, and later contexts only affect the opening
     * attempt if the handle was cleared.
     */
    public static DataHelper getContents(Context context) {

        if (dbHelper == null) {
            dbHelper = new DataHelper(context, DataContant.DB_Name, null, DataContant.DB_Version);
        }
        if (sqLiteDatabase == null) {
            try {
                // Runs the overridden getWritableDatabase below, which defers to SQLiteOpenHelper
                // while no handle is cached.
                sqLiteDatabase = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                sqLiteDatabase = dbHelper.getReadableDatabase();
            }
            Util_Log.e(DataContant.DB_Name + "数据库创建成功");
        }


        return dbHelper;
    }

    /**
     * Closes and deletes the database file, then clears both statics so the next getContents
     * reopens it. onCreate creates no tables, but createTable(Context) rebuilds all of them.
     */
    public void deleteDB(Context context) {
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        context.deleteDatabase(DataContant.DB_Name);
        if (dbHelper != null) {
            dbHelper = null;
        }
        sqLiteDatabase = null;
        Util_Log.e(DataContant.DB_Name + "数据库删除成功");
    }


    /**
     * 创建表
     */
    public void createTable(Context context) {
        // A class that cannot be instantiated has its stack trace printed and is skipped; the loop
        // goes on with the rest.
        for (Class aClass : classAll) {
            try {
                DataBase dataBase = (DataBase) aClass.newInstance();
                dataBase.createTable(context, dataBase.getParament());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only stores the handle; tables are created by the DB_ constructors or createTable, not
        // here.
        DataHelper.sqLiteDatabase = sqLiteDatabase;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade keeps the existing tables and data unchanged.
        DataHelper.sqLiteDatabase = db;
    }

    /**
     * 升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Must come first: deleteTable and createTable call getContents, which returns at once now
        // that the handle is set. Otherwise getContents would reopen the database from inside this
        // callback, which SQLiteOpenHelper rejects as a recursive call. For example, going from
        // version 9 to 10 drops and recreates all three tables empty.
        DataHelper.sqLiteDatabase = sqLiteDatabase;
        for (Class aClass : classAll) {
            try {
                DataBase dataBase = (DataBase) aClass.newInstance();
                dataBase.deleteTable(context);
                dataBase.createTable(context, dataBase.getParament());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Once a handle is cached, every call returns it without going through SQLiteOpenHelper.
        if (sqLiteDatabase == null) {
            return super.getWritableDatabase();
        } else {
            return sqLiteDatabase;
        }
    }
}
