/*
 * Connects a user-profile row's holder to its name text and rounded image: the constructor finds
 * both by id in the row and stores them, throwing with the field name if either is missing or of
 * another type, and unbind nulls them.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class UserProfileAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UserProfileAdapter.ViewHolder target;

  @UiThread
  public UserProfileAdapter$ViewHolder_ViewBinding(UserProfileAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SelectableRoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the target is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.image = null;
  }
}
