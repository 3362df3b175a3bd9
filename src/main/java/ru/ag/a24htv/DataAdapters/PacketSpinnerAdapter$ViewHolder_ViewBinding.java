/*
 * Finds the name, description, price, period and packetContainer views in a packet spinner row and
 * assigns them to a PacketSpinnerAdapter.ViewHolder. The four text fields are TextViews and the
 * container a RelativeLayout; the lookups throw on a missing id or wrong type. unbind clears all
 * five fields and the target and throws IllegalStateException if called twice.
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

public class PacketSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PacketSpinnerAdapter.ViewHolder target;

  @UiThread
  public PacketSpinnerAdapter$ViewHolder_ViewBinding(PacketSpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.period = Utils.findRequiredViewAsType(source, R.id.period, "field 'period'", TextView.class);
    target.packetContainer = Utils.findRequiredViewAsType(source, R.id.packetContainer, "field 'packetContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PacketSpinnerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.description = null;
    target.price = null;
    target.period = null;
    target.packetContainer = null;
  }
}
