/*
 * Shows a video card. The video is fetched by id, and the callback builds the page: the info line,
 * cover, one heading plus horizontal episode list per season, and the watch button. The watch
 * button asks User.hasAmediateka about the video's source. With access it sends a play event and
 * starts VODPlayerActivity for a result; without it, it opens the buy dialog with the packets from
 * Garbage.hasAmediateka. When any activity started from here returns, the video is fetched again
 * and merged into the same Video object, and every season adapter is notified.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.SeasonEpisodesAdapter;

/**
 * Video card (video_id) with its seasons of episodes and a watch button; without access to the
 * video's source the packets that give it are offered. Without video_id it closes.
 */
public class VODActivity extends AppCompatActivity implements HasBuyDialog {

    /**
     * Kept so onActivityResult can request the same video again.
     */
    private int video_id;
    /**
     * Null until the first answer is parsed; onActivityResult checks for that before refreshing.
     */
    public Video video;
    /**
     * One adapter per season, in season order, kept only so they can all be notified after a
     * refresh.
     */
    private ArrayList<SeasonEpisodesAdapter> seasonAdapters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        video_id = getIntent().getIntExtra("video_id", -1);
        if (video_id == -1) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        Api24htv.getInstance(this).getVideo(video_id, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    video = new Video(new JSONObject(result.toString()));
                    showVideo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                Log.e("VIDEO", String.valueOf(result));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);
    }

    private void showVideo() {
        ((TextView) findViewById(R.id.title)).setText(video.title);
        ((TextView) findViewById(R.id.title)).setTypeface(Garbage.fontSemibold);
        String info = video.year;
        for (int i = 0; i < video.countries.size(); i++) info = info + ", " + video.countries.get(i).name;
        for (int i = 0; i < video.genres.size(); i++) info = info + ", " + video.genres.get(i).name;
        // Example: year "2015", genre "Drama", age 16 gives "2015, Drama, 16+"; age 0 adds
        // nothing.
        if (video.age > 0) info = info + ", " + video.age + "+";
        ((TextView) findViewById(R.id.info)).setText(info);
        ((TextView) findViewById(R.id.description)).setText(video.description);
        Glide.with(this).load(video.cover).into((ImageView) findViewById(R.id.cover));

        LinearLayout seasonsContainer = findViewById(R.id.seasonsContainer);
        // Density turns dp into pixels for the heading padding: 8 dp above and 4 dp below, 16 and
        // 8 px at density 2.0.
        final float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < video.seasons.size(); i++) {
            TextView seasonName = new TextView(this);
            // The season number is passed as the format argument of the season string.
            seasonName.setText(getString(R.string.season, video.seasons.get(i).number));
            seasonName.setTextColor(getResources().getColor(R.color.White));
            seasonName.setPadding(0, (int) (8 * density), 0, (int) (4 * density));
            seasonsContainer.addView(seasonName);
            RecyclerView episodesList = new RecyclerView(this);
            episodesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            SeasonEpisodesAdapter adapter = new SeasonEpisodesAdapter(this, video.seasons.get(i).episodes, video);
            seasonAdapters.add(adapter);
            episodesList.setAdapter(adapter);
            seasonsContainer.addView(episodesList);
        }

        findViewById(R.id.watchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A series continues from its first unfinished episode; a film has no episodes.
                Video.Episode episode = video.seasons.size() > 0 ? video.searchEpisode() : video.createEmptyEpisode();
                // Access is checked by the video's source id, not by the video itself.
                if (User.hasAmediateka(video.source_id)) {
                    Metrics.sendEvent(VODActivity.this, "play", 0);
                    Intent intent = new Intent(VODActivity.this, VODPlayerActivity.class);
                    intent.putExtra("video_id", video.id);
                    intent.putExtra("episode_id", episode.id);
                    // history_pos is handed over as the position to start from.
                    intent.putExtra("position", episode.history_pos);
                    // An episode with an empty title falls back to the video's title.
                    intent.putExtra("video_name", episode.title.equals("") ? video.title : episode.title);
                    intent.putExtra("age_rating", String.valueOf(video.age));
                    startActivityForResult(intent, 0);
                } else {
                    // The name and channel_id arguments are not used by showDialog here; it builds
                    // its own text from video.title.
                    showDialog(Garbage.hasAmediateka(video.source_id), "", video.id);
                }
            }
        });
    }

    /**
     * Back from the player: the episodes' positions are read again (Video.update) and redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the first answer never arrived there is nothing to refresh; otherwise any returning
        // activity, whatever its request code, triggers a refetch.
        if (video == null) return;
        Api24htv.getInstance(this).getVideo(video_id, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    // update is applied to the object the season adapters were given, so notifying
                    // them is enough to redraw the new positions.
                    video.update(new JSONObject(result.toString()));
                    for (int i = 0; i < seasonAdapters.size(); i++) seasonAdapters.get(i).notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
            }
        });
    }

    /**
     * The packets that give the video (at most the first 3), each opening its PacketActivity;
     * tapping the background closes it.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String name, int channel_id) {
        // With title X the text is the video string, then "X" in quotes, then in_following_packets
        // formatted with an empty argument.
        HasBuyDialog.showBuyDialog(this, packets, getString(R.string.video) + " \"" + video.title + "\" " + getString(R.string.in_following_packets, ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the screen, and true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
