/*
 * Plays one channel live or from its archive on a phone, with an EPG list, a horizontal strip of
 * schedule days and a draggable progress bar. onCreate reads the channel id, start time, duration,
 * name and aspect ratio from the intent, looks up the channel in User, fills the adapters and
 * wires the bar: a drag turns scroll distance into a target time and previews thumbnails, and
 * releasing the finger commits that time through setNewCurrentPosition. onResume and
 * onConfigurationChanged resize the player, then switchPlayerFullScreen picks the portrait layout
 * (toolbar and EPG) or the landscape immersive layout. User.current_timestamp holds the shared
 * playback position; the drag preview, the seek commit and the day strip all read it.
 */
package ru.ag.a24htv;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.EpidosedListViewAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleDayListViewAdapter;

/**
 * Player state used here (livePlayer, channel, current_episode, progressContainer, current_frame,
 * finger_on, scrollOn and others) is not declared in this class, so it comes from
 * LivePlayer24htvActivity.
 */
public class PhoneChannelActivity  extends LivePlayer24htvActivity {
    /**
     * Filled by ButterKnife.bind in onCreate and set back to null by the binding's unbind, so none
     * of these may be touched before binding or after unbinding.
     */
    @BindView(R.id.epgContainer) LinearLayout epgContainer;
    @BindView(R.id.scheduleDays) RecyclerView scheduleDays;
    @BindView(R.id.fragment_container)
    RelativeLayout fragment_container;
    @BindView(R.id.osd) RelativeLayout osd;
    @BindView(R.id.age_rating) TextView ageRating;
    private EpidosedListViewAdapter epadapter;
    /**
     * Aspect ratio of the channel, defaulting to "16:9"; it decides whether the preview frame is
     * stretched to fill the player or fitted inside it.
     */
    private String ar;
    /**
     * prev_x is the scroll position where the current drag began; the time offset is computed from
     * the distance scrolled since then.
     */
    private int prev_x,cur_x;
    int time_watched = 0;

    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_channel);
        ButterKnife.bind(this);
        onCreateFired=true;
        Log.e("ACTIVITY", "ONCREATE");
        ageRating.setTypeface(Garbage.fontRegular);

        id=getIntent().getIntExtra("channel_id", -1);
        // A timestamp of 0 means live playback, as the analytics branch below shows.
        timestamp=getIntent().getIntExtra("timestamp", 0);
        // Overwrites the extra, so any later read of this intent gets -1 instead of the original
        // start time.
        getIntent().putExtra("timestamp",-1);

        duration=getIntent().getIntExtra("duration",-1);
        final String cn=getIntent().getStringExtra("channel_name");
        ar=getIntent().getStringExtra("channel_ar");
        // A missing or empty ratio is treated as 16:9.
        if (ar==null||ar.equals("")) ar="16:9";

        initCommonElements();
        Log.e("CASTSTATE", "oncreate");

        // Without a loaded channel list, the activity closes with RESULT_FIRST_USER before
        // anything looks up the channel.
        if (User.channels==null) {setResult(RESULT_FIRST_USER); finish(); return;}
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Both branches log a "Play" event with the channel id; only the content type differs,
        // "channel" for live and "program" for an archive start time.
        if (timestamp==0) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));
            Application24htv.sendGAEvent(mFirebaseAnalytics, bundle, "Play");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "program");
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));
            Application24htv.sendGAEvent(mFirebaseAnalytics, bundle, "Play");
        }
        channel=User.getChannel(id);
        // An unknown id releases the player and finishes before any view setup dereferences
        // channel.
        if (channel==null)        {
            if (livePlayer!=null) livePlayer.release();
            livePlayer=null;
            finish();
            return;
        }

        // Seeds the shared playback position that the drag listener, setNewCurrentPosition and the
        // day strip read.
        User.current_timestamp=timestamp;
        try {
            // A non-empty result from isInFav selects the filled star. If a JSONException is
            // thrown, the icon is left as the layout set it.
            if (!User.isInFav(User.getChannel(id)).equals(""))
                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2));
            else
                mSearchWidget.setImageDrawable(getResources().getDrawable(R.drawable.star_2_not_fav));
        } catch (JSONException e) {e.printStackTrace();}

        mTitleTextView.setText(cn);
        adapter=new ScheduleDayListViewAdapter(this, R.layout.schedule_episode_item, schedules_episodes_list,channel);
        epgLayout.setAdapter(adapter);

        LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        scheduleDays.setLayoutManager(layoutManager);
        // The day strip covers as many days as the channel keeps in its archive.
        Garbage.fillDaysOfSchedule(days,channel.archived_days);
        daysAdapter=new DayOfScheduleAdapter(this,days);
        scheduleDays.setAdapter(daysAdapter);


        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        float width=size.x;
        int height=size.y;
        float density = getResources().getDisplayMetrics().density;
        Log.e("THUMB",String.valueOf(width));

        // A 16:9 preview is stretched with FIT_XY to fill its parent, and its centring rule is
        // dropped. Any other ratio is fitted inside with FIT_CENTER.
        if (ar.equals("16:9")) {
            current_frame.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) current_frame.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            current_frame.setLayoutParams(params);

        } else {
            current_frame.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        progressContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the scroll view never receives it and the
                // bar cannot be dragged on channels without an archive.
                if (channel.archived_days==0) return true;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Sets finger_on so the scroll listener reacts only while the user holds
                        // the bar. Playback is paused during the drag.
                        finger_on=true;
                        // A tap with no drag seeks from here, not from the last drag's start.
                        prev_x=progressContainer.getScrollX();
                        updateHostory();
                        if (livePlayer!=null) livePlayer.setPlayWhenReady(false);

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        finger_on=false;
                        scrollOn=false;
                        if (channel.archived_days==0) {
                            livePlayer.setPlayWhenReady(true);
                            toastArchive.show();
                            return false;
                        }
                        // With no subscriptions, releasing opens the packet dialog instead of
                        // seeking.
                        if (User.subscriptions.size()==0) {
                            showDialog(new ArrayList<Packet>(), "Архив", channel.id);
                        } else setNewCurrentPosition(progressContainer.getScrollX());

                        break;
                    }
                }

                // Returning false lets the scroll view handle the gesture itself, which triggers
                // onScrollChanged below.
                return false;
            }
        });
        progressContainer.setMyScrollViewListener(new MyHorizontalScrollView.MyScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Scroll changes that happen with no finger on the bar are ignored.
                if (!finger_on) return;
                // The first scroll event of a drag takes oldx as the start; scrollOn is reset on
                // ACTION_UP so the next drag starts afresh.
                if (!scrollOn) {prev_x=oldx; scrollOn=true;}

                double density = getResources().getDisplayMetrics().density;
                // Example: density 2 and a 960 px drag give 960*3600/(2*480) = 3600 s, so the
                // preview lands one hour after the current position.
                int off=(int) ((User.current_timestamp+((progressContainer.getScrollX()-prev_x)*3600)/(density*480.0))); // One hour spans 480 dp of the progress bar
                // Rounds to the nearest 10 s; for example 1234567 becomes 123456.7, which rounds
                // to 123457, giving 1234570.
                off=(int)(Math.round((double)off/10)*10);
                int cur_timestamp=(int) (Calendar.getInstance().getTimeInMillis()/1000);
                if (channel.archived_days>0) {

                    // The time label is set before the clamp to now below, so it shows the
                    // unclamped value.
                    current_time.setText(Garbage.secondsToTimestr(off));
                }
                // The preview can never go past the present moment.
                if (off>cur_timestamp) off=cur_timestamp;
                // Once the target time falls outside the current episode's [timestamp,
                // timestamp+duration], the current episode is refreshed for it.
                if (current_episode!=null&&(off<current_episode.timestamp||off>current_episode.timestamp+current_episode.duration)) {
                    refreshCurrent(off);
                }
                // During a blackout the preview is cleared inside the current episode; outside it,
                // a thumbnail is loaded as for normal playback.
                if (isPlayingBlackout) {
                    if (current_episode!=null&&off>=current_episode.timestamp&&off<=current_episode.timestamp+current_episode.duration) {
                        current_frame.setImageDrawable(null);
                        current_frame.setBackground(null);
                    } else {
                        // The frame already shown is used as Picasso's placeholder, so the preview
                        // does not go blank while the next thumbnail loads.
                        Drawable backup=current_frame.getDrawable();
                        Picasso.with(PhoneChannelActivity.this).load(screen_url+String.valueOf(off)+".jpg").placeholder(backup).into(current_frame);
                        current_frame.setBackgroundColor(getResources().getColor(R.color.Black));
                    }
                } else {
                    Drawable backup=current_frame.getDrawable();
                    Picasso.with(PhoneChannelActivity.this).load(screen_url+String.valueOf(off)+".jpg").placeholder(backup).into(current_frame);
                    current_frame.setBackgroundColor(getResources().getColor(R.color.Black));
                }
                // Restarts the same timer that showOSD starts, on every scroll step.
                startTimer();
            }
        });
        // Highlights the day that holds the playback position. The scroll to it is posted through
        // mHandler, so it does not run inline during onCreate.
        daysAdapter.setCurrent(User.current_timestamp);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scheduleDays.smoothScrollToPosition(daysAdapter.findCurrentPosition(User.current_timestamp));
            }
        });
    }

    /**
     * Portrait: the toolbar and EPG are shown and the player takes a 16:9 strip at full width.
     * Landscape: the system bars are hidden and the player covers the whole real screen.
     * isFullScreen records which branch ran.
     */
    private void switchPlayerFullScreen() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        float width=size.x;
        int height=size.y;
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)surfaceContainer.getLayoutParams();
        float density = getResources().getDisplayMetrics().density;
        if (getResources().getConfiguration().orientation==
                Configuration.ORIENTATION_PORTRAIT) {
            isFullScreen=false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // The thumb sits at half the width minus one pixel; for example a width of 1080 gives
            // 539.
            thumb_offset=(int)((width-2)/2);
            toolbar.setVisibility(View.VISIBLE);
            // The top padding of 48 dp leaves room for the visible toolbar.
            fragment_container.setPadding(0,(int)(48*density),0,0);
            toolbar.setBackgroundColor(getResources().getColor(R.color.MenuBack));
            // The cast applies to width before the integer multiply and divide; for example
            // 1080*9/16 = 9720/16 = 607.
            height=(int)width*9/16;
            RelativeLayout.LayoutParams sParams=new RelativeLayout.LayoutParams((int)width,height);
            surfaceContainer.setLayoutParams(sParams);
            FrameLayout.LayoutParams vp=(FrameLayout.LayoutParams)livePlayerView.getLayoutParams();
            vp.width=FrameLayout.LayoutParams.MATCH_PARENT;
            vp.height=FrameLayout.LayoutParams.MATCH_PARENT;

            livePlayerView.setLayoutParams(vp);
            RelativeLayout.LayoutParams pause_params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            pause_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pause_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            pause_params.setMargins(0, (int)(50*density),0,0);
            // The play/pause button is centred horizontally, 50 dp from the top of the player.
            playpause.setLayoutParams(pause_params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            if (ar.equals("16:9")) {
                current_frame.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout.LayoutParams current_params = (RelativeLayout.LayoutParams) current_frame.getLayoutParams();
                current_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                current_params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                current_params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                current_frame.setLayoutParams(current_params);

            } else {
                current_frame.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // Sends the "epg_show" metric each time the portrait layout is applied.
            Metrics.sendEvent(this,"epg_show",0);
        } else {
            isFullScreen=true;
            // KitKat and later get sticky immersive mode. Older versions can only hide the
            // navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            // getRealSize includes the area under the system bars, unlike getSize, so the
            // fullscreen player covers the entire display.
            getWindowManager().getDefaultDisplay().getRealSize(size);
            width=size.x;
            height=size.y;
            thumb_offset=(int)((width-2)/2);

            toolbar.setVisibility(View.GONE);
            fragment_container.setPadding(0,0,0,0);
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_gradient));

            params.width=(int)width;
            params.height=height;
            surfaceContainer.setLayoutParams(params);
            FrameLayout.LayoutParams vp=(FrameLayout.LayoutParams)livePlayerView.getLayoutParams();
            RelativeLayout.LayoutParams pause_params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            pause_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            pause_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // In landscape the play/pause button moves to the bottom-left corner.
            playpause.setLayoutParams(pause_params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            current_frame.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams current_params =(RelativeLayout.LayoutParams) current_frame.getLayoutParams();
            // The frame takes the player view's width and height params, which are MATCH_PARENT
            // once the portrait branch has run.
            current_params.height=vp.height;
            current_params.width=vp.width;
            current_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            current_frame.setLayoutParams(current_params);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        float width=size.x;
        int height=size.y;
        float density = getResources().getDisplayMetrics().density;
        // In portrait the EPG is placed below the player instead of to its right and is made
        // visible, before the shared layout switch.
        if (getResources().getConfiguration().orientation==
                Configuration.ORIENTATION_PORTRAIT) {
            height=(int)width*9/16;
            RelativeLayout.LayoutParams sParams=new RelativeLayout.LayoutParams((int)width,height);
            surfaceContainer.setLayoutParams(sParams);
            FrameLayout.LayoutParams vp=(FrameLayout.LayoutParams)livePlayerView.getLayoutParams();
            vp.width=FrameLayout.LayoutParams.MATCH_PARENT;
            vp.height=FrameLayout.LayoutParams.MATCH_PARENT;
            livePlayerView.setLayoutParams(vp);
            thumb_offset=(int)((width-2)/2);
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)epgContainer.getLayoutParams();
            params.removeRule(RelativeLayout.RIGHT_OF);
            params.addRule(RelativeLayout.BELOW, R.id.surfaceContainer);
            epgContainer.setLayoutParams(params);
            epgContainer.setVisibility(View.VISIBLE);
            switchPlayerFullScreen();
        } else {
            switchPlayerFullScreen();
        }
        // The progress bar is rebuilt after every rotation so it matches the new width.
        buildProgress();
    }

    /**
     * Commits a seek to scroll position x, using the same pixel-to-seconds scale as the drag
     * preview. Example: prev_x 100, x 340 and density 1.5 give 240*3600/720 = 1200 s, which is 20
     * minutes.
     */
    private void setNewCurrentPosition(int x) {
        double d = getResources().getDisplayMetrics().density;
        int off=(int) ((User.current_timestamp+((x-prev_x)*3600)/(d*480.0))); // One hour spans 480 dp of the progress bar
        off=(int)(Math.round((double)off/10)*10);
        User.current_timestamp=off-1;
        int cur_timestamp=(int) (Calendar.getInstance().getTimeInMillis()/1000);
        // The committed position is clamped to now, so a seek can never go into the future.
        if (User.current_timestamp>cur_timestamp) User.current_timestamp=cur_timestamp;

        // The first loaded EPG day must have at least one episode before its first and last
        // episodes can be compared.
        if (
                epg_days!=null&&
                        epg_days.size()!=0&&
                        epg_days.get(0).episodes!=null&&
                        epg_days.get(0).episodes.size()!=0&&
                        epg_days.get(0)!=null&&
                        epg_days.get(0).episodes.get(0)!=null
                ) {

            // If the new position lies before the first episode or after the end of the last one,
            // the day strip is moved and the day containing the position is loaded.
            if (User.current_timestamp < epg_days.get(0).episodes.get(0).timestamp) {
                daysAdapter.setCurrent(User.current_timestamp);
                loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
            } else if (User.current_timestamp > epg_days.get(0).episodes.get(epg_days.get(0).episodes.size()-1).timestamp+epg_days.get(0).episodes.get(epg_days.get(0).episodes.size()-1).duration){
                daysAdapter.setCurrent(User.current_timestamp);
                loadCurrentDay(days.get(daysAdapter.findCurrentPosition(User.current_timestamp)));
            }
        }

        // Outside a blackout the stream is reloaded at the new position; during one, the paused
        // player simply resumes.
        if (!isPlayingBlackout) loadStream();
        else livePlayer.setPlayWhenReady(true);
        scrollToCurrent();
    }

    @Override
    void rebuildDescription() {
        // A null current episode leaves the age rating text unchanged, but the progress bar is
        // still rebuilt.
        if (current_episode!=null) ageRating.setText(current_episode.program_age_rating);
        rebuildProgress();
    }

    @Override
    public void showOSD() {
        // Both orientations show the toolbar.
        if (getResources().getConfiguration().orientation==
                Configuration.ORIENTATION_PORTRAIT) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
        current_time.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.description_layout).setVisibility(View.VISIBLE);
        playpause.setVisibility(View.VISIBLE);
        findViewById(R.id.thumb).setVisibility(View.VISIBLE);
        // Showing the OSD restarts the timer, as each drag step does.
        startTimer();

    }

    @Override
    public void hideOSD() {

        // In portrait the toolbar stays visible even while the rest of the OSD is hidden; only
        // landscape hides it.
        if (getResources().getConfiguration().orientation==
                Configuration.ORIENTATION_PORTRAIT) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        current_time.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        findViewById(R.id.description_layout).setVisibility(View.GONE);
        playpause.setVisibility(View.GONE);
        findViewById(R.id.thumb).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up navigation finishes the activity, calls updateHostory and pauses playback. It
            // returns true so the event is not passed on.
            case android.R.id.home: {
                finish();
                updateHostory();
                if (livePlayer!=null) livePlayer.setPlayWhenReady(false);
                return true;
            }
            default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("CASTSTATE","onresume");
        Metrics.sendEvent(this,"play","init",0);

        // Sets Garbage.reload_channel_rec to true on every resume.
        Garbage.reload_channel_rec=true;

        ((Application24htv)this.getApplication()).setCurrentActivity(this);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        float width=size.x;
        int height=size.y;
        float density = getResources().getDisplayMetrics().density;
        // Repeats the portrait layout from onConfigurationChanged, so the correct layout is
        // applied even when the activity resumes without a rotation.
        if (getResources().getConfiguration().orientation==
                Configuration.ORIENTATION_PORTRAIT) {
            Log.e("ORIENTATION","PROTRAIT");
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)width*9/16);
            surfaceContainer.setLayoutParams(params);
            thumb_offset=(int)((width-2)/2);
            params=(RelativeLayout.LayoutParams)epgContainer.getLayoutParams();
            params.removeRule(RelativeLayout.RIGHT_OF);
            params.addRule(RelativeLayout.BELOW, R.id.surfaceContainer);
            epgContainer.setLayoutParams(params);
            epgContainer.setVisibility(View.VISIBLE);
            switchPlayerFullScreen();
        } else {
            Log.e("ORIENTATION","LANDSCAPE");
            switchPlayerFullScreen();
        }

        // With no current profile, the profile is recovered first. The callback ignores its result
        // and error and always calls loadData.
        if (User.current_profile==null) {
            User.recoverProtocol(PhoneChannelActivity.this, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                    loadData();
                }
            });
        } else loadData();
    }
}
