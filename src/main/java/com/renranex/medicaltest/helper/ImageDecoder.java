package com.renranex.medicaltest.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

/**
 * Decodes a Base64 image string (a test's maskImage) to a bitmap, off the main thread; the twin
 * of ImageEncoder. The result is null when the string is not a decodable image.
 */
public class ImageDecoder extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = ImageDecoder.class.getName();

    @Override
    protected Bitmap doInBackground(String... images) {
        // Only the first string passed to execute is used.
        String image = images[0];
        // A null string gives a null bitmap and nothing is logged.
        if (image == null) {
            return null;
        }
        // a data URI ("data:image/png;base64,....") carries the Base64 text after the comma
        if (image.startsWith("data:") && image.indexOf(',') >= 0) {
            // Only the text after the first comma is decoded, e.g. "data:image/png;base64,AAAA"
            // leaves "AAAA".
            image = image.substring(image.indexOf(',') + 1);
        }
        try {
            // Malformed Base64 makes decode throw an IllegalArgumentException, caught below.
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            // decodeByteArray answers null, not an exception, when the bytes are no image format
            // it knows.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                android.util.Log.e(TAG, "image data is not a bitmap");
            }
            return bitmap;
        } catch (IllegalArgumentException e) {
            android.util.Log.e(TAG, "image string is not Base64", e);
            return null;
        }
    }

}
