/*
 * Shows one category's channels by fetching all categories again on each resume and each pull,
 * then copying the matching channels into the list the grid adapter holds. When no profile is set,
 * onResume first recovers the user through User.recoverProtocol and loads in its callback. The
 * channels list object is created once and refilled in place, which lets
 * adapter.notifyDataSetChanged show the new content.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;


import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.ChannelAdapter;
import ru.ag.a24htv.DataAdapters.PacketChannelAdapter;

/**
 * All channels of one category (category_id; -2 is the profile's favourites) in a grid. A tap
 * follows the channel rules of ChannelAdapter, asking the PIN in this screen's own panel.
 */
public class ChannelCategoryActivity extends Basic24htvActivity {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.channelsList) ExpandableHeightGridView channelsList;
    @BindView(R.id.pullToRefresh) SwipeRefreshLayout pullToRefresh;
    @BindView(R.id.title) TextView mTitleTextView;
    @BindView(R.id.search) ImageView mSearchWidget;
    @BindView(R.id.parentPinLayout) LinearLayout parentPinLayout;
    @BindView(R.id.code) EditText code;

    /**
     * Taken from the intent's category_id extra; 0 when the extra is absent.
     */
    private int category_id;
    /**
     * The same list object handed to the adapter; it must be refilled with clear and addAll, never
     * replaced.
     */
    ArrayList<Channel> channels;
    private PacketChannelAdapter adapter;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_channel_category);
        ButterKnife.bind(this);
    }

    @Override
    public void initSpecificElements(Bundle savedInstanceState) {
        category_id = getIntent().getIntExtra("category_id", 0);
        mTitleTextView.setTypeface(Garbage.fontSemibold);

        channels = new ArrayList<>();
        adapter = new PacketChannelAdapter(this, R.layout.packet_channel_item, channels);
        channelsList.setAdapter(adapter);
        channelsList.setExpanded(false);
        channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes channels directly, since the adapter shows that very list.
                ChannelAdapter.channelClick(ChannelCategoryActivity.this, channels.get(position));
            }
        });
        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens with request code 0.
                startActivityForResult(new Intent(ChannelCategoryActivity.this, SearchActivity.class), 0);
            }
        });
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; the reload itself shows no progress.
                pullToRefresh.setRefreshing(false);
                loadData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((Application24htv) getApplication()).setCurrentActivity(this);
        // Before this check the screen registers itself for the message dialogs. The recovery
        // callback ignores its result and error, so the data loads even when recovery fails.
        if (User.current_profile == null) {
            User.recoverProtocol(ChannelCategoryActivity.this, new APICallback() {
                @Override
                public void callback(Object object, Object error) {
                    loadData();
                }
            });
        } else {
            loadData();
        }
    }

    /**
     * Fetches the categories again into Garbage.chanCats, then shows this one.
     */
    private void loadData() {
        ChannelCategory.loadAll(this, new ChannelsLoadedCallback() {
            @Override
            public void callback() {
                showCategory();
            }
        });
    }

    private void showCategory() {
        channels.clear();
        // The favourites list is rebuilt from User before it is copied.
        if (category_id == -2) {
            User.formFavChannels();
            mTitleTextView.setText(getString(R.string.favorites));
            channels.addAll(User.favChannels);
        } else {
            // Every category whose id matches adds its channels; when none matches, the grid stays
            // empty and the title is left unchanged.
            for (int i = 0; i < Garbage.chanCats.size(); i++) {
                if (Garbage.chanCats.get(i).id == category_id) {
                    mTitleTextView.setText(Garbage.chanCats.get(i).name);
                    channels.addAll(Garbage.chanCats.get(i).channels);
                    // Category channels are sorted with ChannelComparator; favourites keep User's
                    // order.
                    Collections.sort(channels, new ChannelComparator());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
