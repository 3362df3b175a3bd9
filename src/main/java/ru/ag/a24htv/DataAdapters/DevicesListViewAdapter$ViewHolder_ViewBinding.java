/*
 * Finds the device name, the device image and the last-launch text of a device row, stores them on
 * the holder, and clears all three in unbind(). Each lookup throws if its id is missing from the
 * layout or the found view is of another type.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class DevicesListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DevicesListViewAdapter.ViewHolder target;

  @UiThread
  public DevicesListViewAdapter$ViewHolder_ViewBinding(DevicesListViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'image'", ImageView.class);
    target.last_launch = Utils.findRequiredViewAsType(source, R.id.lastLaunch, "field 'last_launch'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DevicesListViewAdapter.ViewHolder target = this.target;
    // A second unbind() throws, since the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.image = null;
    target.last_launch = null;
  }
}
