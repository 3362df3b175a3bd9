// Shell: filled by the issue on data layer
package ru.ag.a24htv;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public String url = "";

    public ImageLoadTask(String url, ImageView imageView, boolean flag) {
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return null;
    }
}
