/*
 * Binds the four view fields of a MainFilterAdapter.ViewHolder by looking up views in the row's
 * root by id. Each lookup is required, so a missing view or one of the wrong type throws during
 * construction. unbind nulls those fields and forgets the holder, so a second unbind throws.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class MainFilterAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MainFilterAdapter.ViewHolder target;

    @UiThread
    public MainFilterAdapter$ViewHolder_ViewBinding(MainFilterAdapter.ViewHolder target, View source) {
        this.target = target;

        // The quoted text names the field and is used only in the error message when the lookup
        // fails.
        target.name = Utils.findRequiredViewAsType(source, R.id.title, "field 'name'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.sliderPromo = Utils.findRequiredViewAsType(source, R.id.slideshowPromo, "field 'sliderPromo'", FrameLayout.class);
        target.loopingViewPager = Utils.findRequiredViewAsType(source, R.id.viewpagerTop, "field 'loopingViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainFilterAdapter.ViewHolder target = this.target;
        // The holder is taken and cleared before its fields are nulled, so unbind works once per
        // binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.container = null;
        target.sliderPromo = null;
        target.loopingViewPager = null;
    }
}
