/*
 * Looks up six views in the given source, casts each to its expected type and stores it on a
 * GenreActivity field; the one-argument constructor uses the activity window's decor view as the
 * source. A view that is missing or of another type makes findRequiredViewAsType throw, naming the
 * field in the message. unbind nulls those same fields once, and after that the binding cannot be
 * used again.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds GenreActivity's views to its fields. No listeners are attached here, so unbind() only
 * clears fields.
 */
public class GenreActivity_ViewBinding implements Unbinder {
  private GenreActivity target;

  @UiThread
  public GenreActivity_ViewBinding(GenreActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GenreActivity_ViewBinding(GenreActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    // videosList has to be an ExpandableHeightGridView in the layout, not just any GridView.
    target.videosList = Utils.findRequiredViewAsType(source, R.id.videosList, "field 'videosList'", ExpandableHeightGridView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pullToRefresh, "field 'pullToRefresh'", SwipeRefreshLayout.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GenreActivity target = this.target;
    // A second unbind throws instead of doing nothing; target is cleared before the fields, so
    // that state is recorded first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.customToolbar = null;
    target.videosList = null;
    target.pullToRefresh = null;
    target.mTitleTextView = null;
    target.mSearchWidget = null;
  }
}
