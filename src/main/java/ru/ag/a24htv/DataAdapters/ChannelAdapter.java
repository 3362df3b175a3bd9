// Shell: filled by the issue on home feed and live TV
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.CustomViewHolder> {

    class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View view) {
            super(view);
        }
    }

    public ChannelAdapter(Context context, ArrayList<Channel> feedItemList, int category_id) {
    }

    public ChannelAdapter(Context context, ArrayList<Channel> feedItemList, boolean is_recommended) {
    }

    public void setGlobalFilterPosition(int position) {
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
