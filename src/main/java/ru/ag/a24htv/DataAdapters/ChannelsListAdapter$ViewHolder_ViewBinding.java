/*
 * Looks up the name label, the category label and the channel list of a category row in the row's
 * view and stores them on the holder's fields. unbind() then drops the holder reference and nulls
 * those fields. Each lookup throws if its id is missing from the layout or the found view is not
 * of the stated type, so the layout and the field types must agree.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class ChannelsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChannelsListAdapter.ViewHolder target;

  @UiThread
  public ChannelsListAdapter$ViewHolder_ViewBinding(ChannelsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.label, "field 'name'", TextView.class);
    target.categoryLabel = Utils.findRequiredViewAsType(source, R.id.categoryLabel, "field 'categoryLabel'", LinearLayout.class);
    target.channelsList = Utils.findRequiredViewAsType(source, R.id.liveList, "field 'channelsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelsListAdapter.ViewHolder target = this.target;
    // A second unbind() throws, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.categoryLabel = null;
    target.channelsList = null;
  }
}
