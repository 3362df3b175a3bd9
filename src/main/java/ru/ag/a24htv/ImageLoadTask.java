/*
 * Downloads a single image in the background and puts it on an image view, dropping the result if
 * the task was cancelled or the view is gone. doInBackground fetches and decodes; onPostExecute
 * then runs on the main thread.
 */
package ru.ag.a24htv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one bitmap and sets it on the view unless the task was cancelled. url stays readable
 * so Image.cancelPotentialWork can tell whether a running task already fetches the same address.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public String url = "";
    /**
     * Held weakly, so a slow download does not keep a closed screen's view in memory.
     */
    private final WeakReference<ImageView> imageViewReference;

    public ImageLoadTask(String url, ImageView imageView, boolean flag) {
        this.url = url;
        imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts of 15 s to connect and 30 s to read. Either one throws an IOException,
            // which the catch below turns into a null bitmap.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            // This is null when the bytes are not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            Log.e("IMAGE", url + " " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A task cancelled because its view was reused for another address must not overwrite that
        // view.
        if (isCancelled()) return;
        ImageView imageView = imageViewReference.get();
        // The view may have been collected, or the download may have failed. Either way nothing
        // changes.
        if (imageView != null && bitmap != null) imageView.setImageBitmap(bitmap);
    }
}
