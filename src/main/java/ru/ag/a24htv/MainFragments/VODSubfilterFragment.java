/*
 * Shows one video filter from the drawer as a spinner of its sub-filters and a grid of the chosen
 * sub-filter's videos. When the view is built, the filter is found from MainActivity's menu
 * position, its sub-filters are listed, the default is selected, and the first page is loaded.
 * Choosing another sub-filter clears the videos and loads from offset 0. uploadMore is gated by
 * is_loading and is_last, pages by the count of videos already held, and it drops any answer that
 * arrives after the chosen sub-filter has changed.
 */
package ru.ag.a24htv.MainFragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.VideoListViewAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.VODActivity;

/**
 * A video filter with template "subfilter": a chooser of its sub-filters and the chosen one's
 * videos in a grid, 20 a page.
 */
public class VODSubfilterFragment extends Fragment {

    /**
     * -1 unless setDefaultSubfilter is called before the view is created; a value that matches no
     * sub-filter leaves the first one selected.
     */
    private int defaultSubfilter = -1;
    private ArrayList<VideoFilter> filters = new ArrayList<>();
    /**
     * The sub-filter whose videos are shown; uploadMore compares it by reference to spot stale
     * answers.
     */
    private VideoFilter subfilter;
    private ArrayList<Video> videos = new ArrayList<>();
    private VideoListViewAdapter adapter;
    private boolean is_loading = false;
    private boolean is_last = false;

    /**
     * The id of the sub-filter chosen when the page opens; the first one otherwise.
     */
    public void setDefaultSubfilter(int subfilter) {
        defaultSubfilter = subfilter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod_subfilter, container, false);
        // The drawer position minus two and minus the number of program filters gives the index in
        // the video filter list. Example: position 7 with 3 program filters gives index 2, the
        // third video filter.
        VideoFilter filter = Garbage.videoFilters.get(((MainActivity) getActivity()).current_position - 2 - Garbage.filters.size());
        filters.clear();
        // A filter with no sub-filters becomes its own single choice, so the spinner and the index
        // lookups below are never empty.
        if (filter.filters != null) {
            filters.addAll(filter.filters);
        } else {
            filters.add(filter);
        }
        ArrayList<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < filters.size(); i++) {
            names.add(filters.get(i).name);
            // If several sub-filters share the default id, the last match wins.
            if (filters.get(i).id == defaultSubfilter) selected = i;
        }
        Spinner subfilterSpinner = view.findViewById(R.id.subfilterSpinner);
        // The drawer's white rows, readable on the dark page and drop-down
        ArrayAdapter<String> namesAdapter = new ArrayAdapter<>(getActivity(), R.layout.drawer_list_item, R.id.name, names);
        subfilterSpinner.setAdapter(namesAdapter);
        // This is selected before the listener is attached, and subfilter is set to the same item
        // further down. When the spinner reports its initial selection, the guard below finds no
        // change and sends no second request.
        subfilterSpinner.setSelection(selected);
        subfilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Picking the sub-filter already shown does nothing, so its loaded pages are kept.
                if (subfilter == filters.get(position)) return;
                subfilter = filters.get(position);
                // The grid is emptied right away so the old sub-filter's videos do not stay
                // visible while the new page loads. If a request is still running, uploadMore
                // returns, and that request's callback re-asks for the new sub-filter.
                videos.clear();
                adapter.notifyDataSetChanged();
                is_last = false;
                uploadMore();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        GridView videosList = view.findViewById(R.id.videosList);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videosList.setNumColumns(3);
        } else {
            // In landscape the filter's ct_flag picks 5 columns instead of 3; the same flag is
            // passed to the adapter.
            videosList.setNumColumns(filter.ct_flag ? 5 : 3);
        }
        adapter = new VideoListViewAdapter(getActivity(), R.layout.genre_video_item_high, videos, filter.ct_flag);
        videosList.setAdapter(adapter);
        videosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Metrics.sendEvent(getActivity(), "show_video", 0);
                Intent intent = new Intent(getActivity(), VODActivity.class);
                // The position indexes videos, the list the adapter was built over.
                intent.putExtra("video_id", videos.get(position).id);
                getActivity().startActivityForResult(intent, 0);
            }
        });
        videosList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same end-of-grid test as the program grid: for example 12 + 8 == 20 asks for the
                // next page, and an empty grid asks for nothing.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    uploadMore();
                }
            }
        });
        // The initial load, done here instead of in the spinner listener, whose first callback the
        // guard above ignores.
        subfilter = filters.get(selected);
        videos.clear();
        is_last = false;
        uploadMore();
        return view;
    }

    /**
     * Asks for the chosen sub-filter's next 20 videos; nothing while a page is loading or after a
     * short page. A page that answers after another sub-filter was chosen is dropped.
     */
    public void uploadMore() {
        if (is_loading || is_last) return;
        is_loading = true;
        // Captured when the request is sent, so the callback can tell whether the user switched
        // sub-filters meanwhile.
        final VideoFilter asked = subfilter;
        // Offset is the number of videos already held. Example: after one full page it is 20.
        Api24htv.getInstance(getActivity()).getVideosByGenre(asked.id, "", 20, videos.size(), new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // Cleared before the stale check, so the re-request below is not blocked by its
                // own flag.
                is_loading = false;
                // Example: A's first page is loading when B is chosen. The videos were cleared and
                // B's request was skipped, so A's answer is dropped here and B is asked from
                // offset 0.
                if (asked != subfilter) {
                    uploadMore();
                    return;
                }
                try {
                    JSONArray array = new JSONArray(result.toString());
                    for (int i = 0; i < array.length(); i++) {
                        videos.add(new Video(array.getJSONObject(i)));
                    }
                    // A page shorter than 20 marks the end of this sub-filter; choosing a
                    // sub-filter resets the flag.
                    is_last = array.length() < 20;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // A failure only clears the flag, so a later call can ask again.
                is_loading = false;
            }
        });
    }
}
