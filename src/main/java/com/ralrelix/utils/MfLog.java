/*
 * writeTxt prints a message to standard output and then writes it, followed by a newline, to the
 * file FileCache maps to "test.log". Errors are only printed.
 */
package com.ralrelix.utils;

import android.content.Context;

import com.ralrelix.cache.FileCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class MfLog {


    public static void main(String[] args) {

    }

    /**
     * 覆盖写文件
     */
    public static void writeTxt(Context context, String info) {


        try {
            System.out.println(info);
            File f = new File(FileCache.getInstance().getFileAllPathByUrlstr(context, "test.log", ""));

            if (!f.exists()) {
                f.createNewFile();
            }
            // FileWriter without the append flag truncates the file, so only the latest message
            // remains.
            BufferedWriter output = new BufferedWriter(new FileWriter(f));
            output.write(info + "\n");
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
