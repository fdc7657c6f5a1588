/*
 * Defines the column layout of the table holding location records, including offline ones, and
 * offers helpers to fill, clear and read it. Creating an instance with a context creates the table
 * through DataBase, and getInstance keeps one lazily built instance. addData and deleteData go
 * through the provider URI, so observers are notified. searchData instead reads the shared
 * database directly and serializes every row into a JSON array string.
 */
package com.meltenex.base.manage.dataForever;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.meltenex.base.manage.util.Util_Project;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB_GPS_OffLineAll extends DataBase {
    public static final String UserID = "UserID";
    public static final String OffLineStartTime = "OffLineStartTime";
    public static final String OffLineEndTime = "OffLineEndTime";
    public static final String WifiSwitch = "WifiSwitch";
    public static final String MobilSwitch = "MobilSwitch";
    public static final String GpsSwitch = "GpsSwitch";
    public static final String Longitude = "Longitude";
    public static final String Latitude = "Latitude";
    public static final String Speed = "Speed";
    public static final String Time = "Time";
    public static final String LocationTime = "LocationTime";
    public static final String FctionName = "FctionName";
    public static final String Data = "Data";
    /**
     * Set on the first getInstance call; creating it is also what creates the table.
     */
    static DB_GPS_OffLineAll db_gps_offLineAll;
    /**
     * Order here fixes the column order in CREATE TABLE; columns are declared without types after
     * the _id primary key.
     */
    public static String[] paramete = {UserID, OffLineStartTime, OffLineEndTime, WifiSwitch
            , MobilSwitch, GpsSwitch, Longitude, Latitude, Speed, Time, LocationTime, FctionName, Data};

    public DB_GPS_OffLineAll(Context context, String[] paramete) {
        super(context, paramete);
    }

    /**
     * Used by DataHelper through reflection; it creates no table.
     */
    public DB_GPS_OffLineAll() {
    }

    public static DB_GPS_OffLineAll getInstance(Context context) {
        if (db_gps_offLineAll == null) {
            db_gps_offLineAll = new DB_GPS_OffLineAll(context, paramete);
        }
        return db_gps_offLineAll;
    }

    @Override
    public String[] getParament() {
        return paramete;
    }

    /**
     * Only the Data column is filled; all other columns of the new row stay NULL.
     */
    public void addData(Context context, String addData) {
        ContentValues values = new ContentValues();
        values.put(Data, addData);
        Uri uri = Uri.parse("content://" + Util_Project.getApplicationId(context) + "/" + DB_GPS_OffLineAll.class.getSimpleName());
        context.getContentResolver().insert(uri, values);
    }

    public void deleteData(Context context) {
        Uri uri = Uri.parse("content://" + Util_Project.getApplicationId(context) + "/" + DB_GPS_OffLineAll.class.getSimpleName());
        // Null selection and arguments delete every row of the table.
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Each cursor row becomes one JSONObject keyed by column name, so an empty table returns "[]"
     * and a JSONException returns null. A null columns argument means all 13 names in paramete.
     */
    public String searchData(Context context, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        try {
            String result=null;
            JSONArray jsonArray = new JSONArray();
            SQLiteDatabase db = DataHelper.getContents(context).getReadableDatabase();
            if (columns == null) {
                columns = paramete;
            }
            // Projection is null, so every column is fetched; columns only decides which values
            // are copied into the JSON.
            Cursor cursor = db.query(getClass().getSimpleName(), null, selection, selectionArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                JSONObject object = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                   String column= columns[i];
                    // Values are read as strings, and org.json drops a key whose value is null, so
                    // a row written by addData yields just {"Data":...}.
                    result = cursor.getString(cursor.getColumnIndex(column));
                    object.put(column,result);
                }
                jsonArray.put(object);
            }
            cursor.close();
            return jsonArray.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
