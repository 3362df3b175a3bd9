/*
 * Finds the container, name and price views in a packet list row and assigns them to a
 * PacketListAdapter.ViewHolder. unbind must follow construction and runs once: it clears the three
 * fields and the target, and a repeat call throws IllegalStateException because the target is
 * already null.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class PacketListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PacketListAdapter.ViewHolder target;

  @UiThread
  public PacketListAdapter$ViewHolder_ViewBinding(PacketListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PacketListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.name = null;
    target.price = null;
  }
}
