package com.meltenex.base.manage.dataForever;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.meltenex.base.manage.util.Util_Project;

public class ContentProviderGps extends ContentProvider {
    /**
     * Shared handle obtained from DataHelper in onCreate; every operation below runs on it
     * directly.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Set in onCreate and used only to reach the ContentResolver for change notifications.
     */
    private static Context context;
    /**
     * 程序相关数据
     */
    public static final int DB_Stata = 0;
    /**
     * 定位数据（包括离线）
     */
    public static final int DB_GPS_OffLineAll = 1;

    /**
     * The match codes 0, 1 and 2 serve both as UriMatcher codes and as the cases in getTableName.
     */
    public static final int DB_GPS_OffLine_WaitUp = 2;
    /**
     * NO_MATCH makes match() return -1 for unregistered URIs, which reaches the default case of
     * getTableName and yields a null table name.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        context = getContext();
        sqLiteDatabase = DataHelper.getContents(context).getWritableDatabase();
        // The path equals the table class's simple name, which DataBase.createTable also uses as
        // the SQL table name, so URI path and table name stay identical.
        uriMatcher.addURI(Util_Project.getApplicationId(context), DB_Stata.class.getSimpleName(), DB_Stata);
        uriMatcher.addURI(Util_Project.getApplicationId(context), DB_GPS_OffLineAll.class.getSimpleName(), DB_GPS_OffLineAll);
        uriMatcher.addURI(Util_Project.getApplicationId(context), DB_GPS_OffLine_WaitUp.class.getSimpleName(), DB_GPS_OffLine_WaitUp);
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            // The row id returned by insert (or -1) is not checked, and the caller gets back the
            // request URI rather than a row-specific one.
            sqLiteDatabase.insert(tableName, null, values);
            context.getContentResolver().notifyChange(uri, null);
            return uri;
        }
        throw new IllegalArgumentException("Unsupported URI:"
                + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            // No grouping, having clause or limit is applied, so only projection, selection and
            // sort order come from the caller.
            return sqLiteDatabase.query(tableName, projection, selection, selectionArgs,
                    null, null, sortOrder, null);
        }
        throw new IllegalArgumentException("Unsupported URI:"
                + uri);

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            int result = sqLiteDatabase.update(tableName, values, selection, selectionArgs);
            // Observers are notified only when rows were actually changed; a zero-row update is
            // silent.
            if (result > 0) {
                context.getContentResolver().notifyChange(uri, null);
            }
            return result;
        }
        throw new IllegalArgumentException("Unsupported URI:"
                + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            int result = sqLiteDatabase.delete(tableName, selection, selectionArgs);
            if (result > 0) {
                context.getContentResolver().notifyChange(uri, null);
            }
            return result;
        }
        throw new IllegalArgumentException("Unsupported URI:"
                + uri);
    }

    private String getTableName(Uri uri) {
        String tableName = null;

        switch (uriMatcher.match(uri)) {
            case DB_Stata:
                tableName = DB_Stata.class.getSimpleName();
                break;
            case DB_GPS_OffLineAll:
                tableName = DB_GPS_OffLineAll.class.getSimpleName();
                break;
            case DB_GPS_OffLine_WaitUp:
                tableName = DB_GPS_OffLine_WaitUp.class.getSimpleName();
                break;

            default:
                break;
        }
        return tableName;
    }
}
