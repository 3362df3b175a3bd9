/*
 * Fills a list with one row per channel category: a label and a horizontal RecyclerView of up to
 * 20 of that category's channels. The adapter also keeps each category's horizontal scroll
 * position while rows are reused. getView reuses the tag-held ViewHolder and hands the channels to
 * a ChannelAdapter. It then updates the shared states list: it saves the position of a category
 * leaving a reused row, links the row to its new category, and restores and clears any captured
 * position. Tapping a label starts ChannelCategoryActivity for a result, which needs the adapter's
 * context to be an Activity.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;

import ru.ag.a24htv.ChannelCategoryActivity;
import ru.ag.a24htv.ChannelComparator;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.ChannelCategory;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.R;

public class ChannelsListAdapter extends ArrayAdapter<ChannelCategory> {

    /**
     * Links a category id to the RecyclerView that currently shows it (null once that row shows
     * another category) and to the layout manager state that saveStates() or that reuse last
     * captured.
     */
    class SavedState {
        int category_id;
        Parcelable state;
        RecyclerView view;

        SavedState(int category_id) {
            this.category_id = category_id;
        }

        SavedState(int category_id, RecyclerView view) {
            this.category_id = category_id;
            this.view = view;
        }
    }

    /**
     * Holds one entry per category id that has been bound. getView adds entries and this class
     * removes none, so the list grows with the number of distinct categories shown.
     */
    ArrayList<SavedState> states;

    public ChannelsListAdapter(Context context, int resource, ArrayList<ChannelCategory> objects) {
        super(context, resource, objects);
        states = new ArrayList<>();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        final ChannelCategory category = getItem(i);
        ChannelsListAdapter.ViewHolder view_holder;
        if (view != null) {
            view_holder = (ChannelsListAdapter.ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(R.layout.channel_categories_list_item, parent, false);
            view_holder = new ChannelsListAdapter.ViewHolder(view);
            view.setTag(view_holder);
        }

        view_holder.name.setText(category.name);
        view_holder.name.setTypeface(Garbage.fontRegular);

        ArrayList<Channel> channels = new ArrayList<Channel>();

        // Categories with id -2 or lower keep the order they were given. Others are sorted in
        // place, which changes category.channels itself for every other reader of that list.
        if (category.id > -2)
            Collections.sort(category.channels, new ChannelComparator());
        int count = category.channels.size();
        // Only the first 20 channels are copied: 35 channels give 20 items, and 5 give 5.
        for (int c = 0; c < Math.min(count, 20); c++) {
            channels.add(category.channels.get(c));
        }

        Log.e("CATEGORY", category.name);
        // append an empty placeholder channel when the row has more than 10 channels
        if (channels.size() > 0 && channels.get(channels.size() - 1).id != 0 && channels.size() > 10)
            channels.add(new Channel());

        // With 35 channels the ChannelAdapter gets the 20 copied channels plus the placeholder, 21
        // items in all. With 8 channels it gets just the 8.
        ChannelAdapter channelAdapter = new ChannelAdapter(getContext(), channels, category.id);

        final float mScale = getContext().getResources().getDisplayMetrics().density;

        // The list height is 108 dp converted to pixels, so at density 2.0 it is 216 px. The list
        // is placed below the category label.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(108 * mScale));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.categoryLabel);
        layoutParams.setMargins(0, 0, 0, 0);
        view_holder.channelsList.setLayoutParams(layoutParams);

        // A reused row lets go of the category it showed before, which keeps its scroll position.
        for (int s = 0; s < states.size(); s++) {
            if (states.get(s).view == view_holder.channelsList && states.get(s).category_id != category.id) {
                // This has to run before the new layout manager is set below. Otherwise the old
                // category's position would be lost, and the fresh manager's empty state would be
                // saved in its place.
                states.get(s).state = view_holder.channelsList.getLayoutManager().onSaveInstanceState();
                states.get(s).view = null;
            }
        }

        // A new manager starts the row at its first item. Any captured position for this category
        // is applied afterwards by loadState.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        view_holder.channelsList.setLayoutManager(linearLayoutManager);
        view_holder.channelsList.setAdapter(channelAdapter);

        view_holder.categoryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChannelCategoryActivity.class);
                intent.putExtra("category_id", category.id);
                // The metrics event is sent before the activity starts. The cast throws
                // ClassCastException if the adapter was built with a context that is not an
                // Activity.
                Metrics.sendEvent(getContext(), "select_category", category.id);
                ((Activity)getContext()).startActivityForResult(intent, 0);
            }
        });
        view_holder.channelsList.invalidate();

        boolean newState = true;
        // Links every entry for this id to the current row. newState stays true only when the
        // category has no entry yet.
        for (int s = 0; s < states.size(); s++) {
            if (states.get(s).category_id == category.id) {
                states.get(s).view = view_holder.channelsList;
                newState = false;
            }
        }

        // Restoring and then clearing means a captured position is applied only at the next bind
        // of this category.
        loadState(category.id);
        clearState(category.id);

        // A category bound for the first time gets its entry only after the restore step, so its
        // first bind restores nothing.
        if (newState)
            states.add(new SavedState(category.id, view_holder.channelsList));

        return view;
    }

    /**
     * Drops the captured position for the id but keeps the link to its view. A later loadState for
     * that id then passes null.
     */
    public void clearState(int category_id) {
        for (int s = 0; s < states.size(); s++) {
            SavedState state = states.get(s);
            if (state.category_id == category_id)
                state.state = null;
        }
    }

    /**
     * Captures the scroll state of every row still linked to its category. Each linked view has a
     * layout manager, because getView sets one before it adds the entry.
     */
    public void saveStates() {
        for (int s = 0; s < states.size(); s++) {
            SavedState state = states.get(s);
            if (state.view != null)
                state.state = state.view.getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * Hands each matching entry's captured state, possibly null, to its linked view's layout
     * manager. getView links the view just before calling this, so view is set for the entries it
     * matches.
     */
    public void loadState(int category_id) {
        for (int s = 0; s < states.size(); s++) {
            SavedState state = states.get(s);
            if (state.category_id == category_id)
                state.view.getLayoutManager().onRestoreInstanceState(state.state);
        }
    }

    /**
     * ButterKnife.bind fills these fields from the row view, so the row layout must contain the
     * label, liveList and categoryLabel ids.
     */
    static class ViewHolder {
        @BindView(R.id.label) TextView name;
        @BindView(R.id.liveList) RecyclerView channelsList;
        @BindView(R.id.categoryLabel) LinearLayout categoryLabel;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
