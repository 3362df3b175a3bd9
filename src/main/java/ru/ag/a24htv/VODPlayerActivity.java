/*
 * Loads the HLS stream URL for one episode of a video from the API, then builds an ExoPlayer that
 * starts at the requested second and plays as soon as it is ready. The player exists only after
 * the stream request succeeds, so the lifecycle methods check for null before touching it. Pausing
 * stops playback and sends the current second to the watch history, and destroying releases the
 * player. If the stream request fails, the screen shows a toast and closes.
 */
package ru.ag.a24htv;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one episode (video_id, episode_id) of a video from position seconds and saves the
 * position to the watch history when left.
 */
public class VODPlayerActivity extends AppCompatActivity {

    /**
     * Both ids are read from the intent in onCreate and sent back unchanged in the history record
     * that onPause saves.
     */
    private int video_id;
    private int episode_id;
    /**
     * Stays null until the stream callback builds the player, and is set back to null in
     * onDestroy; tests read this field to wait for playback.
     */
    public SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        // A missing video_id becomes -1; the request is still sent with it, and any failure goes
        // through the error callback below.
        video_id = getIntent().getIntExtra("video_id", -1);
        episode_id = getIntent().getIntExtra("episode_id", 0);
        // Start position in whole seconds; 0 when the caller passes none.
        final int position = getIntent().getIntExtra("position", 0);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("video_name"));

        // The first callback receives the stream answer on success, the second receives the
        // failure.
        Api24htv.getInstance(this).getVideoStream(video_id, episode_id, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    // The answer's text is parsed as a JSON object; if it is not an object or has
                    // no "hls" key, the exception is printed and no player is created.
                    String url = new JSONObject(result.toString()).getString("hls");
                    player = new SimpleExoPlayer.Builder(VODPlayerActivity.this).build();
                    ((PlayerView) findViewById(R.id.playerView)).setPlayer(player);
                    // Seconds become milliseconds as a long, for example 42 becomes 42000;
                    // multiplying by 1000L keeps large positions from overflowing int.
                    player.setMediaItem(MediaItem.fromUri(url), position * 1000L);
                    player.prepare();
                    player.setPlayWhenReady(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // A failed stream request logs the answer, tells the user and closes the screen,
                // so no player is ever built.
                Log.e("VODPLAYER", String.valueOf(result));
                Toast.makeText(VODPlayerActivity.this, R.string.video_not_accessible, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);
        // Resuming continues playback after onPause stopped it; before the stream arrives there is
        // nothing to resume.
        if (player != null) player.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With no player yet (stream still loading or failed) there is no position worth saving.
        if (player == null) return;
        player.setPlayWhenReady(false);
        try {
            JSONObject obj = new JSONObject();
            obj.put("video_id", video_id);
            obj.put("episode_id", episode_id);
            // Milliseconds are cut to whole seconds, for example 42999 becomes 42.
            obj.put("seconds", (int) (player.getCurrentPosition() / 1000));
            // The save is fire-and-forget: success is ignored and a failure is only logged, so
            // leaving the screen never waits on it.
            Api24htv.getInstance(this).saveHistory(obj, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                }
            }, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                    Log.e("VODPLAYER", String.valueOf(result));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has already run and saved the position before this; release frees the decoder,
        // and the null keeps later lifecycle calls from using a released player.
        if (player != null) player.release();
        player = null;
    }
}
