/*
 * Feeds a RecyclerView with one row per User.HistoryItem from the list given to the constructor,
 * which is kept as the same list object rather than copied. onCreateViewHolder inflates
 * history_item and CustomViewHolder binds its views; onBindViewHolder then sets padding, cover
 * image and title from whichever of schedule, video or videoEpisode the item carries. getItemCount
 * reads the list's size, so the list and the count always agree.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.CustomViewHolder> {

    private final ArrayList<User.HistoryItem> feedItemList;
    private final Context mContext;

    public HistoryAdapter(Context context, ArrayList<User.HistoryItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null root the row's own layout_width and layout_height are not turned into layout
        // params, so the RecyclerView supplies its default ones.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_item, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {
        // Density turns dp into pixels: at a density of 2.0, 8f * density gives a 16 px left
        // inset.
        float density=mContext.getResources().getDisplayMetrics().density;

        final User.HistoryItem feedItem = feedItemList.get(i);
        // Only the first row gets the inset; every other row is reset to zero because holders are
        // reused and one may still carry the first row's padding.
        if(i==0)
            customViewHolder.container.setPadding((int)(8f*density),0,0,0);
        else
            customViewHolder.container.setPadding(0,0,0,0);
        customViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The three checks are independent, so if an item has several sources set the last one
        // applied wins: videoEpisode over video over schedule.
        if(feedItem.schedule!=null)
        {
            // The cover view's layout width and height are appended as query parameters, e.g. 200
            // by 120 gives cover?w=200&h=120&crop=true, before Glide loads the image into the
            // view.
            Glide.with(mContext).load(feedItem.schedule.program.cover+"?w="+String.valueOf(customViewHolder.cover.getLayoutParams().width)+
                    "&h="+String.valueOf(customViewHolder.cover.getLayoutParams().height)+"&crop=true").into(customViewHolder.cover);
            customViewHolder.name.setText(feedItem.schedule.program.title);
        }
        if(feedItem.video!=null)
        {
            Glide.with(mContext).load(feedItem.video.cover+"?w="+String.valueOf(customViewHolder.cover.getLayoutParams().width)+
                    "&h="+String.valueOf(customViewHolder.cover.getLayoutParams().height)+"&crop=true").into(customViewHolder.cover);
            customViewHolder.name.setText(feedItem.video.title);
        }
        if(feedItem.videoEpisode!=null)
        {
            Glide.with(mContext).load(feedItem.videoEpisode.cover+"?w="+String.valueOf(customViewHolder.cover.getLayoutParams().width)+
                    "&h="+String.valueOf(customViewHolder.cover.getLayoutParams().height)+"&crop=true").into(customViewHolder.cover);
            customViewHolder.name.setText(feedItem.videoEpisode.title);
        }
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container)
        LinearLayout container;
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.name)
        TextView name;

        public CustomViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
