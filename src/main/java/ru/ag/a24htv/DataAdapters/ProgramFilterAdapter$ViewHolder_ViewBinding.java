/*
 * Binds four views of a filter row holder (container, filter name, label strip and inner program
 * list) through required lookups in the row's root view, and nulls them on unbind. A lookup throws
 * if an id is missing or of the wrong type. A second unbind throws because the target is already
 * null.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ag.a24htv.R;

public class ProgramFilterAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProgramFilterAdapter.ViewHolder target;

  @UiThread
  public ProgramFilterAdapter$ViewHolder_ViewBinding(ProgramFilterAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.filterName, "field 'name'", TextView.class);
    target.filterLabel = Utils.findRequiredViewAsType(source, R.id.filterLabel, "field 'filterLabel'", LinearLayout.class);
    // programsList is the nested horizontal list that ProgramFilterAdapter fills with a
    // ProgramAdapter.
    target.programsList = Utils.findRequiredViewAsType(source, R.id.programsList, "field 'programsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramFilterAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.name = null;
    target.filterLabel = null;
    target.programsList = null;
  }
}
