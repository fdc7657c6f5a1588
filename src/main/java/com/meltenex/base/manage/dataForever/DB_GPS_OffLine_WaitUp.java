/*
 * Holds records waiting to be uploaded, each with a TimeStamp and a Data value, and routes every
 * read and write through the content provider URI. addData appends a row, searchData returns all
 * rows as a JSON array, and searchDataFirst returns the first row as one object. deleteData either
 * removes rows whose given column equals a value, for example deleteData(ctx, TimeStamp, ts), or
 * clears the whole table. Like the other table classes, getInstance keeps one instance whose
 * construction creates the table.
 */
package com.meltenex.base.manage.dataForever;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltenex.base.manage.util.Util_Project;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB_GPS_OffLine_WaitUp extends DataBase {
    public static final String UserID = "UserID";
    public static final String TimeStamp = "TimeStamp";
    public static final String Data = "Data";
    static DB_GPS_OffLine_WaitUp db_gps_offLine_waitUp;
    /**
     * Column order for CREATE TABLE; UserID is never written by the methods here.
     */
    public static String[] paramete = {UserID, TimeStamp, Data};

    public DB_GPS_OffLine_WaitUp(Context context, String[] paramete) {
        super(context, paramete);
    }

    public DB_GPS_OffLine_WaitUp() {
    }

    public static DB_GPS_OffLine_WaitUp getInstance(Context context) {
        if (db_gps_offLine_waitUp == null) {
            db_gps_offLine_waitUp = new DB_GPS_OffLine_WaitUp(context, paramete);
        }
        return db_gps_offLine_waitUp;
    }

    @Override
    public String[] getParament() {
        return paramete;
    }

    /**
     * UserID is left NULL; the provider notifies observers after the insert.
     */
    public void addData(Context context, String timeStamp, String addData) {
        ContentValues values = new ContentValues();
        values.put(Data, addData);
        values.put(TimeStamp, timeStamp);
        Uri uri = Uri.parse("content://" + Util_Project.getApplicationId(context) + "/" + DB_GPS_OffLine_WaitUp.class.getSimpleName());
        context.getContentResolver().insert(uri, values);
    }

    /**
     * Builds "column=?" and binds deleData as its argument, so the value is bound while the column
     * name goes into the SQL as given. The returned count comes from the provider, which notifies
     * observers only when it is above zero.
     */
    public int deleteData(Context context, String column, String deleData) {
        Uri uri = Uri.parse("content://" + Util_Project.getApplicationId(context) + "/" + DB_GPS_OffLine_WaitUp.class.getSimpleName());
        return context.getContentResolver().delete(uri, column + "=?", new String[]{deleData});
    }

    /**
     * Removes every row and returns how many were deleted.
     */
    public int deleteData(Context context) {
        Uri uri = Uri.parse("content://" + Util_Project.getApplicationId(context) + "/" + DB_GPS_OffLine_WaitUp.class.getSimpleName());
        return context.getContentResolver().delete(uri, null, null);
    }

    /**
     * No sort order is given, so rows come back in whatever order SQLite returns them. Each
     * becomes {Data, TimeStamp}, and an empty table gives an empty array.
     */
    public JSONArray searchData(Context context) {
        String result;
        Uri uri = Uri.parse("content://" + Util_Project.getApplicationId(context) + "/" + DB_GPS_OffLine_WaitUp.class.getSimpleName());
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        JSONArray jsonArray = new JSONArray();
        while (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex(Data));
            String timeStamp = cursor.getString(cursor.getColumnIndex(TimeStamp));
            JSONObject jsonObject = new JSONObject();
            try {
                // A NULL Data becomes "", so the Data key is always present, while a NULL
                // TimeStamp drops its key.
                jsonObject.put(Data, result == null ? "" : result.toString());
                jsonObject.put(TimeStamp, timeStamp);
            } catch (JSONException e) {
            }
            jsonArray.put(jsonObject);
        }
        cursor.close();
        return jsonArray;
    }

    /**
     * Reads only the first row of an unordered query. An empty table still returns an object: Data
     * is "" and TimeStamp is null, so the result is {"Data":""}.
     */
    public JSONObject searchDataFirst(Context context) {
        String result = null;
        Uri uri = Uri.parse("content://" + Util_Project.getApplicationId(context) + "/" + DB_GPS_OffLine_WaitUp.class.getSimpleName());
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String timeStamp = null;
        if (cursor.moveToFirst()) {
            result = cursor.getString(cursor.getColumnIndex(Data));
            timeStamp = cursor.getString(cursor.getColumnIndex(TimeStamp));
        }
        cursor.close();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Data, result == null ? "" : result.toString());
            jsonObject.put(TimeStamp, timeStamp);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

}
