/*
 * Reads and writes text files for a directory-and-name pair fixed at construction, and adds static
 * helpers for deleting, walking, bitmap sampling and Base64. The random-access methods use the
 * absolute path path+fileName and create the directory and file first. The stream methods pass the
 * same string to openFileOutput or openFileInput, which resolve it inside the app's private files
 * directory and reject path separators, so there the combined string must be a plain file name.
 * outClassMessege appends timestamped lines through writeFileToRandom only while
 * BaseManage.isDebug is true.
 */
package com.meltenex.base.manage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.meltenex.base.manage.BaseManage;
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
 * description 文件转换，沙河读写复存等操作
 */
public class Util_File_Manage {
    /**
     * Taken from ApplicationBase at construction; only the stream methods use it.
     */
    Context context = ApplicationBase.get();
    String path;
    String fileName;
    static String TAG = "fileName";

    /**
     * The two parts are joined without a separator, so spath must end with one, as in "logs/" plus
     * "a.txt".
     */
    public Util_File_Manage(String spath, String sname) {
        path = spath;
        fileName = sname;
    }

    /**
     * With append true the line is appended at the end. With false it is written from offset 0 over
     * the old bytes without truncating, so a shorter line leaves the old tail in place. "rwd"
     * writes content synchronously to storage, and every error is swallowed.
     */
    public void writeFileToRandom(String content, boolean append) {
        makeFilePath(path, fileName);
        String strFilePath = path + fileName;
        // 每次写入时，都换行写
        String strContent = content + "\r\n";
        try {
            File fs = new File(strFilePath);
            if (!fs.exists()) {
                fs.getParentFile().mkdirs();
                fs.createNewFile();// 创建文件
            }
            RandomAccessFile raf = new RandomAccessFile(fs, "rwd");
            try {
                if (append) {
                    raf.seek(fs.length());
                }
                // getBytes uses the platform default charset, which is UTF-8 on Android and so
                // matches the UTF-8 decoding in readFileToRandom.
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Creates an empty file if none exists and then returns "". Lines are joined with nothing
     * between them, so "a\r\nb\r\n" reads back as "ab". Any exception gives null.
     */
    public String readFileToRandom() {
        String reStr = "";
        makeFilePath(path, fileName);
        String strFilePath = path + fileName;
        try {
            File fs = new File(strFilePath);
            if (!fs.exists()) {
                fs.getParentFile().mkdirs();
                fs.createNewFile();// 创建文件
            }
            RandomAccessFile raf = new RandomAccessFile(fs, "rwd");
            String s = "";
            try {
                while ((s = raf.readLine()) != null) {
                    // RandomAccessFile.readLine turns each byte into one char, so encoding back as
                    // ISO-8859-1 recovers the raw bytes, which are then decoded as UTF-8.
                    s = new String(s.getBytes("ISO-8859-1"), "utf-8");
                    reStr += s;
                }
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            reStr = null;
        }
        return reStr;
    }

    /**
     * 全量保存文本到文件
     *
     * @param content
     */
    public void writeFileToStream(String content) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces the whole file. The finally block closes the stream on failure
            // too.
            out = context.openFileOutput(path + fileName, Context.MODE_PRIVATE);
            out.write(content.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 从文件流读文件
     *
     * @return
     */
    public String readFileToStream() {
        String reStr = "";
        try {
            FileInputStream in = context.openFileInput(path + fileName);
            try {
                // The buffer is sized by available() and filled by one read. A missing file is
                // printed, and "" is returned.
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                reStr = new String(buffer, "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reStr;
    }

    /**
     * 判断目录是否存在
     *
     * @param file
     * @return
     */
    public static boolean isFileExit(File file) {
        // True only for an existing directory; an existing plain file gives false.
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }
        return true;
    }

    /**
     * 将文件夹下的文件都删除
     *
     * @param file
     */
    public static void deleteAllFiles(File file) {
        // Depth first: each subdirectory is emptied before it is deleted, and the directory passed
        // in is itself kept. For a plain file listFiles returns null, so the recursive call on it
        // does nothing before the delete.
        File files[] = file.listFiles();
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

    /**
     * 遍历所有文件
     *
     * @param fl
     */
    public static void DebuglogFileName(File fl) {
        // Recurses into directories. Files named exactly "WebViewChromiumPrefs.xml", "Web Data" or
        // "Cookies" are read through getString, and their stream is closed.
        if (fl.exists()) {
            if (fl.isFile()) {
                if (fl.getName().equals("WebViewChromiumPrefs.xml")) {
                    try {
                        FileInputStream in = new FileInputStream(fl);
                        getString(in);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fl.getName().equals("Web Data")) {
                    try {
                        FileInputStream in = new FileInputStream(fl);
                        Util_File_Manage.getString(in);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fl.getName().equals("Cookies")) {
                    try {
                        FileInputStream in = new FileInputStream(fl);
                        Util_File_Manage.getString(in);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else if (fl.isDirectory()) {
                File[] files = fl.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    DebuglogFileName(files[i]);
                }
            }
        }
    }


    public void outClassMessege(Object CodeLine, String messege) {
        if (BaseManage.isDebug) {
            // 写文件
            Date date = new Date();
            // The pattern ends in four spaces, which separate the timestamp from the message in
            // each logged line.
            String datearly = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss    ").format(date);
            writeFileToRandom(datearly + messege, true);
        }
    }

    /**
     * Appends "\n" after every line, so "a\r\nb" comes back as "a\nb\n". A read error stops the
     * loop and returns the text collected so far. The caller closes the stream.
     */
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


    /**
     * 文件路径终点文件
     *
     * @param path
     * @param filename
     * @return
     */
    public static File getFile(String path, String filename) {
        return makeFilePath(path, filename);
    }

    /**
     * mkdir creates only the last directory level, so a missing parent makes createNewFile fail.
     * That failure is printed, and the File object is still returned; writeFileToRandom then calls
     * mkdirs itself.
     */
    private static File makeFilePath(String path, String filename) {
        makeRootDirectory(path);
        File file = null;
        try {
            file = new File(path + filename);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 文件路径
     *
     * @param filePath
     */
    private static void makeRootDirectory(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

    // 修改图片大小
    public static Bitmap getBitmap(String imgePath) {
        // Splitting "/UploadFile/a.png" gives ["", "UploadFile", "a.png"], so index 1 is the first
        // path segment. A path with no "/" throws ArrayIndexOutOfBoundsException.
        String imgeArray[] = imgePath.split("\\/");
        if (imgeArray[1].equals("UploadFile")) {
            return null;
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the width and height, without decoding pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgePath, opts);
            // A failed bounds decode leaves 0, which becomes 1 so the divisions below are not by
            // zero.
            int srcHeight = opts.outHeight == 0 ? 1 : opts.outHeight;
            int srcWidth = opts.outWidth == 0 ? 1 : opts.outWidth;
            int desWidth = 320;
            opts.inSampleSize = 1;
            // 按320宽等比计算目标高度
            int desHeight = srcHeight * desWidth / srcWidth;
            // For a 1280x960 image, desHeight is 960*320/1280 = 240, and the sample size is
            // max(1280/320, 960/240) = 4, which decodes about 320x240. A result of 0 acts as 1 in
            // BitmapFactory.
            int caclSampleSize = Math.max(opts.outWidth / desWidth,
                    opts.outHeight / desHeight);
            opts.inSampleSize = caclSampleSize;
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(imgePath, opts);
        }

    }

    /**
     * bitmap转String
     *
     * @param bitmap
     * @return
     */
    public static String bitmaptoString(Bitmap bitmap) {

        // 将Bitmap转换成字符串
        String string = null;

        StringBuffer sb = new StringBuffer();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 has no effect. NO_WRAP gives Base64 text on a
        // single line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

        byte[] bytes = bos.toByteArray();
        try {
            bos.flush();
            bos.close();
            string = Base64.encodeToString(bytes, Base64.NO_WRAP);
            sb.append(string);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }


}
