// Shell: filled by the issue on live player
package ru.ag.a24htv;

import android.os.Handler;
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

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.DayOfSchedule;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Schedule;
import ru.ag.a24htv.DataAdapters.DayOfScheduleAdapter;
import ru.ag.a24htv.DataAdapters.ScheduleDayListViewAdapter;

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
    public ArrayList<Schedule> schedules_episodes_list;
    public ArrayList<DayOfSchedule> days;
    public ArrayList<DayOfSchedule> epg_days;
    public DayOfScheduleAdapter daysAdapter;
    public Schedule current_episode;
    public String screen_url = "";
    public boolean isPlayingBlackout = false;
    public boolean isFullScreen = false;
    public boolean finger_on = false;
    public boolean scrollOn = false;
    public int thumb_offset = 0;
    public Toast toastArchive;
    public Handler mHandler;

    public void initCommonElements() {
    }

    public void loadData() {
    }

    public void loadStream() {
    }

    @Override
    public void loadCurrentDay(DayOfSchedule day) {
    }

    public void refreshCurrent(int timestamp) {
    }

    public void buildProgress() {
    }

    public void rebuildProgress() {
    }

    public void scrollToCurrent() {
    }

    void rebuildDescription() {
    }

    public void showOSD() {
    }

    public void hideOSD() {
    }

    public void startTimer() {
    }

    public void updateHostory() {
    }

    @Override
    public void showDialog(ArrayList<Packet> packets, String name, int channel_id) {
    }
}
