/*
 * Draws a frosted background. onDraw renders the view given to setBlurredView into a small bitmap,
 * blurs it with two one-direction box passes, stretches it over this view and paints the overlay
 * colour on top. Nothing is cached, so every redraw repeats the whole work, and both setters
 * invalidate to trigger it.
 */
package ru.ag.a24htv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of another view under an overlay colour. The copy is taken at 1/8 size,
 * box-blurred and drawn back scaled up, so it is redrawn on every invalidate.
 */
public class BlurringView extends View {

    private static final int DOWNSAMPLE = 8;
    private static final int RADIUS = 2;

    private View mBlurredView;
    /**
     * Default overlay is black at alpha 0x66, about 40%.
     */
    private int mOverlayColor = 0x66000000;
    /**
     * Bitmap filtering smooths the eightfold upscaling.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        mBlurredView = blurredView;
        invalidate();
    }

    public void setOverlayColor(int color) {
        mOverlayColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout the source has zero size, and then only the overlay is drawn.
        if (mBlurredView != null && mBlurredView.getWidth() > 0 && mBlurredView.getHeight() > 0) {
            // An 800x400 view gives a 100x50 bitmap; max(1, …) stops a view under 8 px wide or
            // high from giving a zero size, which createBitmap rejects.
            int w = Math.max(1, mBlurredView.getWidth() / DOWNSAMPLE);
            int h = Math.max(1, mBlurredView.getHeight() / DOWNSAMPLE);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas small = new Canvas(bitmap);
            small.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
            mBlurredView.draw(small);

            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // The first pass runs along rows (step 1, rows w apart), the second along columns
            // (step w, columns 1 apart).
            boxBlur(pixels, w, h, 1, w);
            boxBlur(pixels, h, w, w, 1);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
            // Freed at once, since the next draw creates a new bitmap.
            bitmap.recycle();
        }
        canvas.drawColor(mOverlayColor);
    }

    /**
     * Averages each pixel with its RADIUS neighbours along one direction: step moves along a line,
     * lineStep from one line to the next.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int step, int lineStep) {
        // Each line is copied first, so every average uses that line's values from before this
        // pass.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) line[i] = pixels[l * lineStep + i * step];
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends: at i = 0 with RADIUS 2 it covers k = 0..2, so
                // n = 3, while in the middle n = 5.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = line[k];
                    // Alpha is taken with >>> so that an opaque pixel gives 255 and not a negative
                    // value.
                    a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
                    n++;
                }
                pixels[l * lineStep + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
