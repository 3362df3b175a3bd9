/*
 * Shows the episodes of one video in a RecyclerView, each row with a cover, a title, a progress
 * strip and a watched mark. onBindViewHolder first draws the marks from the episode's cached
 * history_pos. When the episode has a history_id, it then asks Api24htv2 for the current position
 * and redraws the marks on the main thread if the holder still shows that episode. A tap opens
 * VODPlayerActivity, after a continue-or-restart dialog when a position exists, or hands content
 * packets to the activity's buy dialog. The context must be an Activity that implements
 * HasBuyDialog, because the click code casts it to both.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Api24htv2;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.R;
import ru.ag.a24htv.VODPlayerActivity;

public class SeasonEpisodesAdapter extends RecyclerView.Adapter<SeasonEpisodesAdapter.CustomViewHolder> {

    /**
     * Held by reference, not copied: the history refresh writes into these Episode objects and
     * uses indexOf on this list to check whether a holder is still current.
     */
    private final ArrayList<Video.Episode> feedItemList;
    private final Context mContext;
    private final Video video;
    String[] options = {};

    public SeasonEpisodesAdapter(Context context, ArrayList<Video.Episode> feedItemList, Video video) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.video = video;
        // The click handler reads indices 0, 1 and 2 of this array as continue, play from the
        // start and cancel, so the resource order must match.
        options = mContext.getResources().getStringArray(R.array.watch_options);
    }

    @Override
    public SeasonEpisodesAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.season_episode_item, null, false);
        return new SeasonEpisodesAdapter.CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SeasonEpisodesAdapter.CustomViewHolder customViewHolder, int i) {
        final Video.Episode episode = feedItemList.get(i);
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Only the first row gets an 8 dp left inset, e.g. 16 px at density 2.0; other rows reset
        // it to 0 because holders are reused across positions.
        if (i == 0) {
            customViewHolder.container.setPadding((int) (8 * scale), 0, 0, 0);
        } else {
            customViewHolder.container.setPadding(0, 0, 0, 0);
        }
        // Progress bar is shown only for episodes started but watched less than 95%
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) customViewHolder.progress.getLayoutParams();
        // Example: density 2.0, duration 3000, history_pos 1500 gives 150 * 2.0 * 0.5 = 150 px,
        // half of the full 150 dp strip; with duration 0 the second test fails and the strip stays
        // at width 0.
        if (episode.history_pos > 0 && episode.history_pos < episode.duration * 0.95) {
            params.width = (int) (150 * scale * ((float) episode.history_pos / episode.duration));
            customViewHolder.progress.setLayoutParams(params);
        } else {
            params.width = 0;
            customViewHolder.progress.setLayoutParams(params);
        }

        // Above 95% of the duration the episode counts as watched, e.g. more than 2850 of 3000;
        // visibility is set both ways because the holder may still carry the previous row's state.
        if (episode.history_pos > episode.duration * 0.95) {
            customViewHolder.viewed.setVisibility(View.VISIBLE);
        } else {
            customViewHolder.viewed.setVisibility(View.GONE);
        }

        customViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When User.hasAmediateka(video.source_id) is false, no player starts and the buy
                // dialog is shown instead.
                if (User.hasAmediateka(video.source_id)) {
                    // A saved position makes the user choose between resuming and restarting;
                    // without one the player opens at position 0 straight away.
                    if (episode.history_pos > 0) {
                        Metrics.sendEvent(mContext, "play", 0);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Every player launch passes the same extras except position,
                                    // and starts for a result with request code 0 on the hosting
                                    // Activity.
                                    Intent newIntent = new Intent(mContext, VODPlayerActivity.class);
                                    newIntent.putExtra("video_id", video.id);
                                    newIntent.putExtra("episode_id", episode.id);
                                    newIntent.putExtra("position", episode.history_pos);
                                    newIntent.putExtra("video_name", episode.title);
                                    newIntent.putExtra("age_rating", String.valueOf(video.age));
                                    Metrics.sendEvent(mContext, "playback_continue", 0);
                                    ((Activity) mContext).startActivityForResult(newIntent, 0);
                                }
                                if (which == 1) {
                                    Intent newIntent = new Intent(mContext, VODPlayerActivity.class);
                                    newIntent.putExtra("video_id", video.id);
                                    newIntent.putExtra("episode_id", episode.id);
                                    newIntent.putExtra("position", 0);
                                    newIntent.putExtra("video_name", episode.title);
                                    newIntent.putExtra("age_rating", String.valueOf(video.age));
                                    Metrics.sendEvent(mContext, "playback_start", 0);
                                    ((Activity) mContext).startActivityForResult(newIntent, 0);
                                }
                                if (which == 2) {
                                    dialog.cancel();
                                }
                            }
                        });
                        builder.create().show();
                    } else {
                        Intent newIntent = new Intent(mContext, VODPlayerActivity.class);
                        newIntent.putExtra("video_id", video.id);
                        newIntent.putExtra("episode_id", episode.id);
                        newIntent.putExtra("position", 0);
                        newIntent.putExtra("video_name", episode.title);
                        newIntent.putExtra("age_rating", String.valueOf(video.age));
                        ((Activity) mContext).startActivityForResult(newIntent, 0);
                    }
                } else {
                    // The packets from Garbage.hasAmediateka go to the buy dialog with the video
                    // id; the cast throws ClassCastException if the context does not implement
                    // HasBuyDialog.
                    ArrayList<Packet> content_packets = Garbage.hasAmediateka(video.source_id);
                    ((HasBuyDialog) mContext).showDialog(content_packets, "", video.id);
                }
            }
        });
        // list_title is used unless it is empty; a null list_title would throw here, so the model
        // must supply a string.
        if (!episode.list_title.equals("")) {
            customViewHolder.title.setText(episode.list_title);
        } else {
            customViewHolder.title.setText(episode.title);
        }
        final Api24htv2 api = Api24htv2.getInstance(mContext);
        Api24htv.getInstance(mContext);
        // Without a history_id there is nothing to look up, so the row keeps the marks drawn from
        // the cached position.
        if (episode.history_id.equals("")) {
            Log.e("HISTORYBUG", "update empty");
        } else {
            Log.e("HISTORYBUG", "update active");
            // Refresh the watch position from the server and redraw progress and viewed marks
            DisposableSingleObserver<JSONObject> singleObserver = new DisposableSingleObserver<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The position is written into the shared Episode before the holder check,
                        // so even a stale response updates the value used at the next bind; a
                        // missing seconds key lands in the catch and changes nothing.
                        episode.history_pos = jsonObject.getInt("seconds");
                        // A holder reused for another episode meanwhile keeps that episode's marks.
                        if (customViewHolder.getAdapterPosition() != feedItemList.indexOf(episode)) return;
                        // Same rule and arithmetic as the first drawing; params is the layout
                        // params object read from this holder's progress view at bind time.
                        if (episode.history_pos > 0 && episode.history_pos < episode.duration * 0.95) {
                            params.width = (int) (scale * 150 * ((float) episode.history_pos / episode.duration));
                            customViewHolder.progress.setLayoutParams(params);
                        } else {
                            params.width = 0;
                            customViewHolder.progress.setLayoutParams(params);
                        }
                        if (episode.history_pos > episode.duration * 0.95) {
                            customViewHolder.viewed.setVisibility(View.VISIBLE);
                        } else {
                            customViewHolder.viewed.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }
            };
            // The request runs on the io scheduler and the result is delivered on the main thread,
            // which the view updates in onSuccess require.
            api.getUserHistoryItem(episode.history_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(singleObserver);
        }
        customViewHolder.title.setTypeface(Garbage.fontRegular);
        Glide.with(mContext)
                .load(episode.img)
                .into(customViewHolder.cover);
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * Fields are package-visible because the binding class assigns them directly; ButterKnife.bind
     * in the constructor fills all five before the holder is used.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image)
        ImageView cover;
        @BindView(R.id.name)
        TextView title;
        @BindView(R.id.progress)
        View progress;
        @BindView(R.id.viewed)
        ImageView viewed;
        @BindView(R.id.channelContainer)
        LinearLayout container;


        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
