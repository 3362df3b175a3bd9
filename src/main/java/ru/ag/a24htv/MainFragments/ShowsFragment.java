/*
 * Loads one program filter's programs into a grid in pages, starting with the first page when the
 * view is created. The programs list is shared: the adapter draws it, new pages are appended to
 * it, and its size is the offset of the next request. Scrolling to the end calls uploadMore. Two
 * flags gate that call, so only one request runs at a time and none runs after the last page.
 * setFilter must be called before the view is created, or nothing is loaded.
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
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.DataAdapters.ProgramListViewAdapter;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;

/**
 * A program filter without sub-filters: its programs in a grid, 20 a page, the next page asked
 * when the grid is scrolled to its end.
 */
public class ShowsFragment extends Fragment {

    /**
     * Stays null until setFilter is called; with null, onCreateView asks for nothing.
     */
    private ProgramFilter filter;
    /**
     * The same list object is given to the adapter, so appending to it and calling
     * notifyDataSetChanged shows the new programs.
     */
    private ArrayList<Program> programs = new ArrayList<>();
    private ProgramListViewAdapter adapter;
    /**
     * Set when a request starts and cleared by either callback; while it is true, uploadMore
     * returns at once.
     */
    private boolean is_loading = false;
    /**
     * Set once a page comes back with fewer than 20 items, which stops all later requests until it
     * is reset.
     */
    private boolean is_last = false;

    /**
     * Only stores the filter; the programs are loaded the next time onCreateView runs.
     */
    public void setFilter(ProgramFilter filter) {
        this.filter = filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shows, container, false);
        GridView programsList = view.findViewById(R.id.programsList);
        // ProgramListViewAdapter sizes its covers for 3 columns in portrait and 4 in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            programsList.setNumColumns(3);
        } else {
            programsList.setNumColumns(4);
        }
        adapter = new ProgramListViewAdapter(getActivity(), R.layout.program_list_item, programs);
        programsList.setAdapter(adapter);
        programsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Metrics.sendEvent(getActivity(), "show_program", 0);
                Intent intent = new Intent(getActivity(), ProgramActivity.class);
                // The position indexes programs directly because the adapter is built over that
                // same list.
                intent.putExtra("program_id", programs.get(position).id);
                // Started through the activity, so the result code goes to the activity's
                // onActivityResult and not to this fragment.
                getActivity().startActivityForResult(intent, 0);
            }
        });
        programsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires often. Example: first 12, visible 8, total 20 gives 12+8 == 20,
                // so the next page is asked for. The flags absorb repeated calls. The total > 0
                // test keeps the empty grid's first layout from triggering a request.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    uploadMore();
                }
            }
        });
        if (filter != null) {
            // Clearing and resetting is_last makes a recreated view start again at offset 0
            // instead of appending a second copy of the list.
            programs.clear();
            is_last = false;
            uploadMore();
        }
        return view;
    }

    /**
     * Asks for the 20 programs after those already shown. Nothing is asked while a page is
     * loading, nor after a page came back shorter than 20 (the filter has no more).
     */
    public void uploadMore() {
        if (is_loading || is_last) return;
        is_loading = true;
        // The offset is the count already held. Example: after two full pages, programs.size() is
        // 40, so 20 are asked from 40.
        Api24htv.getInstance(getActivity()).getProgramsByFilter(filter.id, "", 20, programs.size(), new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    // An answer that is not a JSON array only logs the error; is_last stays as it
                    // was and is_loading is still cleared below.
                    JSONArray array = new JSONArray(result.toString());
                    for (int i = 0; i < array.length(); i++) {
                        programs.add(new Program(array.getJSONObject(i)));
                    }
                    // A 13-item page sets is_last. A full page of exactly 20 leaves it false, so
                    // one more request is made, and that one may come back empty.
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
                // A failure only clears the flag, so the next scroll to the end asks again at the
                // same offset.
                is_loading = false;
            }
        });
    }
}
