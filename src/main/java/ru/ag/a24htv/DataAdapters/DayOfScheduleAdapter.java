/*
 * Shows schedule days as selectable tabs. The day that contains the current time shows only its
 * daystr, while other days also show a weekday name. The active day gets a bottom-border
 * background. Tapping a day asks the hosting context to load it, then setCurrent marks it active
 * and rebinds every item. All three methods treat a day as the span [timestamp, timestamp + 86400)
 * in Unix seconds.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Calendar;

import ru.ag.a24htv.Data.DayOfSchedule;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;
import ru.ag.a24htv.UsesScheduleDays;

public class DayOfScheduleAdapter extends RecyclerView.Adapter<DayOfScheduleAdapter.CustomViewHolder> {
    private final ArrayList<DayOfSchedule> feedItemList;
    private final Context mContext;

    class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.day_container) LinearLayout day_container;
        @BindView(R.id.day_text) TextView day_text;
        @BindView(R.id.day_week) TextView day_week;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public void onViewRecycled(CustomViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public DayOfScheduleAdapter(Context context, ArrayList<DayOfSchedule> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Because the parent is null, the layout_ attributes on the item's root are not applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dayofschedule_item, null, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final DayOfSchedule dayOfSchedule = feedItemList.get(i);

        Calendar cal = Calendar.getInstance();
        // The current time in whole seconds, the same unit as dayOfSchedule.timestamp.
        int now = (int)(cal.getTimeInMillis() / 1000);

        // A day with timestamp 1000000 counts as today for now from 1000000 through 1086399.
        if (now >= dayOfSchedule.timestamp && now < dayOfSchedule.timestamp + 86400) {
            customViewHolder.day_text.setText(dayOfSchedule.daystr);

            customViewHolder.day_week.setVisibility(View.INVISIBLE);

            // Weights are set in both branches because a reused holder keeps the weights of the
            // day it showed before.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)customViewHolder.day_text.getLayoutParams();
            layoutParams.weight = 1;
            customViewHolder.day_text.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)customViewHolder.day_week.getLayoutParams();
            layoutParams2.weight = 0;
            customViewHolder.day_week.setLayoutParams(layoutParams2);

            Log.e("SCHEDULE", "current: "+cal.toString());
        } else {
            customViewHolder.day_text.setText(dayOfSchedule.daystr);

            customViewHolder.day_week.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)customViewHolder.day_text.getLayoutParams();
            layoutParams.weight = 0.5f;
            customViewHolder.day_text.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)customViewHolder.day_week.getLayoutParams();
            layoutParams2.weight = 0.5f;
            customViewHolder.day_week.setLayoutParams(layoutParams2);

            // day of week of the day's own start (local midnight)
            cal.setTimeInMillis(dayOfSchedule.timestamp*1000L);
            Log.e("SCHEDULE", cal.toString());

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index of
            // 0 to 6. This means Garbage.days_of_week needs seven entries. A Tuesday gives 3,
            // which is index 2.
            int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

            Log.e("SCHEDULE", dayOfSchedule.daystr);
            Log.e("SCHEDULE", "DAY OF WEEK = "+String.valueOf(day_of_week));
            String physical_day = Garbage.days_of_week[day_of_week - 1];
            Log.e("SCHEDULE", "DAY OF WEEK = "+physical_day);
            customViewHolder.day_week.setText(physical_day);
        }


        // Within this adapter, is_active is written only by setCurrent.
        if (dayOfSchedule.is_active) {
            customViewHolder.day_container.setBackground(mContext.getResources().getDrawable(R.drawable.border_bottom_white));
        } else {
            customViewHolder.day_container.setBackground(null);
        }


        customViewHolder.day_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UsesScheduleDays) mContext).loadCurrentDay(dayOfSchedule);
                // Runs after the host has been told to load the day. It moves the active mark and
                // rebinds all items.
                setCurrent(dayOfSchedule.timestamp);
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * Returns the index of the first day that contains ts. A ts of 0 means now. For days at T and
     * T+86400, ts = T+90000 gives 1. When no day matches, the result is 0, the same as a match on
     * the first day.
     */
    public int findCurrentPosition(int ts) {
        int pos = 0;

        if (ts == 0) {
            ts = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
        }

        for (int f = 0; f < feedItemList.size(); f++) {
            if (feedItemList.get(f).timestamp <= ts && (feedItemList.get(f).timestamp + 86400 > ts)) {
                pos = f;
                break;
            }

        }

        return pos;
    }

    /**
     * Marks as active every day whose span holds ts and clears all the others. With days 86400
     * apart, that leaves at most one day active. notifyDataSetChanged then rebinds everything so
     * the borders follow.
     */
    public void setCurrent(int ts) {
        if (ts == 0) {
            ts = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
        }

        for (int f = 0; f < feedItemList.size(); f++) {
            if (feedItemList.get(f).timestamp <= ts && (feedItemList.get(f).timestamp + 86400 > ts))
                feedItemList.get(f).is_active = true;
            else
                feedItemList.get(f).is_active = false;

        }

        notifyDataSetChanged();
    }
}
