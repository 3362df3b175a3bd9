/*
 * Binds the three views of a program card holder by looking up fixed ids in the card's root view,
 * and clears them again on unbind. The constructor fills the holder's container, cover and title
 * fields and fails if an id is missing or has another type. unbind nulls those fields and may be
 * called only once.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class ProgramAdapter$CustomViewHolder_ViewBinding implements Unbinder {
  private ProgramAdapter.CustomViewHolder target;

  @UiThread
  public ProgramAdapter$CustomViewHolder_ViewBinding(ProgramAdapter.CustomViewHolder target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.image, "field 'cover'", SelectableRoundedImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramAdapter.CustomViewHolder target = this.target;
    // After the first unbind the target is null, so a second call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.cover = null;
    target.title = null;
  }
}
