/*
 * Describes one image by type and source URL and loads it into the attached ImageView through
 * ImageLoadTask. Each load puts an AsyncDrawable in the view that weakly references its task, so a
 * later load on the same view can find the running task. If that task has the same URL it keeps
 * running, and a different URL cancels and replaces it. The result is kept in bitmap, and
 * isLoading marks a started task that has not yet finished.
 */
package ru.ag.a24htv.Data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.ImageLoadCallback;
import ru.ag.a24htv.ImageLoadTask;

public class Image {
    public String type = "", src = "";
    public ImageView imageView = null;
    public boolean isLoading = false;
    public Bitmap bitmap = null;

    public Image() {}

    public Image(JSONObject json) throws JSONException {
        if (json.has("type") && !json.isNull("type")) {
            type = json.getString("type");
        }
        if (json.has("src") && !json.isNull("src")) {
            src = json.getString("src");
        }
    }

    public void loadImage() {
        Log.e("CHANNEL", "LOAD IMAGE");
        if (cancelPotentialWork(src, imageView)) {
            ImageLoadTask task = new ImageLoadTask(src, imageView, false) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    if (bitmap != null) Image.this.bitmap = bitmap;
                    Log.e("ASYNC TASK", "IMAGE LOADED");
                    isLoading = false;
                }
            };
            Image.AsyncDrawable asyncDrawable = new Image.AsyncDrawable(null, null, task);
            if (imageView != null) imageView.setImageDrawable(asyncDrawable);
            task.execute();
            isLoading = true;
        }
        // Also reached after starting a task, but isLoading is then true, so the gray placeholder
        // only shows when no task was started and none is marked running.
        if (!isLoading && imageView != null) imageView.setImageDrawable(new DownloadedDrawable());
    }

    public void loadImage(final ImageLoadCallback callback) {
        if (cancelPotentialWork(src, imageView)) {
            ImageLoadTask task = new ImageLoadTask(src, imageView, false) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    if (bitmap != null) Image.this.bitmap = bitmap;
                    Log.e("ASYNC TASK", "IMAGE LOADED");
                    // The caller's callback runs before isLoading is cleared, so during the
                    // callback the image still counts as loading.
                    if (callback != null) callback.callback();
                    isLoading = false;
                }
            };
            Image.AsyncDrawable asyncDrawable = new AsyncDrawable(null, null, task);
            if (imageView != null) imageView.setImageDrawable(asyncDrawable);
            task.execute();
            isLoading = true;
        }
    }

    /**
     * Runs a task without placing an AsyncDrawable, so cancelPotentialWork cannot see or cancel
     * it; skipped while a load is marked running.
     */
    public void loadImageToCache() {
        if (!isLoading) {
            new ImageLoadTask(src, imageView, false).execute();
        }
    }

    /**
     * Returns false only when the view already runs a task for the same non-empty URL. Any other
     * task is cancelled, and true is returned, also for a null view or a view with no task.
     */
    public static boolean cancelPotentialWork(String url, ImageView imageView) {
        final ImageLoadTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.url;
            if (bitmapData != null && !bitmapData.equals("") && bitmapData.equals(url)) {
                return false;
            } else {
                bitmapWorkerTask.cancel(true);
            }
        }
        return true;
    }

    private static ImageLoadTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Light-gray fill shown when no load is running.
     */
    static class DownloadedDrawable extends ColorDrawable {
        public DownloadedDrawable() {
            super(Color.LTGRAY);
        }
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * The reference is weak so the drawable does not keep its task alive; once the task is
         * collected, getBitmapWorkerTask returns null and the view counts as idle.
         */
        private final WeakReference<ImageLoadTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, ImageLoadTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<>(bitmapWorkerTask);
        }

        public ImageLoadTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
