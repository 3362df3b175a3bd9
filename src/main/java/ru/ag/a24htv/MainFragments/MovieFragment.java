package ru.ag.a24htv.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.DataAdapters.ProgramFilterAdapter;
import ru.ag.a24htv.R;

/**
 * A program filter with sub-filters: one row per sub-filter, each row fetching its own programs
 * (ProgramFilterAdapter).
 */
public class MovieFragment extends Fragment {

    private ProgramFilter filter;
    // A copy of the sub-filters, as ProgramFilterAdapter removes the rows that come back empty.
    private ArrayList<ProgramFilter> filters = new ArrayList<>();
    private ProgramFilterAdapter adapter;

    public void setFilter(ProgramFilter filter) {
        this.filter = filter;
        filters.clear();
        filters.addAll(filter.filters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movie, container, false);
        ListView filtersList = view.findViewById(R.id.filtersList);
        adapter = new ProgramFilterAdapter(getActivity(), R.layout.program_filter_item, filters);
        filtersList.setAdapter(adapter);
        return view;
    }

    /**
     * MainActivity calls this after reloading Garbage.filters: the rows are rebuilt from the
     * reloaded filter of the same id, so every row fetches its programs again.
     */
    public void invalidateList() {
        if (filter == null || adapter == null) return;
        int position = Garbage.searchFilterPosition(filter.id);
        if (position >= 0) setFilter(Garbage.filters.get(position));
        adapter.notifyDataSetChanged();
    }
}
