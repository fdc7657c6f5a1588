package com.meltenex.base.manage.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * IO流和编码相关
 */
public class IOUtil {
    /**
     * Line breaks are dropped, so "a\nb" becomes "ab". It uses the platform default charset and
     * always closes the stream; a read error returns the text read so far.
     */
    public static String convertStreamToString(InputStream is) {
        // 用一次读一行的方式将文本里的所有数据读取出来
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Null is ignored and close errors are swallowed.
     */
    public static void closeStream(Closeable stream){
        if(stream!=null){
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 将InputStream输入流转化成byte数组
     * @param inputStream
     * @return
     * @throws IOException
     */
    public static byte[] InputStreamToByte(InputStream inputStream) throws IOException {
        // Reads one byte per call until end of stream; the caller still owns inputStream and must
        // close it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int ch;
        while ((ch = inputStream.read()) != -1) {
            bos.write(ch);
        }
        byte[] bytes = bos.toByteArray();
        bos.close();
        return bytes;
    }
    
        
    }
