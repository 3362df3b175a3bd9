/*
 * Feeds a horizontal RecyclerView with one card per Program in the shared list and turns a tap
 * into an activity launch. The constructor picks the mode. Filter mode keeps a filter id and name,
 * so an item whose id is 0 or below becomes a 'view all' tile that opens SubfilterActivity.
 * Recommendations mode inflates another layout and opens ProgramActivity for every item. Covers
 * are requested through Glide with the target size appended as query parameters. The Context must
 * be an Activity, because click handlers cast it to start activities for a result.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.SubfilterActivity;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.CustomViewHolder> {
    /**
     * The list is kept by reference. When ProgramFilterAdapter appends to it after a fetch and
     * calls notifyDataSetChanged, the new items show up on the next bind.
     */
    private final ArrayList<Program> feedItemList;
    private boolean is_recommendations = false;
    private final Context mContext;
    private int filter_id;
    private String filter_name;
    /**
     * A value of -1 means no row position is known. Only values of 0 or more add the promo or
     * history click event.
     */
    private int globalFilterPosition = -1;
    private boolean isHistory = false;
    public ProgramAdapter(Context context, ArrayList<Program> feedItemList, int filter_id, String filter_name) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.filter_id = filter_id;
        this.filter_name = filter_name;
    }
    public ProgramAdapter(Context context, ArrayList<Program> feedItemList, boolean is_recommendations) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.is_recommendations = is_recommendations;
    }
    public void setGlobalFilterPosition(int position) { this.globalFilterPosition = position; }
    public void setIsHistory(boolean isHistory) { this.isHistory = isHistory; }
    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // Inflating with a null parent means the layout's root gets no RecyclerView layout params
        // from the XML.
        if (is_recommendations)
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recomendations_program_item, null, false);
        else
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.program_list_item, null, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        final Program program = feedItemList.get(position);
        final float density = mContext.getResources().getDisplayMetrics().density;
        // Only the first card gets an 8dp left inset; for example, at density 2.0 that is 16px.
        // Other cards are reset to 0, because a recycled holder may still carry the first card's
        // padding.
        if (position == 0)
            holder.container.setPadding((int)(8 * density), 0, 0, 0);
        else
            holder.container.setPadding(0, 0, 0, 0);
        holder.title.setText(program.title);
        holder.title.setTypeface(Garbage.fontRegular);
        if (mContext.getResources().getBoolean(R.bool.isTablet) && !is_recommendations) {
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The URL asks for a crop at the view's current layout size, for example cover +
            // "?w=560&h=315&crop=true".
            Glide.with(mContext).load(program.cover + "?w="+String.valueOf(holder.cover.getLayoutParams().width)+"&h="+String.valueOf(holder.cover.getLayoutParams().height)+"&crop=true").into(holder.cover);
            Log.e("COVER",program.cover + "?w="+String.valueOf(holder.cover.getLayoutParams().width)+"&h="+String.valueOf(holder.cover.getLayoutParams().height)+"&crop=true");
        } else {
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(program.cover + "?w="+String.valueOf(holder.cover.getLayoutParams().width)+"&h="+String.valueOf(holder.cover.getLayoutParams().height)+"&crop=true").into(holder.cover);
            Log.e("COVER",program.cover + "?w="+String.valueOf(holder.cover.getLayoutParams().width)+"&h="+String.valueOf(holder.cover.getLayoutParams().height)+"&crop=true");
        }

        // On tablets in filter mode the cover is resized to 280x157.5dp (16:9), which is 560x315px
        // at density 2.0. The same params object is given to the viewAll tile, so both take equal
        // space, and these numbers go into the request URL.
        if (mContext.getResources().getBoolean(R.bool.isTablet) && !is_recommendations) {
            LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams)holder.cover.getLayoutParams();
            coverParams.width = (int) (280 * density);
            coverParams.height = (int) (157.5 * density);
            holder.cover.setLayoutParams(coverParams);
            holder.container.findViewById(R.id.viewAll).setLayoutParams(coverParams);

            // When cover is empty, the first entry of img is used if there is one. An empty cover
            // with no images gives a URL made of the query string alone.
            Glide.with(mContext).load((program.cover.equals("") && program.img != null && program.img.size() > 0 ? program.img.get(0).src : program.cover) + "?w="+String.valueOf(coverParams.width)+"&h="+String.valueOf(coverParams.height)+"&crop=true").into(holder.cover);
        }
        else {
            Glide.with(mContext).load((program.cover.equals("") && program.img != null && program.img.size() > 0 ? program.img.get(0).src : program.cover) + "?w="+String.valueOf(holder.cover.getLayoutParams().width)+"&h="+String.valueOf(holder.cover.getLayoutParams().height)+"&crop=true").into(holder.cover);
        }
        if (!is_recommendations) {
            // Any id of 0 or below is shown as the 'view all' tile instead of a program card.
            if (program.id > 0) {
                // Visibility is set in both branches because a recycled holder may come from the
                // other kind of item.
                holder.title.setVisibility(View.VISIBLE);
                holder.cover.setVisibility(View.VISIBLE);
                holder.container.findViewById(R.id.viewAll).setVisibility(View.GONE);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event name holds the card position captured at bind time and the
                        // row's filter position. For example, card 3 in row 1 gives
                        // promo_program_3_1_click, or history_program_3_1_click when isHistory is
                        // set.
                        if (globalFilterPosition >= 0) {
                            if (isHistory)
                                Metrics.sendEvent(mContext, "history_program_" + String.valueOf(position)+"_"+String.valueOf(globalFilterPosition)+"_click", 0);
                            else
                                Metrics.sendEvent(mContext, "promo_program_" + String.valueOf(position)+"_"+String.valueOf(globalFilterPosition)+"_click", 0);
                        }
                        Metrics.sendEvent(mContext, "show_program", 0);
                        final Intent intent = new Intent(mContext, ProgramActivity.class);
                        intent.putExtra("program_id", program.id);

                        ((Activity) mContext).startActivityForResult(intent, 0);
                    }
                });
            } else {
                ((TextView)holder.container.findViewById(R.id.textView3)).setTypeface(Garbage.fontRegular);
                holder.title.setVisibility(View.GONE);
                holder.cover.setVisibility(View.GONE);
                holder.container.findViewById(R.id.viewAll).setVisibility(View.VISIBLE);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tile opens the whole filter, using the id and name given to the
                        // filter-mode constructor.
                        final Intent intent = new Intent(mContext, SubfilterActivity.class);
                        intent.putExtra("filter_id", filter_id);
                        intent.putExtra("filter_name", filter_name);
                        ((Activity) mContext).startActivityForResult(intent, 0);
                    }
                });
            }
        } else {
            // Recommendation cards open ProgramActivity without the id check or the metrics events
            // used in filter mode.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mContext, ProgramActivity.class);
                    intent.putExtra("program_id", program.id);
                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return feedItemList.size();
    }
    /**
     * Holder whose container, cover and title are filled by ButterKnife from the ids container,
     * image and name.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.container)
        LinearLayout container;
        @BindView(R.id.image)
        SelectableRoundedImageView cover;
        @BindView(R.id.name)
        TextView title;

        public CustomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
