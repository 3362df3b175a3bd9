package ru.ag.a24htv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll change to one listener (the player's archive
 * strip) and does not fling.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private MyScrollViewListener listener = null;

    public interface MyScrollViewListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyScrollViewListener(MyScrollViewListener listener) {
        this.listener = listener;
    }

    /**
     * No fling: the player seeks where the finger lifted, so the strip stops there too.
     */
    @Override
    public void fling(int velocityX) {
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) listener.onScrollChanged(x, y, oldx, oldy);
    }
}
