/*
 * Plays one channel live or from its archive, and keeps the day's guide, the current airing and a
 * scrolling time strip in step with the playing time. loadData fetches the guide of the day
 * holding User.current_timestamp and then calls loadStream. The guide reply runs refreshCurrent,
 * which picks current_episode, and then buildProgress, which lays out and colours the strip.
 * User.current_timestamp is the shared position: 0 means live, and updateHostory moves it to the
 * playing time before it saves the history. The clock and strip appear on a touch, a play/pause or
 * a new stream, and hide five seconds after the last startTimer call.
 */
package ru.ag.a24htv;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.DayOfSchedule;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Schedule;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleDayListViewAdapter;

/**
 * Live and archive player of one channel: ExoPlayer in livePlayerView, the channel's guide for the
 * loaded day, the archive strip (480 dp an hour) and the OSD. Subclasses set the layout, bind the
 * views, then call initCommonElements(); loadData() runs from their onResume.
 */
public class LivePlayer24htvActivity extends AppCompatActivity implements HasBuyDialog, UsesScheduleDays {
    public TextView current_time;
    public TextView episode_title;
    public TextView episode_description;
    public TextView startTimeView;
    public TextView endTimeView;
    public TextView mTitleTextView;
    public ImageView current_frame;
    public ImageView mSearchWidget;
    public ImageView playpause;
    public MyHorizontalScrollView progressContainer;
    public PlayerView livePlayerView;
    public ProgressBar progressBar;
    public ListView epgLayout;
    public Toolbar toolbar;
    public LinearLayout episodes_array;
    public RelativeLayout customToolbar;
    public FrameLayout surfaceContainer;
    public MediaRouteButton mediaRouteButton;
    public ImageView current_program_image;

    public SimpleExoPlayer livePlayer;
    public boolean onCreateFired = false;
    public int id;
    public int timestamp;
    public int duration;
    public Channel channel;
    public ScheduleDayListViewAdapter adapter;
    /**
     * Refilled in place rather than replaced, so anything holding this list sees the newly loaded
     * day.
     */
    public ArrayList<Schedule> schedules_episodes_list;
    public ArrayList<DayOfSchedule> days;
    /**
     * Holds at most the one loaded day, because loadSchedule clears it before adding.
     * buildProgress, rebuildProgress and scrollToCurrent read only index 0.
     */
    public ArrayList<DayOfSchedule> epg_days;
    public DayOfScheduleAdapter daysAdapter;
    public Schedule current_episode;
    /**
     * Set from each stream reply and left empty when the reply has no screen_url.
     */
    public String screen_url = "";
    public boolean isPlayingBlackout = false;
    public boolean isFullScreen = false;
    /**
     * While true, hideTask postpones the hide by another five seconds instead of hiding.
     */
    public boolean finger_on = false;
    public boolean scrollOn = false;
    /**
     * Width of the empty spacer at each end of the strip. With the default 0 there is no spacer.
     */
    public int thumb_offset = 0;
    public Toast toastArchive;
    public Handler mHandler;
    // The time the playing stream starts at; 0 while the stream is live.
    private int stream_timestamp = 0;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // The OSD stays while a finger drags the strip.
            if (finger_on) startTimer();
            else hideOSD();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so hideTask runs on the main thread. startTimer needs it before any OSD
        // call.
        mHandler = new Handler();
        // The lists exist before a subclass binds adapters to them or a guide reply fills them.
        schedules_episodes_list = new ArrayList<>();
        days = new ArrayList<>();
        epg_days = new ArrayList<>();
    }

    /**
     * Seconds since the epoch, the same unit as every schedule and stream timestamp here.
     */
    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Toolbar with a back arrow, the player in its view, and the listeners: a touch on the picture
     * shows the OSD, playpause pauses or resumes, the star adds or removes the favourite.
     */
    public void initCommonElements() {
        setSupportActionBar(toolbar);
        // setSupportActionBar above must run first, or getSupportActionBar has no bar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toastArchive = Toast.makeText(this, "Для этого канала архив недоступен", Toast.LENGTH_SHORT);

        livePlayer = new SimpleExoPlayer.Builder(this).build();
        // The built-in controls are off; the OSD here replaces them.
        livePlayerView.setUseController(false);
        livePlayerView.setPlayer(livePlayer);
        livePlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // The spinner follows buffering. loadStream also shows it before a request, and
                // this hides it once playback starts.
                progressBar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            }
        });

        surfaceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOSD();
            }
        });
        playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is null after onDestroy.
                if (livePlayer == null) return;
                livePlayer.setPlayWhenReady(!livePlayer.getPlayWhenReady());
                // The icon follows the new state: pause while playing, play while paused.
                playpause.setImageResource(livePlayer.getPlayWhenReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                startTimer();
            }
        });
        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channel == null) return;
                try {
                    // add is true when User.isInFav gives an empty string. It picks both the
                    // request sent and the star drawn on success.
                    final boolean add = User.isInFav(channel).equals("");
                    APICallback success = new APICallback() {
                        @Override
                        public void callback(Object result, Object error) {
                            // The star changes only once the server has accepted the change.
                            mSearchWidget.setImageDrawable(getResources().getDrawable(add ? R.drawable.star_2 : R.drawable.star_2_not_fav));
                            // RecomendationsFragment.checkFlagsAndRefresh reads this flag and
                            // reloads its whole feed when it is set.
                            User.favsChanged = true;
                            User.loadFavotires(LivePlayer24htvActivity.this);
                        }
                    };
                    APICallback failure = new APICallback() {
                        @Override
                        public void callback(Object result, Object error) {
                            Log.e("FAVORITES", String.valueOf(result));
                        }
                    };
                    if (add) Api24htv.getInstance(LivePlayer24htvActivity.this).addFavoriteChannel(channel.id, success, failure);
                    else Api24htv.getInstance(LivePlayer24htvActivity.this).deleteFavoriteChannel(channel.id, success, failure);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the guide of the day holding User.current_timestamp (now when 0), then the stream.
     */
    public void loadData() {
        if (channel == null) return;
        // Passing true makes the stream load after the guide reply, whether that reply succeeds or
        // fails.
        loadSchedule(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)), true);
    }

    @Override
    public void loadCurrentDay(DayOfSchedule day) {
        if (channel == null) return;
        loadSchedule(day, false);
    }

    /**
     * The day's airings become day.episodes, the only entry of epg_days and the guide list; the
     * airing at the playing time becomes current_episode and the strip is rebuilt.
     */
    private void loadSchedule(final DayOfSchedule day, final boolean andStream) {
        // Asks for one day of airings: 86400 seconds from the day's start.
        Api24htv.getInstance(this).getChannelSchedule(channel.id, day.timestamp, day.timestamp + 86400, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONArray array = new JSONArray(result.toString());
                    // If parsing fails part-way, day.episodes keeps the airings read so far, while
                    // epg_days and the list keep the previous day.
                    day.episodes = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        day.episodes.add(new Schedule(array.getJSONObject(i)));
                    }
                    epg_days.clear();
                    epg_days.add(day);
                    schedules_episodes_list.clear();
                    schedules_episodes_list.addAll(day.episodes);
                    adapter.notifyDataSetChanged();
                    // This must run before buildProgress, whose colouring marks current_episode by
                    // identity.
                    refreshCurrent(User.current_timestamp);
                    buildProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try, so a malformed guide does not stop the stream from
                // loading.
                if (andStream) loadStream();
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                Log.e("SCHEDULE", String.valueOf(result));
                // A failed guide still lets the stream start.
                if (andStream) loadStream();
            }
        });
    }

    /**
     * Asks for the stream at User.current_timestamp (live when 0) and plays it from its start.
     */
    public void loadStream() {
        if (channel == null) return;
        // Captured now, so stream_timestamp matches the time actually requested even if
        // User.current_timestamp changes before the reply.
        final int ts = User.current_timestamp;
        progressBar.setVisibility(View.VISIBLE);
        Api24htv.getInstance(this).getChannelStream(channel.id, ts, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // The reply can arrive after onDestroy has released the player.
                if (livePlayer == null) return;
                try {
                    JSONObject json = new JSONObject(result.toString());
                    // url stays empty when the reply has no hls entry.
                    String url = "";
                    if (json.has("hls") && !json.isNull("hls")) url = json.getString("hls");
                    screen_url = "";
                    if (json.has("screen_url") && !json.isNull("screen_url")) screen_url = json.getString("screen_url");
                    isPlayingBlackout = false;
                    if (json.has("blackout") && !json.isNull("blackout")) isPlayingBlackout = json.getBoolean("blackout");
                    // A value of 0 marks a live stream. updateHostory then uses the clock instead
                    // of the player position.
                    stream_timestamp = ts;
                    // Clears any still frame shown over the picture.
                    current_frame.setImageDrawable(null);
                    current_frame.setBackground(null);
                    livePlayer.setMediaItem(MediaItem.fromUri(url));
                    livePlayer.prepare();
                    livePlayer.setPlayWhenReady(true);
                    playpause.setImageResource(android.R.drawable.ic_media_pause);
                    // Shows the time and strip for the new stream.
                    showOSD();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                Log.e("STREAM", String.valueOf(result));
                // Only failure hides the spinner here; on success the player listener hides it.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LivePlayer24htvActivity.this, "Не удалось загрузить трансляцию", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Makes the loaded airing that holds timestamp (now when 0) the current one and shows its title,
     * times, description and picture.
     */
    public void refreshCurrent(int timestamp) {
        if (timestamp == 0) timestamp = now();
        // The loop does not stop at a match, so with overlapping airings the last one wins. If
        // none matches, current_episode keeps its previous value. For example, an airing at 1000
        // lasting 600 covers 1000 to 1599, and 1600 belongs to the next airing.
        for (int i = 0; i < schedules_episodes_list.size(); i++) {
            Schedule schedule = schedules_episodes_list.get(i);
            if (schedule.timestamp <= timestamp && timestamp < schedule.timestamp + schedule.duration) current_episode = schedule;
        }
        if (current_episode != null) {
            startTimeView.setText(Garbage.secondsToTimestrNoSeconds(current_episode.timestamp));
            endTimeView.setText(Garbage.secondsToTimestrNoSeconds(current_episode.timestamp + current_episode.duration));
            if (current_episode.program != null) {
                episode_title.setText(current_episode.program.title);
                episode_description.setText(current_episode.program.description);
                // Without a cover the previous airing's picture stays in current_program_image.
                if (!current_episode.program.cover.equals(""))
                    Picasso.with(this).load(current_episode.program.cover).into(current_program_image);
            }
            adapter.notifyDataSetChanged();
        }
        // The strip is recoloured even when no airing matched.
        rebuildDescription();
    }

    /**
     * Fills the strip: a thumb_offset spacer at each end so the centred thumb reaches every time,
     * and one cell per airing of the loaded day, 480 dp an hour.
     */
    public void buildProgress() {
        // A layout without the strip skips all strip work.
        if (episodes_array == null) return;
        episodes_array.removeAllViews();
        episodes_array.addView(new View(this), new LinearLayout.LayoutParams(thumb_offset, LinearLayout.LayoutParams.MATCH_PARENT));
        if (epg_days.size() > 0 && epg_days.get(0).episodes != null) {
            ArrayList<Schedule> episodes = epg_days.get(0).episodes;
            for (int i = 0; i < episodes.size(); i++) {
                // A cell runs to the next airing's start, so gaps do not shift the times after it.
                int end = i + 1 < episodes.size() ? episodes.get(i + 1).timestamp : episodes.get(i).timestamp + episodes.get(i).duration;
                // Each cell is one pixel narrower and gets one pixel of right margin, so a
                // separator appears while the cell's total width still matches its time span. For
                // example, an airing at 3600 followed by one at 7200 gives 3600 s, which is 480
                // dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(secondsToPixels(end - episodes.get(i).timestamp) - 1, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 1, 0);
                episodes_array.addView(new View(this), params);
            }
        }
        episodes_array.addView(new View(this), new LinearLayout.LayoutParams(thumb_offset, LinearLayout.LayoutParams.MATCH_PARENT));
        // The cells are coloured and scrolled only after all of them exist.
        rebuildProgress();
        scrollToCurrent();
    }

    private int secondsToPixels(int seconds) {
        // 480 dp an hour, converted to pixels. For example, 1800 s at density 2 gives 1800 × 480 ×
        // 2 / 3600 = 480 px.
        return (int) (seconds * 480.0 * getResources().getDisplayMetrics().density / 3600);
    }

    /**
     * Colours the strip's cells: aired, current, not yet aired.
     */
    public void rebuildProgress() {
        if (epg_days.size() == 0 || epg_days.get(0).episodes == null) return;
        ArrayList<Schedule> episodes = epg_days.get(0).episodes;
        int now = now();
        // Airing i sits in child i + 1, after the leading spacer. The bound keeps a strip built
        // from a shorter list from being indexed past its cells.
        for (int i = 0; i < episodes.size() && i + 1 < episodes_array.getChildCount(); i++) {
            int color = R.color.player_aired;
            // Identity comparison, which works because refreshCurrent takes current_episode from
            // this same list.
            if (episodes.get(i) == current_episode) color = R.color.player_current;
            else if (episodes.get(i).timestamp > now) color = R.color.player_future;
            episodes_array.getChildAt(i + 1).setBackgroundColor(getResources().getColor(color));
        }
    }

    /**
     * Scrolls the strip so the thumb points at User.current_timestamp (now when 0) and shows that
     * time.
     */
    public void scrollToCurrent() {
        if (epg_days.size() == 0 || epg_days.get(0).episodes == null || epg_days.get(0).episodes.size() == 0) return;
        int ts = User.current_timestamp == 0 ? now() : User.current_timestamp;
        current_time.setText(Garbage.secondsToTimestr(ts));
        // Measured from the day's first airing. For example, a first airing at 00:00 and a time of
        // 01:30 give 5400 s, which is 720 dp. Because the leading spacer is thumb_offset wide,
        // this time lands thumb_offset from the strip's visible left edge.
        final int x = secondsToPixels(ts - epg_days.get(0).episodes.get(0).timestamp);
        // Posted so the scroll runs after the strip's new cells are laid out.
        progressContainer.post(new Runnable() {
            @Override
            public void run() {
                progressContainer.scrollTo(x, 0);
            }
        });
    }

    void rebuildDescription() {
        // Only recolours the strip, so the current airing's cell follows current_episode.
        rebuildProgress();
    }

    public void showOSD() {
        current_time.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        startTimer();
    }

    public void hideOSD() {
        current_time.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * (Re)starts the pause after which the OSD hides.
     */
    public void startTimer() {
        // Removing the pending hide first keeps at most one queued, so each call restarts the full
        // five seconds.
        mHandler.removeCallbacks(hideTask);
        mHandler.postDelayed(hideTask, 5000);
    }

    /**
     * Moves User.current_timestamp to the playing time (now while live) and saves the position in
     * the current airing to the history.
     */
    public void updateHostory() {
        if (channel == null || livePlayer == null) return;
        // For example, stream_timestamp 36000 and a player position of 125000 ms give 36125. While
        // live, the value is simply now.
        User.current_timestamp = stream_timestamp == 0 ? now() : stream_timestamp + (int) (livePlayer.getCurrentPosition() / 1000);
        refreshCurrent(User.current_timestamp);
        // Nothing is saved when no loaded airing holds the playing time.
        if (current_episode == null) return;
        try {
            JSONObject obj = new JSONObject();
            obj.put("channel_id", channel.id);
            obj.put("timestamp", current_episode.timestamp);
            // Seconds into the airing: with an airing at 36000 and a position of 36125, this sends
            // 125.
            obj.put("seconds", User.current_timestamp - current_episode.timestamp);
            // The success reply is ignored.
            Api24htv.getInstance(this).saveHistory(obj, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                }
            }, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                    Log.e("HISTORY", String.valueOf(result));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDialog(ArrayList<Packet> packets, String name, int channel_id) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(channel_id));
        // Logs an analytics event with the channel id before the purchase dialog opens.
        Application24htv.sendGAEvent(FirebaseAnalytics.getInstance(this), bundle, "quick_packets");

        HasBuyDialog.showBuyDialog(this, packets, getString(R.string.channel) + " \"" + name + "\" " + getString(R.string.in_following_packets, ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses but the player is kept, so it can resume without being rebuilt.
        if (livePlayer != null) livePlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending hideTask so it cannot touch views after destruction.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (livePlayer != null) livePlayer.release();
        // Cleared so the stream reply, play/pause and updateHostory see the player is gone and
        // return early.
        livePlayer = null;
    }
}
