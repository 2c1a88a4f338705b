/*
 * Decodes an image from a Uri at reduced scale in two passes. The first reads only the size, and
 * the second decodes the pixels with a power-of-two sample size.
 */
package com.ixdevo.mydocpro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    private static final int MAX_SIDE = 1024;

    /**
     * Decodes the image behind uri, halving its size until neither side exceeds 1024 pixels, so
     * large camera photos fit in memory before they are encoded for upload. Returns null when the
     * content is not an image.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills outWidth
        // and outHeight. That pass uses up its stream, so the second pass opens a new one.
        options.inJustDecodeBounds = true;
        try (InputStream bounds = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(bounds, null, options);
        }
        int sampleSize = 1;
        // Doubles until both sides fit. For 4000x3000 the sides go to 2000, then 1000, so the
        // sample size is 4. A 2048 side stops at 2, and content that is not an image leaves
        // outWidth at -1, so the size stays 1.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try (InputStream image = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(image, null, options);
        }
    }
}
