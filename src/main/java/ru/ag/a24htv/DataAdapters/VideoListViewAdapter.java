/*
 * Fills a grid of video posters from a list of Video objects, reusing each cell's holder through
 * the view tag. Each getView call sizes the poster from the screen width into a 2:3 box and pads
 * the last cell on Android P and later. It then asks Glide for the cover URL with that pixel size
 * appended. The context must be an Activity, since the screen size is read from its window
 * manager.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.R;

public class VideoListViewAdapter extends ArrayAdapter<Video> {

    /**
     * True gives five columns in landscape and three in portrait; false always gives three
     * columns.
     */
    private boolean ct_prem = false;

    public VideoListViewAdapter(Context context, int layoutResourceId, ArrayList<Video> data, boolean ctprem) {
        super(context, layoutResourceId, data);
        ct_prem = ctprem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Video item = getItem(position);
        ViewHolder holder;

        // A recycled cell already carries its holder in the tag, so views are looked up only when
        // a new cell is inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = (LayoutInflater.from(getContext())).inflate(R.layout.genre_video_item_high, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        Point size = new Point();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getSize(size);
        float width = size.x;
        final float density = getContext().getResources().getDisplayMetrics().density;

        // Keep the last item clear of the navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getCount() - 1 is the last item; below Android P this padding is never touched.
            if (position >= getCount() - 1) {
                holder.videoContainer.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
            } else {
                holder.videoContainer.setPadding(0, 0, 0, 0);
            }
        }

        // Posters use a 2:3 aspect ratio; column count depends on mode and orientation
        if (ct_prem) {
            // Example: width 2340 px, density 3.0, landscape: (2340 - 126) / 5 = 442.8, floored to
            // 442, so the poster is 442 x 663 px.
            int vw = (int) Math.floor((width - 42 * density) / 5f);
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                vw = (int) Math.floor((width - 28 * density) / 3f);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(vw, 3 * vw / 2);
            holder.image.setLayoutParams(lp);
        } else {
            int vw = (int) Math.floor((width - 28 * density) / 3f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(vw, 3 * vw / 2);
            holder.image.setLayoutParams(lp);
        }

        // The size sent is the one just set, e.g. ?w=442&h=663&crop=true appended to item.cover.
        Glide.with(getContext())
                .load(item.cover + "?w=" + holder.image.getLayoutParams().width + "&h=" + holder.image.getLayoutParams().height + "&crop=true")
                .into(holder.image);
        return convertView;
    }

    static class ViewHolder {

        @BindView(R.id.videoContainer)
        LinearLayout videoContainer;
        @BindView(R.id.image)
        SelectableRoundedImageView image;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
