/*
 * Gives each new capture a unique JPEG path and writes picture bytes to a file. getOutputMediaFile
 * only names the file and makes its folder. saveToFile writes to whatever File it is given.
 */
package com.renranex.medicaltest.helper;

import android.content.Context;
import android.os.Environment;

import com.renranex.medicaltest.app.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for the captured photos, in the app's own pictures folder.
 */
public class MediaHelper {

    private static final String TAG = MediaHelper.class.getName();

    /**
     * A new, time-stamped JPEG file name in the app's pictures folder (external when mounted,
     * else internal).
     */
    public static File getOutputMediaFile() {
        Context context = AppController.getInstance();
        // getExternalFilesDir returns null when external storage is unavailable, so a Pictures
        // folder under internal storage is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The time is stamped to the millisecond with Locale.US digits, so a capture at
        // 14:03:07.250 ends in _140307_250.jpg. Two calls in the same millisecond get the same
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    public static void saveToFile(byte[] data, File file) {
        FileOutputStream out = null;
        try {
            // Opening creates the file or truncates an existing one. An IOException is logged and
            // not rethrown, so the method returns normally either way.
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            android.util.Log.e(TAG, "unable to save picture " + file, e);
        } finally {
            // out is still null when opening failed, so there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    android.util.Log.e(TAG, "unable to close " + file, e);
                }
            }
        }
    }
}
