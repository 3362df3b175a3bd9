/*
 * Shows a list of collection covers. onCreateViewHolder inflates collection_item, onBindViewHolder
 * sets the item's padding and loads its cover with Glide, and getItemCount reports the list size.
 * The adapter reads the list passed to its constructor directly, so later changes to that list
 * need a notify call to show.
 */
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Collection;
import ru.ag.a24htv.R;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CustomViewHolder> {
    private final ArrayList<Collection> feedItemList;
    private final Context mContext;

    class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container) RelativeLayout container;
        @BindView(R.id.cover) ImageView cover;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public CollectionAdapter(Context context, ArrayList<Collection> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @Override
    @NonNull
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Because the parent is null, the layout_ attributes on the item's root are not applied as
        // layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collection_item, null, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, int i) {
        final float mScale = mContext.getResources().getDisplayMetrics().density;

        final Collection collection = feedItemList.get(i);

        // Only position 0 gets an 8 dp left inset, which is 16 px at density 2.0. Every other
        // position is reset to zero, because its holder may have been padded for position 0
        // before.
        if (i == 0) {
            customViewHolder.container.setPadding((int)(8 * mScale), 0, 0,0);
        } else {
            customViewHolder.container.setPadding(0, 0, 0,0);
        }

        customViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The image URL carries the cover's layout width and height plus crop=true. For example,
        // params of 200 by 300 px give "?w=200&h=300&crop=true". These numbers are layout params,
        // not measured sizes.
        Glide.with(mContext).load(collection.cover+"?w="+String.valueOf(customViewHolder.cover.getLayoutParams().width)+"&h="+String.valueOf(customViewHolder.cover.getLayoutParams().height)+"&crop=true").into(customViewHolder.cover);
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }
}
