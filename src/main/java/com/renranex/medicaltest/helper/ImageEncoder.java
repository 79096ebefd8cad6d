/*
 * Encodes a bitmap to a Base64 PNG string on the AsyncTask background thread. Only the first
 * bitmap passed in is used, and the string becomes the task's result.
 */
package com.renranex.medicaltest.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageEncoder extends AsyncTask<Bitmap, Void, String> {
    private static final String TAG = ImageEncoder.class.getName();
    private static final long MAX_LENGTH = 120000;

    @Override
    protected String doInBackground(Bitmap... snap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap = snap[0];
        android.util.Log.d(TAG, "bitmap width is " + bitmap.getWidth() + " height:" + bitmap.getHeight());
        int compressby =80;
        // Bitmaps of 120000 pixels or more, such as 400 by 300, are passed quality 60 instead of
        // 80.
        if(bitmap.getHeight()*bitmap.getWidth()>=MAX_LENGTH) {
            android.util.Log.d(TAG, "encoding to small one ");
            compressby = 60;
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, compressby, stream);
        byte[] byte_arr = stream.toByteArray();

        String encoded = Base64.encodeToString(byte_arr, Base64.DEFAULT);
         android.util.Log.d("Image", "image length is " + encoded.length());
        return encoded;
    }

}
