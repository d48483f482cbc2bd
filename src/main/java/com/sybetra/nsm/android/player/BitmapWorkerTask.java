/*
 * Runs one image load per ImageView on AsyncTask's background thread, and posts the result back
 * only if that view still wants it. doInBackground fetches bytes over HTTP or from the audio
 * file's embedded metadata. It hands them to ImageResizer at the size given to execute, and falls
 * back to decoding the default resource. onPostExecute then checks the view's AsyncDrawable, so a
 * recycled view that has since started a newer load keeps that load's image.
 */
package com.sybetra.nsm.android.player;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a track's image off the main thread, run with (width, height): the image at data when it
 * is an http(s) URL, else the embedded art of the audio file at data, and the default image when
 * there is none. The result is set only while the view's AsyncDrawable still points at this task.
 */
public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    /**
     * The reference is weak so a pending load does not keep a destroyed view alive; onPostExecute
     * skips a view that has been collected.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final Resources resources;
    private final int defaultImage;
    /**
     * Read on the background thread once the task runs.
     */
    public String data;

    public BitmapWorkerTask(Resources resources, ImageView imageView, String data, int defaultImage) {
        this.resources = resources;
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.data = data;
        this.defaultImage = defaultImage;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        Bitmap bitmap = null;
        try {
            byte[] image;
            // Only these two prefixes count as remote; any other text, such as a file path, goes
            // to MediaMetadataRetriever.
            if (data.startsWith("http://") || data.startsWith("https://")) {
                image = download(data);
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(data);
                    image = retriever.getEmbeddedPicture();
                } finally {
                    // Runs even when setDataSource throws, so the retriever's native resources are
                    // always released.
                    retriever.release();
                }
            }
            if (image != null) {
                // params[0] and params[1] are the width and height passed to execute; with fewer
                // than two params this throws and ends in the default image.
                bitmap = ImageResizer.decodeSampledBitmapFromResource(image, params[0], params[1]);
            }
        } catch (Exception e) {
            // Falls back to the default image below.
        }
        // Covers missing art, bytes that do not decode and any caught exception alike.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, defaultImage);
        }
        return bitmap;
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks until end of stream, so the whole response is held in memory
            // before decoding starts.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task or a null result leaves the view showing whatever it shows now.
        if (isCancelled() || bitmap == null) {
            return;
        }
        final ImageView imageView = imageViewReference.get();
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Identity check: a view reused for another item holds a newer AsyncDrawable, so this
            // stale result is dropped.
            if (drawable instanceof AsyncDrawable
                    && ((AsyncDrawable) drawable).getBitmapWorkerTask() == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
