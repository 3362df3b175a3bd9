/*
 * Lists the sub-filters of the video filter chosen in the drawer, each as a titled horizontal
 * strip of its videos. invalidateList fills the shared filters list from MainActivity's current
 * position. The adapter binds each row, and a row with no cached videos fetches its first 20.
 * Fetched videos are stored on the VideoFilter itself, so rebinding a row reuses them. A
 * sub-filter whose answer is empty is removed from the list.
 */
package ru.ag.a24htv.MainFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.GenreVideoAdapter;
import ru.ag.a24htv.GenreActivity;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.R;

/**
 * A video filter page: one row of videos per sub-filter of the filter chosen in the drawer; a
 * row's title opens that sub-filter in GenreActivity.
 */
public class VideosFragment extends Fragment {

    /**
     * Backs the adapter and is refilled in place by invalidateList, so the adapter always sees the
     * same list object.
     */
    private ArrayList<VideoFilter> filters = new ArrayList<>();
    private ArrayAdapter<VideoFilter> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        ListView filtersList = view.findViewById(R.id.filtersList);
        adapter = new VideoFilterAdapter(getActivity(), filters);
        filtersList.setAdapter(adapter);
        // Runs after the adapter exists, because invalidateList does nothing while the adapter is
        // null.
        invalidateList();
        return view;
    }

    /**
     * Rebuilds the rows from MainActivity's current video filter (menu position after home, live
     * TV and the program filters); a filter without sub-filters is its own single row.
     */
    public void invalidateList() {
        // Before onCreateView there is no adapter to notify, so a call made then is ignored; the
        // view's creation fills the list later.
        if (adapter == null) return;
        // Same index rule as the sub-filter page. Example: position 6 with 2 program filters gives
        // video filter index 2.
        VideoFilter filter = Garbage.videoFilters.get(((MainActivity) getActivity()).current_position - 2 - Garbage.filters.size());
        filters.clear();
        if (filter.filters != null) {
            filters.addAll(filter.filters);
        } else {
            filters.add(filter);
        }
        // The list is changed in place, so this redraws the rows with the new sub-filters.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds one sub-filter per row. Each row gets its own horizontal RecyclerView over that
     * sub-filter's cached video list.
     */
    private class VideoFilterAdapter extends ArrayAdapter<VideoFilter> {

        public VideoFilterAdapter(Context context, ArrayList<VideoFilter> items) {
            super(context, R.layout.program_filter_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VideoFilter filter = getItem(position);
            // A recycled row keeps its inflated views, but the title, strip, adapter and click
            // listener are all reset below for the new item.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_filter_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.filterName)).setText(filter.name);
            ((TextView) convertView.findViewById(R.id.filterName)).setTypeface(Garbage.fontRegular);
            final RecyclerView videosList = convertView.findViewById(R.id.programsList);
            ViewGroup.LayoutParams params = videosList.getLayoutParams();
            // 182 dp tall, as the video rows of the home feed.
            params.height = (int) (182 * getContext().getResources().getDisplayMetrics().density);
            videosList.setLayoutParams(params);
            videosList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The adapter wraps filter.videos itself, so the videos added in the callback appear
            // after notifyDataSetChanged with no new adapter.
            final GenreVideoAdapter videosAdapter = new GenreVideoAdapter(getContext(), filter.videos, "_v");
            videosList.setAdapter(videosAdapter);
            // A row's videos are fetched once; an empty answer removes the row.
            if (filter.videos.size() == 0) {
                // Only the first 20 videos, from offset 0, are requested for a row; nothing here
                // asks for more.
                Api24htv.getInstance(getContext()).getVideosByGenre(filter.id, "", 20, 0, new APICallback() {
                    @Override
                    public void callback(Object result, Object error) {
                        try {
                            JSONArray array = new JSONArray(result.toString());
                            // Cleared before filling, so an answer for a row already filled by
                            // another request replaces its videos instead of doubling them.
                            filter.videos.clear();
                            for (int i = 0; i < array.length(); i++) {
                                filter.videos.add(new Video(array.getJSONObject(i)));
                            }
                            // ArrayAdapter.remove takes the sub-filter out of filters and
                            // refreshes the ListView, so the empty row disappears.
                            if (filter.videos.size() == 0) remove(filter);
                            videosAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new APICallback() {
                    // A failure changes nothing; the cached list stays empty, so the row asks
                    // again the next time it is bound.
                    @Override
                    public void callback(Object result, Object error) {
                    }
                });
            }
            // Only the title area opens the genre; taps on the strip go to the strip's own items.
            convertView.findViewById(R.id.filterLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), GenreActivity.class);
                    intent.putExtra("genre_id", filter.id);
                    intent.putExtra("genre_name", filter.name);
                    intent.putExtra("template", filter.template);
                    // Started through the activity, so the result code reaches the activity's
                    // onActivityResult.
                    getActivity().startActivityForResult(intent, 0);
                }
            });
            return convertView;
        }
    }
}
