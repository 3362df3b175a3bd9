/*
 * Opens one program filter on its own screen. A ProgramFilter is built from the intent's filter_id
 * and filter_name and handed to a new ShowsFragment. That fragment is placed in
 * fragment_container. The toolbar shows filter_name, and its up arrow closes the screen.
 */
package ru.ag.a24htv;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.MainFragments.ShowsFragment;

/**
 * One program filter (filter_id, filter_name) on its own screen: the drawer page's ShowsFragment,
 * 20 programs a page. Without filter_id it closes.
 */
public class SubfilterActivity extends AppCompatActivity {

    ShowsFragment shows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subfilter);
        // -1 marks a missing extra; the screen closes before any view or fragment is set up.
        int filter_id = getIntent().getIntExtra("filter_id", -1);
        if (filter_id == -1) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("filter_name"));

        shows = new ShowsFragment();
        try {
            // The filter is built from a small JSON object holding only id and name, and is set
            // before the fragment is committed.
            shows.setFilter(new ProgramFilter(new JSONObject().put("id", filter_id).put("name", getIntent().getStringExtra("filter_name"))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commitNow runs the transaction at once, so the fragment is attached before onCreate
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, shows).commitNow();
    }

    @Override
    protected void onResume() {
        // Each resume registers this screen with Application24htv as the current activity.
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);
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
