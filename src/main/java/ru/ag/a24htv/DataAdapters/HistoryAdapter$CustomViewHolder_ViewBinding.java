/*
 * Looks up the container, cover and name views of a history row inside the source view and stores
 * them in the given holder; unbind later sets those fields and its own target to null. The
 * constructor must run before unbind, and unbind works only once, since a second call finds the
 * target null and throws IllegalStateException.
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

public class HistoryAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.CustomViewHolder target;

  @UiThread
  public HistoryAdapter$CustomViewHolder_ViewBinding(HistoryAdapter.CustomViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is missing from source or the view has another type, and the
    // quoted field name goes into the message, so a history_item layout lacking any of these ids
    // fails at bind time.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryAdapter.CustomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.cover = null;
    target.name = null;
  }
}
