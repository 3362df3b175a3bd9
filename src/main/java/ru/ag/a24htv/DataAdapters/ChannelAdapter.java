package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Basic24htvActivity;
import ru.ag.a24htv.ChannelCategoryActivity;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Image;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.R;

/**
 * One row of channel logos. A category row (LivesFragment) may end with the placeholder Channel()
 * that opens its whole category; a recommended row (home feed) shows logos only.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.CustomViewHolder> {
    private final ArrayList<Channel> feedItemList;
    private final Context mContext;
    private int category_id = 0;
    private boolean is_recommended = false;
    private int globalFilterPosition = -1;

    class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView image;
        TextView viewAll;
        TextView name;

        public CustomViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            image = view.findViewById(R.id.image);
            viewAll = view.findViewById(R.id.viewAll);
            name = view.findViewById(R.id.name);
        }
    }

    public ChannelAdapter(Context context, ArrayList<Channel> feedItemList, int category_id) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.category_id = category_id;
    }

    public ChannelAdapter(Context context, ArrayList<Channel> feedItemList, boolean is_recommended) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.is_recommended = is_recommended;
    }

    public void setGlobalFilterPosition(int position) {
        this.globalFilterPosition = position;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_item, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, final int position) {
        final Channel channel = feedItemList.get(position);

        // Holders are reused, so both kinds of tile set every view they use.
        if (channel.id == 0) {
            customViewHolder.image.setVisibility(View.GONE);
            customViewHolder.name.setVisibility(View.GONE);
            customViewHolder.viewAll.setVisibility(View.VISIBLE);
            customViewHolder.viewAll.setTypeface(Garbage.fontRegular);
            customViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ChannelCategoryActivity.class);
                    intent.putExtra("category_id", category_id);
                    Metrics.sendEvent(mContext, "select_category", category_id);
                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            });
            return;
        }
        customViewHolder.viewAll.setVisibility(View.GONE);
        customViewHolder.image.setVisibility(View.VISIBLE);
        customViewHolder.name.setVisibility(is_recommended ? View.GONE : View.VISIBLE);
        customViewHolder.name.setText(channel.name);
        customViewHolder.name.setTypeface(Garbage.fontRegular);
        // A logo already loaded is reused, and another channel's load still running in this reused
        // tile is cancelled; otherwise the logo loads into this tile.
        if (channel.logo.bitmap != null) {
            Image.cancelPotentialWork(channel.logo.src, customViewHolder.image);
            customViewHolder.image.setImageBitmap(channel.logo.bitmap);
        } else {
            channel.logo.imageView = customViewHolder.image;
            channel.logo.loadImage();
        }
        customViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalFilterPosition >= 0)
                    Metrics.sendEvent(mContext, "promo_channel_" + String.valueOf(position) + "_" + String.valueOf(globalFilterPosition) + "_click", 0);
                channelClick((Activity) mContext, channel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }

    /**
     * The tap rule of every channel tile, the one MainFilterAdapter's channel promo follows. The
     * user's own channel asks the PIN first when it is 18+ and the PIN was not passed yet, then
     * starts when available or shows why not. Another channel's packets are fetched: it starts when
     * a running subscription holds it, else the buy dialog opens. context must be a
     * Basic24htvActivity.
     */
    public static void channelClick(final Activity context, final Channel chn) {
        channelClick(context, chn, 0, -1);
    }

    /**
     * The same rule for the channel's archive from a start time for a duration (ProgramActivity's
     * airings); 0 and -1 play it live.
     */
    public static void channelClick(final Activity context, final Channel chn, final int from, final int duration) {
        // Access cannot be decided before the user's channels have loaded.
        if (!User.channelsLoades) {
            return;
        }
        if (User.hasChannel(chn.id)) {
            if (User.getChannel(chn.id).age >= 18 && !User.parentalAuthorized) {
                // Live goes through the one-argument panel, which MainActivity has its own of.
                if (from == 0) ((Basic24htvActivity) context).showParentalDialog(User.getChannel(chn.id));
                else ((Basic24htvActivity) context).showParentalDialog(User.getChannel(chn.id), from, duration);
            } else if (User.getChannel(chn.id).isAvailable) {
                Garbage.startChannel(context, chn, from, duration, "");
            } else {
                showAccessError(context, User.getChannel(chn.id));
            }
        } else {
            Api24htv.getInstance(context).getChannelPacket(chn.id, new APICallback() {
                @Override
                public void callback(Object object, Object error) {
                    ArrayList<Packet> packets = new ArrayList<>();
                    Packet pck;
                    boolean _flag_channel_buy = false;
                    try {
                        JSONArray packetsData = new JSONArray(object.toString());
                        for (int i = 0; i < packetsData.length(); i++) {
                            pck = new Packet(packetsData.getJSONObject(i));
                            packets.add(pck);
                            if (User.hasSubscription(pck.id) && !User.getSubscription(pck.id).is_paused)
                                _flag_channel_buy = true;
                        }
                        if (_flag_channel_buy) {
                            Garbage.startChannel(context, chn, from, duration, "");
                        } else {
                            ((HasBuyDialog) context).showDialog(packets, chn.name, chn.id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object object, Object error) {
                }
            });
        }
    }

    /**
     * The channel's first access error, or the generic text when it has none.
     */
    public static void showAccessError(Context context, Channel channel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.error))
                .setMessage(channel.access_errors.size() > 0 ? channel.access_errors.get(0) : context.getString(R.string.channel_not_accessible))
                .setCancelable(false)
                .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
