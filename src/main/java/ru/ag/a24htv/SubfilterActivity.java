package ru.ag.a24htv;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.DataAdapters.ProgramListViewAdapter;

/**
 * One program filter (filter_id, filter_name) in a grid, 20 programs a page, the next page asked
 * when the grid is scrolled to its end. Without filter_id it closes.
 */
public class SubfilterActivity extends AppCompatActivity {

    private int filter_id;
    private ArrayList<Program> programs = new ArrayList<>();
    private ProgramListViewAdapter adapter;
    private boolean is_loading = false;
    private boolean is_last = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subfilter);
        filter_id = getIntent().getIntExtra("filter_id", -1);
        if (filter_id == -1) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("filter_name"));

        GridView programsList = findViewById(R.id.programsList);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            programsList.setNumColumns(3);
        } else {
            programsList.setNumColumns(4);
        }
        adapter = new ProgramListViewAdapter(this, R.layout.program_list_item, programs);
        programsList.setAdapter(adapter);
        programsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Metrics.sendEvent(SubfilterActivity.this, "show_program", 0);
                Intent intent = new Intent(SubfilterActivity.this, ProgramActivity.class);
                intent.putExtra("program_id", programs.get(position).id);
                startActivityForResult(intent, 0);
            }
        });
        programsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    uploadMore();
                }
            }
        });
        uploadMore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);
    }

    /**
     * Asks for the 20 programs after those already shown; nothing while a page is loading or
     * after a page shorter than 20.
     */
    public void uploadMore() {
        if (is_loading || is_last) return;
        is_loading = true;
        Api24htv.getInstance(this).getProgramsByFilter(filter_id, "", 20, programs.size(), new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONArray array = new JSONArray(result.toString());
                    for (int i = 0; i < array.length(); i++) {
                        programs.add(new Program(array.getJSONObject(i)));
                    }
                    is_last = array.length() < 20;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                is_loading = false;
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                is_loading = false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
