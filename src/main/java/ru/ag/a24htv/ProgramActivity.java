/*
 * Shows a program card and its list of airings. setContentView is done in initLayout and
 * everything else in initSpecificElements, both overrides of Basic24htvActivity. The program is
 * fetched by id and stays null until the answer is parsed. showProgram runs only from that
 * callback and is the only reader of the program. The airings list is backed by program.schedule,
 * so tap positions index straight into it.
 */
package ru.ag.a24htv;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.DataAdapters.ChannelAdapter;
import ru.ag.a24htv.DataAdapters.EpidosedListViewAdapter;

/**
 * Program card (program_id) and its airings; an airing that has started plays its archive on its
 * channel under the channel tap rules (PIN, access error, buy dialog). Without program_id it closes.
 */
public class ProgramActivity extends Basic24htvActivity {

    /**
     * Null until the getProgram answer is parsed; only code that runs after showProgram may read
     * it.
     */
    private Program program;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_program);
    }

    @Override
    public void initSpecificElements(Bundle savedInstanceState) {
        // -1 marks a missing extra, so an id of exactly -1 also closes the screen.
        int program_id = getIntent().getIntExtra("program_id", -1);
        if (program_id == -1) {
            finish();
            return;
        }
        // cancelDialog dismisses the PIN panel through the inherited hideParental, which
        // channelClick's PIN rule may open on this screen.
        findViewById(R.id.cancelDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideParental();
            }
        });

        Api24htv.getInstance(this).getProgram(program_id, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONObject json = new JSONObject(result.toString());
                    program = new Program(json);
                    // A missing or null schedule becomes an empty array, so createSchedule always
                    // gets an array and the list simply shows no airings.
                    program.createSchedule(json.has("schedule") && !json.isNull("schedule") ? json.getJSONArray("schedule") : new JSONArray());
                    showProgram();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                Log.e("PROGRAM", String.valueOf(result));
            }
        });
    }

    @Override
    protected void onResume() {
        // Each resume registers this screen with Application24htv as the current activity, after
        // the base onResume has run.
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);
    }

    private void showProgram() {
        ((TextView) findViewById(R.id.title)).setText(program.title);
        ((TextView) findViewById(R.id.title)).setTypeface(Garbage.fontSemibold);
        // The info line is the year followed by every country and genre, comma-joined: year
        // "2010", country "Russia", genre "Drama" gives "2010, Russia, Drama".
        String info = program.year;
        for (int i = 0; i < program.countries.size(); i++) info = info + ", " + program.countries.get(i).name;
        for (int i = 0; i < program.genres.size(); i++) info = info + ", " + program.genres.get(i).name;
        ((TextView) findViewById(R.id.info)).setText(info);
        ((TextView) findViewById(R.id.description)).setText(program.description);
        // The first image is used only when cover is empty and at least one image exists;
        // otherwise cover is loaded as it is.
        Glide.with(this).load(program.cover.equals("") && program.img.size() > 0 ? program.img.get(0).src : program.cover).into((ImageView) findViewById(R.id.cover));

        ListView episodesList = findViewById(R.id.episodesList);
        episodesList.setAdapter(new EpidosedListViewAdapter(this, R.layout.program_episode_item, program.schedule));
        episodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // episode.timestamp is in Unix seconds, hence the division by 1000: with now at
                // 1001 s, an airing at 1000 plays and one at 1001 does not.
                Program.Episode episode = program.schedule.get(position);
                // Only an airing that has started has an archive to play; the channel tap rules
                // decide whether it may.
                if (episode.channel != null && episode.timestamp < System.currentTimeMillis() / 1000) {
                    // The airing's start and duration go along with the channel, so channelClick
                    // gets the exact stretch to play.
                    ChannelAdapter.channelClick(ProgramActivity.this, episode.channel, episode.timestamp, episode.duration);
                }
            }
        });
    }
}
