/*
 * Shows a pageable grid of videos for the genre id passed in the intent, and opens the video
 * screen or the search screen from it. onCreate sets up the window, toolbar, grid and listeners.
 * onResume calls loadData, which clears the shared videos list and fetches the first 20 items.
 * Scrolling to the end calls uploadMore, which appends the next 20 from the current list size. The
 * is_loading flag keeps paging off until a first-page request has answered. A RESULT_FIRST_USER
 * result from a child screen closes this one with the same result.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.VideoListViewAdapter;

public class GenreActivity extends AppCompatActivity {

    /**
     * Renders the videos list, so every change to that list is followed by notifyDataSetChanged.
     */
    private VideoListViewAdapter adapter;
    /**
     * Holds the genre_id extra; -1 means the intent had none, and loadData then closes the screen.
     */
    private int filter_id;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.custom_toolbar) RelativeLayout customToolbar;
    @BindView(R.id.videosList) ExpandableHeightGridView videosList;

    @BindView(R.id.pullToRefresh) SwipeRefreshLayout pullToRefresh;

    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.search) ImageView mSearchWidget;


    /**
     * Shared by the adapter, the first-page load, paging and the click listener; positions in the
     * grid index straight into it.
     */
    ArrayList<Video> videos;

    /**
     * Starts true so that scroll events before the first load answers cannot start paging.
     */
    private boolean is_loading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);
        ButterKnife.bind(this);
        // Converts 7 dp into pixels for the grid's side padding below.
        final float scale = getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.MainBack));
        }
        // On Android 9 and later the window draws under the system bars, so the toolbar grows by
        // the status bar height and is padded to keep its content below it. The bottom gradient
        // takes the navigation bar height, and the grid's top padding clears the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window w = GenreActivity.this.getWindow();
            w.setNavigationBarColor(GenreActivity.this.getResources().getColor(R.color.FullTransparent));
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            int correct_height = toolbar.getLayoutParams().height + Application24htv.getStatusbarHeight(this);
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = correct_height;
            toolbar.setLayoutParams(params);
            toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);

            FrameLayout.LayoutParams scrim_params = (FrameLayout.LayoutParams) findViewById(R.id.navbar_gradient).getLayoutParams();
            scrim_params.height = Application24htv.getNavbarHeight(this);
            findViewById(R.id.navbar_gradient).setLayoutParams(scrim_params);
            findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);
            videosList.setPadding((int) (7 * scale), Application24htv.getStatusbarHeight(this) + Garbage.status_padding, (int) (7 * scale), 0);
        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The custom toolbar is hidden while the action bar is set up and shown again below,
            // once the default title is turned off.
            customToolbar.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.bringToFront();
        }
        // Tablets may rotate; other devices stay portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        customToolbar.setVisibility(View.VISIBLE);
        mSearchWidget.setVisibility(View.VISIBLE);

        // A missing genre_id gives -1, which loadData treats as a reason to close the screen.
        int id = getIntent().getIntExtra("genre_id", -1);
        String name = getIntent().getStringExtra("genre_name");
        String template = getIntent().getStringExtra("template");

        mTitleTextView.setText(name);
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        filter_id = id;
        videos = new ArrayList<>();
        Log.e("FILTER_ID", String.valueOf(id));
        Log.e("TEMPLATE", String.valueOf(template));

        adapter = new VideoListViewAdapter(GenreActivity.this, R.layout.genre_video_item, videos, true);
        // Three columns in portrait and five in landscape; the orientation is read once here.
        if (GenreActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videosList.setNumColumns(3);
        } else {
            videosList.setNumColumns(5);
        }
        videosList.setAdapter(adapter);
        videosList.setExpanded(false);
        videosList.setOnItemClickListener(new VideoItemClickListener());
        videosList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int preLast;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // lastItem equals totalItemCount when the last row is on screen. preLast holds the
                // count that last triggered paging, so each distinct list length pages once. With
                // 20 items, reaching item 20 calls uploadMore once. An empty grid gives 0 and 0,
                // which matches preLast's first value and so does not page.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) {
                        preLast = lastItem;
                        uploadMore();
                        // to avoid multiple calls for last item
                    }
                }
            }
        });
        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(GenreActivity.this, SearchActivity.class), 0);
            }
        });
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; the reload shows no progress of its own.
                pullToRefresh.setRefreshing(false);
                videos.clear();
                adapter.notifyDataSetChanged();
                loadData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);

        // Sent on every resume, including returns from the video and search screens.
        Metrics.sendEvent(GenreActivity.this, "filter_view ", 0);

        // With no current profile, the profile is restored first and the list loads only in its
        // callback.
        if (User.current_profile == null) {
            User.recoverProtocol(GenreActivity.this, new APICallback() {
                @Override
                public void callback(Object object, Object error) {
                    loadData();
                }
            });
        } else {
            loadData();
        }
    }

    private void loadData() {
        // Closing here covers a missing genre_id, since every load goes through this check.
        if (filter_id == -1) {
            finish();
            return;
        } else {
            if (videos == null) {
                videos = new ArrayList<>();
            }
            // Clearing first means that each resume shows a fresh first page rather than adding to
            // the old list.
            if (videos.size() != 0) {
                videos.clear();
                adapter.notifyDataSetChanged();
            }


            Api24htv api = Api24htv.getInstance(this);
            is_loading = true;
            // Requests 20 items from offset 0 for this genre. Both callbacks reset is_loading, so
            // paging starts whichever one runs.
            api.getVideosByGenre(filter_id, "", 20, 0, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                    try {
                        JSONArray array = new JSONArray(result.toString());
                        for (int i = 0; i < array.length(); i++) {
                            videos.add(new Video(array.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                        videosList.invalidate();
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
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return false;
        }

    }

    /**
     * Appends the next page, starting where the list now ends. With 40 items loaded it asks for 20
     * from offset 40. It does nothing while a first-page load is running.
     */
    public void uploadMore() {
        Api24htv api = Api24htv.getInstance(this);
        if (!is_loading) {
            final int offset = videos.size();
            api.getVideosByGenre(filter_id, "", 20, offset, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                    // A page asked for before the list was reloaded no longer fits it.
                    if (videos.size() != offset) return;
                    try {
                        JSONArray array = new JSONArray(result.toString());
                        for (int i = 0; i < array.length(); i++) {
                            videos.add(new Video(array.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                        videosList.invalidate();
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen that ended with RESULT_FIRST_USER closes this screen too and passes the
        // same code up.
        if (resultCode == RESULT_FIRST_USER) {
            setResult(resultCode);
            finish();
        }
    }

    private class VideoItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(android.widget.AdapterView<?> a, View v, int position, long id) {

            Metrics.sendEvent(GenreActivity.this, "show_video", 0);
            // The click position indexes the shared list directly, which holds because the adapter
            // is built on the same list.
            Video video = videos.get(position);
            Intent intent = new Intent(GenreActivity.this, VODActivity.class);
            intent.putExtra("video_id", video.id);
            // Started for a result so that the video screen's result comes back through
            // onActivityResult.
            startActivityForResult(intent, 0);

        }
    }
}
