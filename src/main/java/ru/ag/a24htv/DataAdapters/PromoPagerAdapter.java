/*
 * Serves a fixed list of ready-made image views as pages of a ViewPager. instantiateItem adds the
 * stored view for a position to the container and returns it as the page key. destroyItem removes
 * it again, and isViewFromObject matches by identity, so each view can belong to only one pager at
 * a time.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public class PromoPagerAdapter extends PagerAdapter {
    private final ArrayList<SelectableRoundedImageView> pages;
    private final Context context;
    public int globalFilterPosition = -1;
    public PromoPagerAdapter(ArrayList<SelectableRoundedImageView> feedItemList, Context context) {
        this.pages = feedItemList;
        this.context = context;
    }
    public void setGlobalFilterPosition(int position) { this.globalFilterPosition = position; }
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View page = pages.get(position);
        // Adding a view that already has a parent throws, so destroyItem must have removed this
        // view before the page is instantiated again.
        collection.addView(page);
        return page;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
