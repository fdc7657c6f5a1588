/*
 * Stores and reads single values of five types in one private preferences file, choosing the
 * editor or getter from the runtime class name of the value or default. All three methods open the
 * same file, and removeData wipes every key held there.
 */
package shy.zkwl.plug;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    // 保存在手机里面的文件名
    private static final String FILE_NAME = "zknext_file_name";

    /**
     * 保存数据
     */
    public static void saveData(Context context,String key,Object object){
        // Dispatch uses getSimpleName, so only Integer, Boolean, String, Float and Long are
        // written. Any other type, such as Double, puts nothing, though commit still runs. A null
        // object throws NullPointerException here.
        String type = object.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if("Integer".equals(type)){
            editor.putInt(key,(Integer)object);
        }else if("Boolean".equals(type)){
            editor.putBoolean(key,(Boolean)object);
        }else if("String".equals(type)){
            editor.putString(key, (String) object);
        }else if("Float".equals(type)){
            editor.putFloat(key, (Float) object);
        }else if("Long".equals(type)){
            editor.putLong(key, (Long) object);
        }
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * 获得保存的数据
     * @param defValue 默认值，可用于判断是否有缓存
     */
    public static Object getData(Context context, String key, Object defValue){
        // The default's class picks the getter, so getData(ctx, "k", 0) returns an Integer, and a
        // null default throws NullPointerException. If the key holds a different type than the
        // default, the platform getter throws ClassCastException.
        String type =defValue.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        //根据默认值的类型获取对应的值
        if("Integer".equals(type)){
            return sharedPreferences.getInt(key, (Integer) defValue);
        }else if("Boolean".equals(type)){
            return sharedPreferences.getBoolean(key, (Boolean) defValue);
        }else if("String".equals(type)){
            return sharedPreferences.getString(key, (String) defValue);
        }else if("Float".equals(type)){
            return sharedPreferences.getFloat(key, (Float) defValue);
        }else if("Long".equals(type)){
            return sharedPreferences.getLong(key, (Long) defValue);
        }
        // Reached for any default whose type is not one of the five above.
        return null;
    }

    /**
     * 清除存储的数据
     */
    public static void removeData(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Clears every key in this file, not just one.
        sharedPreferences.edit().clear().commit();
    }

}
