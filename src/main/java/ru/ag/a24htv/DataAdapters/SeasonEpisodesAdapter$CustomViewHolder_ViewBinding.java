/*
 * Connects an episode row's holder to its views: the constructor finds five views by id inside the
 * row and stores them in the holder's fields, and unbind clears those fields again.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class SeasonEpisodesAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private SeasonEpisodesAdapter.CustomViewHolder target;

  @UiThread
  public SeasonEpisodesAdapter$CustomViewHolder_ViewBinding(SeasonEpisodesAdapter.CustomViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the row or the
    // view is of another type, so the layout must contain all five ids.
    target.cover = Utils.findRequiredViewAsType(source, R.id.image, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
    // progress is kept as a plain View because only its layout width is ever changed.
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    target.viewed = Utils.findRequiredViewAsType(source, R.id.viewed, "field 'viewed'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.channelContainer, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SeasonEpisodesAdapter.CustomViewHolder target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
    target.progress = null;
    target.viewed = null;
    target.container = null;
  }
}
