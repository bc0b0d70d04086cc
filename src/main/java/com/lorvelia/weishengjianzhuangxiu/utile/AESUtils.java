/*
 * Inverts every bit of the first LENGTH bytes of a file in place through a read-write memory map,
 * then forces the change to storage and closes the channel and file. Inverting twice restores each
 * byte, so the same call both scrambles and restores a file. Failures to open, read the length,
 * map or force are logged and return false.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class AESUtils {


    /**
     * Number of leading bytes inverted; a second call only restores a file if it uses the same
     * value as the first.
     */
    public static final int LENGTH = 206;

    /**
     * 文件加解密：将文件前 LENGTH 个字节按位取反，再调用一次即可还原
     * @param file 文件
     */
    public static boolean FastEncrypt(File file) {
        RandomAccessFile randomAccessFile;
        Log.i("dfde", "进来的：  " + file.getPath());
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            try {
                randomAccessFile.length();
            } catch (IOException e1) {
                Log.i("dfde", "e1失败：" + e1.getMessage());
                return false;
            }
            FileChannel channel = randomAccessFile.getChannel();
            MappedByteBuffer buff;

            try {
                // If the file is shorter than LENGTH bytes, a read-write map grows it to LENGTH
                // bytes before the loop runs.
                buff = channel.map(FileChannel.MapMode.READ_WRITE, 0, LENGTH);

                if (channel == null) {
                    return false;
                }
                for (int i = 0; i < LENGTH; i++) {
                    byte aByte = buff.get(i);
                    // Bitwise NOT, e.g. 0x0F becomes 0xF0, and a second pass turns it back into
                    // 0x0F.
                    byte a = (byte) ~aByte;
                    buff.put(i, a);
                }
                try {
                    buff.force();
                } catch (Exception e) {
                    Log.i("dfde", "e失败：" + e.getMessage());
                    randomAccessFile.close();
                    return false;
                }
                ((Buffer) buff).clear();
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("dfde", "e3失败：" + e.getMessage());
                }
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("dfde", "e4失败：" + e.getMessage());
                }
                // Failures to close the channel or file are only logged, so the call still reports
                // success once force has worked.
                return true;
            } catch (IOException e2) {
                Log.i("dfde", "e1失败：" + e2.getMessage());
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }

        } catch (FileNotFoundException e) {
            Log.i("dfde", "e5失败：" + e.getMessage() + "  " + file.getPath());
            return false;
        }

    }
}
