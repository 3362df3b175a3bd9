package ru.ag.a24htv.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.ChannelsLoadedCallback;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.ChannelsListAdapter;
import ru.ag.a24htv.R;

/**
 * Live TV page (menu position 1): one row of channels per category, the profile's favourites
 * (id -2) first, then the server's categories. Rows keep their scroll when they are bound again.
 */
public class LivesFragment extends Fragment {

    ListView categoriesList;
    ArrayList<ChannelCategory> categories;
    ChannelsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lives, container, false);
        categoriesList = view.findViewById(R.id.categoriesList);
        categories = new ArrayList<>();
        adapter = new ChannelsListAdapter(getActivity(), R.layout.channel_categories_list_item, categories);
        categoriesList.setAdapter(adapter);

        // The favourites and the sort order depend on the user's channels, which may arrive later.
        User.callback = new ChannelsLoadedCallback() {
            @Override
            public void callback() {
                fillCategories();
            }
        };

        loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favourites may have changed in the player.
        fillCategories();
    }

    @Override
    public void onDestroyView() {
        User.callback = null;
        super.onDestroyView();
    }

    /**
     * Fetches the categories into Garbage.chanCats, each with its channels from Garbage.channels.
     */
    private void loadData() {
        ChannelCategory.loadAll(getActivity(), new ChannelsLoadedCallback() {
            @Override
            public void callback() {
                fillCategories();
            }
        });
    }

    /**
     * Rebuilds the rows: favourites when the profile has any, then Garbage.chanCats.
     */
    private void fillCategories() {
        if (adapter == null || Garbage.chanCats == null || !isAdded()) {
            return;
        }
        categories.clear();
        User.formFavChannels();
        if (User.favChannels.size() > 0) {
            try {
                ChannelCategory favorites = new ChannelCategory(new JSONObject().put("id", -2).put("name", getString(R.string.favorites)));
                favorites.channels.addAll(User.favChannels);
                categories.add(favorites);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        categories.addAll(Garbage.chanCats);
        // Binding the rows again gives each a new layout manager; the saved scroll is put back.
        adapter.saveStates();
        adapter.notifyDataSetChanged();
    }
}
