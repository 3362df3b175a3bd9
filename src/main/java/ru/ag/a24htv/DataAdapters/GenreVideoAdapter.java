// Shell: filled by the issue on home feed and live TV
package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Video;

public class GenreVideoAdapter extends RecyclerView.Adapter<GenreVideoAdapter.CustomViewHolder> {

    class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View view) {
            super(view);
        }
    }

    public GenreVideoAdapter(Context context, ArrayList<Video> feedItemList, String suffix) {
    }

    public void setGlobalFilterPosition(int position) {
    }

    public void setIsHistory(boolean isHistory) {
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
