/*
 * Finds the container, the day text and the weekday text of a schedule-day item and stores them on
 * the holder's fields. unbind() nulls those fields and the target. Each lookup throws if its id is
 * missing from the layout or the found view is not of the stated type.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class DayOfScheduleAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private DayOfScheduleAdapter.CustomViewHolder target;

  @UiThread
  public DayOfScheduleAdapter$CustomViewHolder_ViewBinding(
      DayOfScheduleAdapter.CustomViewHolder target, View source) {
    this.target = target;

    target.day_container = Utils.findRequiredViewAsType(source, R.id.day_container, "field 'day_container'", LinearLayout.class);
    target.day_text = Utils.findRequiredViewAsType(source, R.id.day_text, "field 'day_text'", TextView.class);
    target.day_week = Utils.findRequiredViewAsType(source, R.id.day_week, "field 'day_week'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayOfScheduleAdapter.CustomViewHolder target = this.target;
    // A repeated unbind() throws, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.day_container = null;
    target.day_text = null;
    target.day_week = null;
  }
}
