/*
 * Keeps application state as columns of a table used as a single record, covering items such as
 * token, user data, location and waybill data. addData updates the named column in every existing
 * row, or inserts a new row when the table is empty. As long as writes happen one at a time
 * through addData, the table therefore holds one row. The searchData overloads read either the
 * whole row as a JSON string or one column as a plain string, with "" standing for missing data.
 * Util_Shared_Manage wraps these calls as a key/value store.
 */
package com.meltenex.base.manage.dataForever;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.meltenex.base.manage.util.Util_Log;
import com.meltenex.base.manage.util.Util_Project;

import org.json.JSONException;
import org.json.JSONObject;

public class DB_Stata extends DataBase {

    public static final String Token = "Token";
    public static final String timestamp = "timestamp";
    public static final String UserName = "UserName";
    public static final String UserAccount = "UserAccount";
    public static final String UserNameList = "UserNameList";
    public static final String UserNameType = "UserNameType";
    public static final String Password = "Password";
    public static final String UserData = "UserData";
    public static final String Gps_Location = "Gps_Location";
    public static final String waybillData = "waybillData";

    public static final String DNeedFenceList = "DNeedFenceList";
    /**
     * Lazily created by getInstance; its construction creates the table.
     */
    static DB_Stata db_stata;
    /**
     * Column order for CREATE TABLE; searchData also uses this list when no columns are given.
     */
    public static String[] paramete = {Token, timestamp, UserName, UserAccount, UserNameList, UserNameType,
            Password, UserData, Gps_Location,waybillData,DNeedFenceList};

    public DB_Stata(Context context, String[] paramete) {
        super(context, paramete);
    }

    public DB_Stata() {
    }

    public static DB_Stata getInstance(Context context) {
        if (db_stata == null) {
            db_stata = new DB_Stata(context, paramete);
        }
        return db_stata;
    }

    @Override
    public String[] getParament() {
        return paramete;
    }

    /**
     * Checks for an existing row by querying the database directly, but writes through the
     * provider so observers are notified. For example, addData(ctx, Token, "abc") on an empty
     * table inserts a row whose only value is Token="abc". A second call with "def" then updates
     * that row instead of adding another.
     */
    public void addData(Context context, String column, String data) {
        SQLiteDatabase db = DataHelper.getContents(context).getReadableDatabase();
        Cursor cursor = db.query(getClass().getSimpleName(),
                null, null, null, null,
                null, null);
        //判断游标是否为空
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put(column, data);
            Uri uri = Uri.parse("content://" + Util_Project.getApplicationId(context) + "/" + DB_Stata.class.getSimpleName());
            // The null selection updates the column in every row, which in the one-row case is
            // just that row.
            int i = context.getContentResolver().update(uri, values, null, null);
            if (i != -1) {
                Util_Log.e(getClass().getSimpleName() + "更新成功");
            } else {
                Util_Log.e(getClass().getSimpleName() + "更新失败");
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(column, data);
            Uri uri = Uri.parse("content://" + Util_Project.getApplicationId(context) + "/" + DB_Stata.class.getSimpleName());
            // All other columns of the new row start as NULL.
            context.getContentResolver().insert(uri, values);
            Util_Log.e(getClass().getSimpleName() + "增加成功");
        }
        cursor.close();
    }

    public void deleteData() {

    }


    /**
     * Works in one of two modes. With more than one column and no selection, selectionArgs,
     * groupBy, having or orderBy, it merges all rows into one JSON object, letting later rows
     * overwrite earlier keys. Otherwise only the first row is read: a single column returns its
     * raw value and several columns return a JSON string. Null columns default to all of paramete,
     * so passing only a context lands in the first mode.
     */
    public String searchData(Context context, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        if (columns == null) {
            columns = paramete;
        }
        SQLiteDatabase db = DataHelper.getContents(context).getReadableDatabase();
        Cursor cursor = db.query(getClass().getSimpleName(), columns, selection, selectionArgs, groupBy, having, orderBy);
        String result = null;
        //多列且无查询条件时，将所有列拼成 JSON 返回
        if (columns.length > 1 && selection == null && selectionArgs == null && groupBy == null && having == null && orderBy == null) {
            JSONObject jsonObject=new JSONObject();
            try {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < columns.length; i++) {
                        String column = columns[i];
                        result = cursor.getString(cursor.getColumnIndex(column));
                        try {
                            jsonObject.put(column, result);
                        } catch (JSONException e) {
                        }
                    }
                }
                // An empty table leaves the object empty, so this returns "{}" rather than "".
                result=String.valueOf(jsonObject);
            } catch (SQLException e) {
            }

        } else {
            // For example, columns {Token} with no filters comes here because its length is 1, and
            // it returns the Token value of the first row.
            if (cursor.moveToFirst()) {
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    result = cursor.getString(cursor.getColumnIndex(columns[i]));
                    try {
                        jsonObject.put(columns[i], result);
                    } catch (JSONException e) {
                    }
                }
                // With exactly one column, result keeps the raw string from the loop instead of
                // the JSON.
                if (columns.length > 1) {
                    result = String.valueOf(jsonObject);
                }
            }
        }
        cursor.close();
        // No row, or a NULL value, turns into "" so callers never receive null.
        result = result == null ? "" : result.toString();
        return result;
    }

    /**
     * All columns with no filters selects the merged-JSON mode, for example
     * {"Token":"abc","UserName":"x"}.
     */
    public String searchData(Context context) {
        return searchData(context, null, null, null, null, null, null);
    }

    /**
     * Reads one column from the first row through the provider, returning "" when there is no row
     * or the value is NULL.
     */
    public String searchData(Context context, String column) {
        Uri uri = Uri.parse("content://" + Util_Project.getApplicationId(context) + "/" + DB_Stata.class.getSimpleName());
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        String result = null;
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex(column));
        }
        cursor.close();
        result = result == null ? "" : result.toString();
        return result;
    }
}
