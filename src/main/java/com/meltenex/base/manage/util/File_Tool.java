package com.meltenex.base.manage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.meltenex.base.manage.base.ApplicationBase;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads and writes one file at path+fileName. The path is concatenated as is, so it must end with
 * a separator.
 */
public class File_Tool {
    String path;
    String fileName;
    Context context= ApplicationBase.get();
    public File_Tool(String Path, String FileName) {
        this.path=Path;
        this.fileName=FileName;
    }
    public void writeFileToRandom(String content,boolean MakeUP){
        makeFilePath(path, fileName);

        String path = this.path+fileName;

        String line = content;
        // Every write ends with \r\n, so each call adds one line.
        line = line + "\r\n";

        try {

            File file = new File(path);

            if ( !file.exists() ) {

                file.getParentFile().mkdirs();

                file.createNewFile();

            }

            //    随机读写文件内容
            RandomAccessFile randomFile = new RandomAccessFile(file,"rwd");
            // 文件长度，字节数
            long fileLength = file.length();
            //将写文件指针移到文件尾。

            if (MakeUP){
                // When MakeUP is false, writing starts at offset 0 and overwrites in place without
                // truncating, so a shorter text leaves the old tail after it.
                randomFile.seek(fileLength);
            }
            // getBytes uses the platform default charset, and "rwd" mode pushes the content to
            // storage on each write.
            randomFile.write(line.getBytes());

            randomFile.close();

        }

        catch (Exception e) {
        }
    }

    public String readFileToRandom(){
        makeFilePath(path, fileName);

        String path = this.path+fileName;

        try {

            File file = new File(path);

            if ( !file.exists() ) {

                file.getParentFile().mkdirs();

                file.createNewFile();

            }

            //    随机读取文件内容
            RandomAccessFile randomFile = new RandomAccessFile(file,"rwd");

            // Lines are joined with no separator. An empty file gives "" and any exception gives
            // null.
            String readLine ="";
            String line;
         
            while ((line=randomFile.readLine())!=null){
                //    读取的当时是 ISO-8859-1  拿到后要转成 utf-8
                readLine +=new String(line.getBytes("ISO-8859-1"),"utf-8");
            }
         
            randomFile.close();
            return readLine;
        }

        catch (Exception e) {
            return null;
        }
    }

    public void writeFileToStream(String content) {
        FileOutputStream outputStream = null;
        try {
            // openFileOutput takes a bare name in the app's private files directory and rejects
            // names containing a path separator. MODE_PRIVATE replaces any existing content, and
            // failures are only printed.
            outputStream = context.openFileOutput(this.path + fileName, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String readFileToStream() {
    String read = "";
        try {
            FileInputStream inputStream = context.openFileInput(this.path + fileName);
         // available() is taken as the whole size and read in one call; on failure the result is
         // "".
         byte[] bytes = new byte[inputStream.available()];
         inputStream.read(bytes);
            read = new String(bytes,"UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return read;
    }


    //判断是否为文件夹
    public static boolean isFilDirectory(File file) {
        if(file.exists() && file.isDirectory()) {
            return true;
        }
        return false;
    }

    //判断文件是否存在
    public static boolean isFileExit(File file) {
        if(file.exists()){
            return true;
        }
        return false;
    }

    /**
     * Empties root recursively but leaves root itself. For plain files listFiles returns null, so
     * the recursive call does nothing.
     */
    public static void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) {
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    public static void DebuglogFileName(File root) {
        if (root.exists()){
            if (root.isFile()){
                if (root.getName().equals("WebViewChromiumPrefs.xml")){
                    try {
                        InputStream inputStream = new FileInputStream(root);
                        getString(inputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (root.getName().equals("Web Data")){
                    try {
                        InputStream inputStream = new FileInputStream(root);
                        getString(inputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (root.getName().equals("Cookies")){
                    try {
                        InputStream inputStream = new FileInputStream(root);
                        getString(inputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }else if (root.isDirectory()){
                File fileArr [] = root.listFiles();
                for (int i = 0; i < fileArr.length; i++) {
                    DebuglogFileName(fileArr[i]);
                }

            }
        }
    }
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    public static File getFile(String Path,String FileName){
        return makeFilePath(Path, FileName);
    }


    /**
     * Creates only the last directory level of path (mkdir, not mkdirs), then an empty file if
     * absent. Returns the File even if creation failed.
     */
    private static File makeFilePath(String path, String fileName) {
        File file = null;

        makeRootDirectory(path);

        try {

            file = new File(path+fileName);
            if ( !file.exists() ) {
                file.createNewFile();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    private static void makeRootDirectory(String path) {

        File file = null;
        try {
            file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        }catch (Exception e) {

        }
    }

    public static Bitmap  getBitmap(String uri){
        // Needs at least a second "/"-separated segment. For "/UploadFile/a.png", arr[0] is "" and
        // arr[1] is "UploadFile", so null is returned; a path without "/" throws.
        String[] arr = uri.split("\\/");
        String folder = arr[1];
        if(folder.equals("UploadFile")){
            return null;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//设置为true，只获取Bitmap头，不占内存
        BitmapFactory.decodeFile(uri, options);//读取图片属性
        int desWidth = 320;//定义一个理想宽度
        int width, height;
        // Zero sizes, as from an undecodable file, become 1 so the width division below cannot
        // divide by zero.
        if (options.outHeight == 0) {
            height = 1;
        } else {
            height = options.outHeight;
        }
        if (options.outWidth == 0) {
            width = 1;
        } else {
            width = options.outWidth;
        }

        options.inSampleSize = 1;
        int desHeight = height * desWidth / width;//设置高度为理想宽度的高度比例
        // E.g. 1280x960 gives desHeight = 960*320/1280 = 240 and inSampleSize = max(1280/320,
        // 960/240) = 4, for about 320x240.
        options.inSampleSize = Math.max(options.outWidth / desWidth, options.outHeight / desHeight);//计算采样率

        options.inJustDecodeBounds = false;//设置为false，获取Bitmap

        bitmap = BitmapFactory.decodeFile(uri, options);
        return bitmap;
    }

    public String bitmaptoString(Bitmap bitmap){
        //将Bitmap转换成字符串
        StringBuffer string = new StringBuffer();
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality of 100 is ignored. NO_WRAP gives one Base64 line
            // with no newlines.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);
            bStream.flush();
            bStream.close();
            byte[] bytes = bStream.toByteArray();
            string.append(Base64.encodeToString(bytes, Base64.NO_WRAP));

        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(  "string.."+string.length());
        return string.toString();
    }


    public void outClassMessege(Object o,String m){
        Date date = new Date();
//获取一个简单的时间格式对象
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = sdf.format(date);
        // The timestamp and m are joined with no separator and appended as one line; o is not
        // used.
        writeFileToRandom(now+m,true);
    }
    
}
