/*
 * Debug logging helpers gated by the shared saveLog flag. d sends a message to the Android log
 * under a fixed tag. print echoes the message to standard output and appends it as one line to a
 * text file under dirPath. The file name comes from getNowDate, so log files are split by the
 * second of wall-clock time.
 */
package com.zalletia.electronicTicket.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLog {
    static String dirPath = "/mnt/sdcard/Mylog/eticket";
    private static String tag = "com.eticket.log";
    /**
     * When false, both d and print return without writing anywhere.
     */
    public static boolean saveLog = true;
    /**
     * Each file entry ends with a CRLF pair, so one message occupies one line.
     */
    static final String END = "\r\n";

    public static void d(String s) {
        if (MyLog.saveLog) {
            Log.d(tag, s);
        }
    }

    public static void print(String msg) {
        if (MyLog.saveLog) {
            System.out.println("--msg---->" + msg);
            saveIntoFile(msg);
        }
    }

    public static String getNowDate() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(dt);
    }

    static void saveIntoFile(String msg) {
        File dir = new File(MyLog.dirPath);
        if ((dir != null) && (!dir.exists())) {
            dir.mkdirs();
        }
        // The yyyyMMddHHmmss stamp has one-second resolution, so messages printed within the same
        // second share a file and the next second starts a new one.
        String filePath = MyLog.dirPath + "/" + getNowDate() + ".txt";
        File file = new File(filePath);
        FileOutputStream outStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // The true flag opens the file in append mode, keeping lines already written in that
            // second.
            outStream = new FileOutputStream(file, true);
            outStream.write((msg + END).getBytes());
            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            // Written to the console only, so a failing file write cannot recurse back into here
            System.out.println("--msg---->" + e.getMessage());
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    System.out.println("--msg---->" + e.getMessage());
                }
            }
        }
    }
}
