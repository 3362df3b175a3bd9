/*
 * Finds the container, image and channelIcon views in the source view and assigns them to a
 * PacketChannelAdapter.ViewHolder, with both image views typed as SelectableRoundedImageView.
 * unbind nulls those three fields and the stored target, and throws IllegalStateException if
 * called again after that.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class PacketChannelAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PacketChannelAdapter.ViewHolder target;

  @UiThread
  public PacketChannelAdapter$ViewHolder_ViewBinding(PacketChannelAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw, naming the quoted field.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SelectableRoundedImageView.class);
    target.channelIcon = Utils.findRequiredViewAsType(source, R.id.channelIcon, "field 'channelIcon'", SelectableRoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PacketChannelAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.image = null;
    target.channelIcon = null;
  }
}
