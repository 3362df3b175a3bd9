/*
 * Binds each Video to a poster tile: its title, a cover image requested at the tile's layout size,
 * and a click that may log a metrics event and then opens VODActivity with the video's id. The
 * event is sent only after setGlobalFilterPosition has set a non-negative position, because the
 * field starts at -1. setIsHistory switches the event prefix between "history" and "promo". The
 * context must be an Activity, since the click casts it to start the card for a result.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.R;
import ru.ag.a24htv.VODActivity;

/**
 * One horizontal row of video posters; a tap opens the video's card. The list is kept, not
 * copied, so callers that refill it only notify the adapter.
 */
public class GenreVideoAdapter extends RecyclerView.Adapter<GenreVideoAdapter.CustomViewHolder> {
    private final ArrayList<Video> feedItemList;
    private final Context mContext;
    /**
     * Part of the click event name, e.g. "_v" gives "promo_v_2_5_click".
     */
    private final String suffix;
    private int globalFilterPosition = -1;
    private boolean isHistory = false;

    /**
     * Views are looked up once per inflated tile and reused on every later bind.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout videoContainer;
        SelectableRoundedImageView image;
        TextView name;

        public CustomViewHolder(View view) {
            super(view);
            videoContainer = view.findViewById(R.id.videoContainer);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
        }
    }

    public GenreVideoAdapter(Context context, ArrayList<Video> feedItemList, String suffix) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.suffix = suffix;
    }

    public void setGlobalFilterPosition(int position) {
        this.globalFilterPosition = position;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.genre_video_item, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, final int position) {
        final Video video = feedItemList.get(position);
        customViewHolder.name.setText(video.title);
        customViewHolder.name.setTypeface(Garbage.fontRegular);
        // The cover URL carries the image view's layout width and height, e.g. a 240 by 360 tile
        // loads cover + "?w=240&h=360&crop=true".
        Glide.with(mContext).load(video.cover + "?w=" + String.valueOf(customViewHolder.image.getLayoutParams().width) + "&h=" + String.valueOf(customViewHolder.image.getLayoutParams().height) + "&crop=true").into(customViewHolder.image);
        customViewHolder.videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when the tile was bound; with isHistory true,
                // suffix "_v", position 0 and filter position 3 the event is
                // "history_v_0_3_click".
                if (globalFilterPosition >= 0)
                    Metrics.sendEvent(mContext, (isHistory ? "history" : "promo") + suffix + "_" + String.valueOf(position) + "_" + String.valueOf(globalFilterPosition) + "_click", 0);
                Intent intent = new Intent(mContext, VODActivity.class);
                intent.putExtra("video_id", video.id);
                ((Activity) mContext).startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }
}
