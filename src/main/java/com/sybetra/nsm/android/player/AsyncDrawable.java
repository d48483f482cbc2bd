/*
 * Lets an ImageView remember which load it is waiting for. The drawable shown during the load
 * holds its task weakly, and BitmapWorkerTask compares itself with getBitmapWorkerTask before
 * setting its result.
 */
package com.sybetra.nsm.android.player;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable that links an ImageView to the BitmapWorkerTask loading its image.
 */
public class AsyncDrawable extends BitmapDrawable {
    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        // The reference is weak so the drawable does not keep a finished or dropped task alive;
        // once the task is collected, getBitmapWorkerTask returns null.
        bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    public BitmapWorkerTask getBitmapWorkerTask() {
        return bitmapWorkerTaskReference.get();
    }
}
