/*
 * Connects a video-grid cell's holder to its container and rounded poster image: the constructor
 * finds both by id in the cell and stores them, and unbind clears them so the holder no longer
 * refers to the cell's views.
 */
package ru.ag.a24htv.DataAdapters;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joooonho.SelectableRoundedImageView;

import ru.ag.a24htv.R;

public class VideoListViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VideoListViewAdapter.ViewHolder target;

  @UiThread
  public VideoListViewAdapter$ViewHolder_ViewBinding(VideoListViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of another type throws, with the field name in the message.
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.videoContainer, "field 'videoContainer'", LinearLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SelectableRoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoListViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoContainer = null;
    target.image = null;
  }
}
