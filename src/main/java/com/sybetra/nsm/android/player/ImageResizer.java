/*
 * Decodes in two passes so large artwork is never decoded at full size. The first pass only fills
 * outWidth and outHeight. calculateInSampleSize picks a divisor from those, and the second pass
 * decodes at that divisor.
 */
package com.sybetra.nsm.android.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image bytes sampled down to about the asked size.
 */
public class ImageResizer {

    /**
     * Reads the image's bounds first, then decodes it with the largest power-of-two sample size
     * that keeps both sides at least the asked size. Returns null when the bytes are no image.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] data, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        final int halfHeight = options.outHeight / 2;
        final int halfWidth = options.outWidth / 2;
        int inSampleSize = 1;
        // Example: a 1000x1000 image asked at 200x200 has halves of 500. 500/1 and 500/2 are at
        // least 200 but 500/4 is not, so the size is 4 and the bitmap comes out 250x250.
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
