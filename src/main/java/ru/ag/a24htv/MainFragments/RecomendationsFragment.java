/*
 * Shows the home page as a list of rows, one GlobalFilter each, drawn by MainFilterAdapter.
 * onCreateView builds an empty list and fetches the feed, which fills it. MainActivity calls
 * checkFlagsAndRefresh to reload or rebind the rows after changes elsewhere.
 */
package ru.ag.a24htv.MainFragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.MainFilterAdapter;
import ru.ag.a24htv.R;

/**
 * Home page (menu position 0): the rows of the home feed, one GlobalFilter each, shown by
 * MainFilterAdapter. The adapter's context is the activity, which must be MainActivity.
 */
public class RecomendationsFragment extends Fragment {

    ListView filtersList;
    /**
     * The adapter shares this list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    ArrayList<GlobalFilter> filters;
    MainFilterAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recomendations, container, false);
        filtersList = view.findViewById(R.id.filtersList);
        filters = new ArrayList<>();
        adapter = new MainFilterAdapter(getActivity(), R.layout.global_filter_item, filters);
        filtersList.setAdapter(adapter);
        loadData();
        return view;
    }

    private void loadData() {
        // The list starts empty and fills when the reply arrives.
        Api24htv.getInstance(getActivity()).getHomeFeed(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONArray arr = new JSONArray(result.toString());
                    // Cleared only once the reply parses as an array, so a failed or malformed
                    // reply leaves the old rows.
                    filters.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        filters.add(new GlobalFilter(arr.getJSONObject(i)));
                    }
                    // A parse error part-way leaves the rows read so far, shown once the adapter
                    // is next told of a change.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // Failure only logs; the rows on screen stay.
                Log.e("RECOMENDATIONS", "FEED " + String.valueOf(result));
            }
        });
    }

    /**
     * Changed favourites reload the whole feed. Otherwise the rows are bound again, and the rows
     * whose reload flags (Garbage.reload_channel_rec, reload_video_rec) are set fetch anew.
     */
    public void checkFlagsAndRefresh() {
        // Before onCreateView there is no adapter and nothing to refresh.
        if (adapter == null) {
            return;
        }
        // The player sets this flag after a favourite is added or removed. Because the favourites
        // row can change, the whole feed is fetched again.
        if (User.favsChanged) {
            loadData();
        } else if (Garbage.reload_channel_rec || Garbage.reload_video_rec) {
            // Rebinding lets the rows whose reload flags are set fetch again, while the other rows
            // keep what they hold.
            adapter.notifyDataSetChanged();
        }
    }
}
