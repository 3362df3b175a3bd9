package ru.ag.a24htv.DataAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.Promo;
import ru.ag.a24htv.R;

/**
 * The tablet form of a "promo_standart" row: the promos side by side. Each tile is the
 * MainFilterAdapter.PromoBanner of its promo, so a tap routes the same way as on the phone pager.
 */
public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.CustomViewHolder> {
    private final ArrayList<Promo> feedItemList;
    private final Context mContext;
    private int globalFilterPosition = -1;
    /**
     * Only builds the banners; it never shows a row itself.
     */
    private final MainFilterAdapter bannerFactory;

    class CustomViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        public CustomViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
        }
    }

    public PromoAdapter(Context context, ArrayList<Promo> feedItemList, String template) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        bannerFactory = new MainFilterAdapter(context, R.layout.global_filter_item, new ArrayList<GlobalFilter>());
    }

    public void setGlobalFilterPosition(int position) {
        this.globalFilterPosition = position;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.promo_item, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int position) {
        final float density = mContext.getResources().getDisplayMetrics().density;
        MainFilterAdapter.PromoBanner banner = bannerFactory.new PromoBanner(mContext, feedItemList.get(position));
        banner.setGlobalFilterPosition(globalFilterPosition);
        banner.setLocalPosition(position);
        // 16:9 tiles that fit the row's 135 dp with the tile padding.
        banner.img.setLayoutParams(new ViewGroup.LayoutParams((int) (224 * density), (int) (126 * density)));
        customViewHolder.container.removeAllViews();
        customViewHolder.container.addView(banner.img);
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }
}
