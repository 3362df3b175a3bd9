/*
 * Links AuthorizationActivity's annotated fields and its click handler to views under a root view,
 * and later removes that link. The one-argument constructor uses the window's decor view as the
 * root; the two-argument one looks up each id, and the lookup throws when a view is missing or has
 * the wrong type. unbind clears every field and the click listener and may be called only once per
 * binding.
 */
package ru.ag.a24htv.AuthorizationActivities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import ru.ag.a24htv.R;

public class AuthorizationActivity_ViewBinding implements Unbinder {
  private AuthorizationActivity target;

  /**
   * Kept apart from target.action_button so unbind can detach the listener from the same view.
   */
  private View actionButtonView;

  @UiThread
  public AuthorizationActivity_ViewBinding(AuthorizationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthorizationActivity_ViewBinding(final AuthorizationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.action_button, "field 'action_button' and method 'clickButton'");
    target.action_button = Utils.castView(view, R.id.action_button, "field 'action_button'", Button.class);
    actionButtonView = view;
    // The debouncing listener passes clicks to clickButton while dropping rapid repeats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.user_login = Utils.findRequiredViewAsType(source, R.id.user_login, "field 'user_login'", EditText.class);
    target.user_password = Utils.findRequiredViewAsType(source, R.id.user_password, "field 'user_password'", EditText.class);
    target.user_password_layout = Utils.findRequiredViewAsType(source, R.id.user_password_layout, "field 'user_password_layout'", TextInputLayout.class);
    target.ip = Utils.findRequiredViewAsType(source, R.id.ip, "field 'ip'", TextView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar'", ProgressBar.class);
    target.devicesList = Utils.findRequiredViewAsType(source, R.id.devicesList, "field 'devicesList'", ListView.class);
    target.devicesPopup = Utils.findRequiredViewAsType(source, R.id.devicesPopup, "field 'devicesPopup'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthorizationActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.action_button = null;
    target.user_login = null;
    target.user_password = null;
    target.user_password_layout = null;
    target.ip = null;
    target.version = null;
    target.progressBar = null;
    target.devicesList = null;
    target.devicesPopup = null;

    // Removes the listener so the view no longer refers back to the activity.
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}
