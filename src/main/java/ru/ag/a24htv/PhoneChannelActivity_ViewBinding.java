/*
 * ButterKnife view binding for PhoneChannelActivity: it looks up the activity's five extra views,
 * while the superclass binding handles the inherited ones. unbind nulls the views again, and a
 * second call throws.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

public class PhoneChannelActivity_ViewBinding extends LivePlayer24htvActivity_ViewBinding {
  private PhoneChannelActivity target;

  @UiThread
  public PhoneChannelActivity_ViewBinding(PhoneChannelActivity target) {
    // With no explicit root, the views are searched for in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneChannelActivity_ViewBinding(PhoneChannelActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when a view is missing or has the wrong type, so the layout
    // must contain all five ids.
    target.epgContainer = Utils.findRequiredViewAsType(source, R.id.epgContainer, "field 'epgContainer'", LinearLayout.class);
    target.scheduleDays = Utils.findRequiredViewAsType(source, R.id.scheduleDays, "field 'scheduleDays'", RecyclerView.class);
    target.fragment_container = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragment_container'", RelativeLayout.class);
    target.osd = Utils.findRequiredViewAsType(source, R.id.osd, "field 'osd'", RelativeLayout.class);
    target.ageRating = Utils.findRequiredViewAsType(source, R.id.age_rating, "field 'ageRating'", TextView.class);
  }

  @Override
  public void unbind() {
    PhoneChannelActivity target = this.target;
    // target is cleared first, so a repeated unbind throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.epgContainer = null;
    target.scheduleDays = null;
    target.fragment_container = null;
    target.osd = null;
    target.ageRating = null;

    super.unbind();
  }
}
