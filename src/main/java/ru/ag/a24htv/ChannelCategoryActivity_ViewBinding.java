/*
 * Copies the views of a ChannelCategoryActivity layout into the activity's fields, wires one
 * view's click to the activity's hideParental, and undoes both on unbind. The constructor looks
 * each id up under a source view, and ButterKnife's Utils fails if a view is missing or has the
 * wrong type, so the layout must hold all nine ids. The binding keeps the target and the click
 * view until unbind, which must run only once.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChannelCategoryActivity_ViewBinding implements Unbinder {
  private ChannelCategoryActivity target;

  private View cancelDialogView;

  @UiThread
  public ChannelCategoryActivity_ViewBinding(ChannelCategoryActivity target) {
    // Uses the window's decor view as the lookup root, so the activity must have set its content
    // view before this binding is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChannelCategoryActivity_ViewBinding(final ChannelCategoryActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    // The cast target is the project's own grid view type, so the layout must declare channelsList
    // with that class.
    target.channelsList = Utils.findRequiredViewAsType(source, R.id.channelsList, "field 'channelsList'", ExpandableHeightGridView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", SwipeRefreshLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.parentPinLayout = Utils.findRequiredViewAsType(source, R.id.parentPinLayout, "field 'parentPinLayout'", LinearLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    // Kept in a field, unlike the others, because unbind has to reach this view again to remove
    // its listener.
    cancelDialogView = Utils.findRequiredView(source, R.id.cancelDialog, "method 'hideParental'");
    // ButterKnife's debouncing listener drops clicks that arrive while an earlier click is still
    // pending, so a quick double tap calls hideParental once.
    cancelDialogView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideParental();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChannelCategoryActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the binding is marked unbound even if a later step throws.
    this.target = null;

    target.toolbar = null;
    target.customToolbar = null;
    target.channelsList = null;
    target.pullToRefresh = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
    target.parentPinLayout = null;
    target.code = null;

    // Removing the listener drops the anonymous class's reference to the activity, which the view
    // would otherwise hold.
    cancelDialogView.setOnClickListener(null);
    cancelDialogView = null;
  }
}
