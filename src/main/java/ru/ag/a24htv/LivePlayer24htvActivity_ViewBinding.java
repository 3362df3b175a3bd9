/*
 * Copies the views of a LivePlayer24htvActivity layout into its fields and sets those fields back
 * to null on unbind. The constructor looks up all nineteen ids under a source view, and
 * ButterKnife's Utils fails if any is missing or has the wrong type. Unlike a binding with click
 * handlers, it sets no listeners, so unbind only has to clear fields. The binding holds the
 * activity until unbind, which must run only once.
 */
package ru.ag.a24htv;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.app.MediaRouteButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;

public class LivePlayer24htvActivity_ViewBinding implements Unbinder {
  private LivePlayer24htvActivity target;

  @UiThread
  public LivePlayer24htvActivity_ViewBinding(LivePlayer24htvActivity target) {
    // Looks views up under the window's decor view, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LivePlayer24htvActivity_ViewBinding(LivePlayer24htvActivity target, View source) {
    // Kept so that unbind can reach the same activity's fields.
    this.target = target;

    target.current_time = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'current_time'", TextView.class);
    target.episode_title = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'episode_title'", TextView.class);
    target.episode_description = Utils.findRequiredViewAsType(source, R.id.episode_description, "field 'episode_description'", TextView.class);
    target.startTimeView = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTimeView'", TextView.class);
    target.endTimeView = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTimeView'", TextView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.current_frame = Utils.findRequiredViewAsType(source, R.id.current_frame, "field 'current_frame'", ImageView.class);
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearchWidget'", ImageView.class);
    target.playpause = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'playpause'", ImageView.class);
    // The cast is checked against the project's own scroll view class, so the layout must declare
    // progressContainer with it.
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", MyHorizontalScrollView.class);
    // The view type comes from ExoPlayer's UI library; the player itself is not bound here.
    target.livePlayerView = Utils.findRequiredViewAsType(source, R.id.livePlayer, "field 'livePlayerView'", PlayerView.class);
    // The field name and the layout id differ; the binding links progressBar to progressBar2.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar'", ProgressBar.class);
    target.epgLayout = Utils.findRequiredViewAsType(source, R.id.epgLayout, "field 'epgLayout'", ListView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.episodes_array = Utils.findRequiredViewAsType(source, R.id.episodes_array, "field 'episodes_array'", LinearLayout.class);
    target.customToolbar = Utils.findRequiredViewAsType(source, R.id.custom_toolbar, "field 'customToolbar'", RelativeLayout.class);
    target.surfaceContainer = Utils.findRequiredViewAsType(source, R.id.surfaceContainer, "field 'surfaceContainer'", FrameLayout.class);
    // Comes from the androidx media router library, so the layout must use that exact class.
    target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.media_route_button, "field 'mediaRouteButton'", MediaRouteButton.class);
    target.current_program_image = Utils.findRequiredViewAsType(source, R.id.current_program_image, "field 'current_program_image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LivePlayer24htvActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the binding is marked unbound even if a later step throws.
    this.target = null;

    // Nulling the fields lets the activity drop its references to views of a layout that is going
    // away.
    target.current_time = null;
    target.episode_title = null;
    target.episode_description = null;
    target.startTimeView = null;
    target.endTimeView = null;
    target.mTitleTextView = null;
    target.current_frame = null;
    target.mSearchWidget = null;
    target.playpause = null;
    target.progressContainer = null;
    target.livePlayerView = null;
    target.progressBar = null;
    target.epgLayout = null;
    target.toolbar = null;
    target.episodes_array = null;
    target.customToolbar = null;
    target.surfaceContainer = null;
    target.mediaRouteButton = null;
    target.current_program_image = null;
  }
}
