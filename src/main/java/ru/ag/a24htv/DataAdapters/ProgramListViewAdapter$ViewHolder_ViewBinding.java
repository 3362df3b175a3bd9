/*
 * Binds the container, name and image views of a program list row holder by required, type-checked
 * lookups in the row's root view, and nulls those fields on unbind. The constructor throws if an
 * id is missing or has another type. unbind works only once.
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

public class ProgramListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProgramListViewAdapter.ViewHolder target;

  @UiThread
  public ProgramListViewAdapter$ViewHolder_ViewBinding(ProgramListViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SelectableRoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramListViewAdapter.ViewHolder target = this.target;
    // A cleared binding has a null target, so calling unbind again throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.name = null;
    target.image = null;
  }
}
