/*
 * Finds the container and the cover image of a collection item, stores them on the holder, and
 * nulls both fields again in unbind(). Each lookup throws if its id is missing or the found view
 * has a different type.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class CollectionAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private CollectionAdapter.CustomViewHolder target;

  @UiThread
  public CollectionAdapter$CustomViewHolder_ViewBinding(CollectionAdapter.CustomViewHolder target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionAdapter.CustomViewHolder target = this.target;
    // Calling unbind() twice throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.cover = null;
  }
}
