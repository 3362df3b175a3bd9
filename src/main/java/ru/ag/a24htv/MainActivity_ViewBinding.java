/*
 * Connects MainActivity to its layout by assigning each view field from the given root. It
 * attaches click listeners that call the activity's methods, and unbind undoes all of this. The
 * constructor must run after the layout is set, and unbind at most once.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Binder for MainActivity. It assigns each bound field from the view tree and routes the clicks
 * of closeSpinner, parentHide, toProfileImg and modal_close to their methods.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees this and throws.
   */
  private MainActivity target;

  /**
   * The clicked views are kept only so unbind can remove their listeners.
   */
  private View closeSpinnerView;

  private View parentHideView;

  private View toProfileImgView;

  private View modalCloseView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // With no root given, lookups start from the window's decor view, which holds the whole
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing or the view has another type. The quoted text
    // names the field in that error.
    target.mDrawerList = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'mDrawerList'", StickyListHeadersListView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerPane = Utils.findRequiredViewAsType(source, R.id.drawer_pane, "field 'mDrawerPane'", RelativeLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.profileBlur = Utils.findRequiredViewAsType(source, R.id.profileBlur, "field 'profileBlur'", BlurringView.class);
    target.profileBackground = Utils.findRequiredViewAsType(source, R.id.profileBackground, "field 'profileBackground'", ImageView.class);
    target.current_profile_name = Utils.findRequiredViewAsType(source, R.id.current_profile_name, "field 'current_profile_name'", TextView.class);
    target.current_profile_img = Utils.findRequiredViewAsType(source, R.id.current_profile, "field 'current_profile_img'", SelectableRoundedImageView.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.modalBlur = Utils.findRequiredViewAsType(source, R.id.modalBlur, "field 'modalBlur'", BlurringView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar3, "field 'progress'", ProgressBar.class);
    // toProfileImg is both a bound field and a click source.
    view = Utils.findRequiredView(source, R.id.toProfileImg, "field 'toProfileImg' and method 'toProfileImg'");
    target.toProfileImg = Utils.castView(view, R.id.toProfileImg, "field 'toProfileImg'", ImageView.class);
    toProfileImgView = view;
    // The debouncing listener ignores a repeated click until the main thread's next post runs, so
    // a double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toProfileImg();
      }
    });
    target.user_phone_container = Utils.findRequiredViewAsType(source, R.id.user_phone_container, "field 'user_phone_container'", RelativeLayout.class);
    // This view is clickable only; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.closeSpinner, "method 'closeSpinner'");
    closeSpinnerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSpinner();
      }
    });
    view = Utils.findRequiredView(source, R.id.parentHide, "method 'hideParental'");
    parentHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
    view = Utils.findRequiredView(source, R.id.modal_close, "method 'modalClose'");
    modalCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modalClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any failure afterwards cannot leave a binder
    // that seems still bound.
    this.target = null;

    target.mDrawerList = null;
    target.mDrawerLayout = null;
    target.mDrawerPane = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.profileBlur = null;
    target.profileBackground = null;
    target.current_profile_name = null;
    target.current_profile_img = null;
    target.code = null;
    target.parentPinLayout = null;
    target.modalBlur = null;
    target.progress = null;
    target.toProfileImg = null;
    target.user_phone_container = null;

    // Removing the listeners stops the views, which may outlive this binder, from holding the
    // activity.
    toProfileImgView.setOnClickListener(null);
    toProfileImgView = null;
    closeSpinnerView.setOnClickListener(null);
    closeSpinnerView = null;
    parentHideView.setOnClickListener(null);
    parentHideView = null;
    modalCloseView.setOnClickListener(null);
    modalCloseView = null;
  }
}
