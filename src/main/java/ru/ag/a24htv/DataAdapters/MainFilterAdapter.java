/*
 * Builds each row of a list from a GlobalFilter, choosing the row's shape from the filter's type.
 * A row can be a titled horizontal list of channels, videos, programs or collections, a looping
 * promo carousel or promo strip, or a title alone. Recommended channels and history rows fetch
 * their items from Api24htv on first bind and cache them in the filter's own list. Later binds
 * reuse the adapter that the last answer stored in a field, and a holder field records the filter
 * a row shows now so that a late answer for a recycled row is dropped. Promo slides are
 * PromoBanner images whose clicks, by destination type, start other activities, select a
 * MainActivity menu item, play a channel or open a buy dialog, or fill the activity's promo
 * dialog. The context must be an Activity throughout, and several click paths also cast it to
 * MainActivity or HasBuyDialog.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.GlobalFilter;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.Promo;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.GenreActivity;
import ru.ag.a24htv.HasBuyDialog;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.MyGridLayoutManager;
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.ProgramActivity;
import ru.ag.a24htv.R;
import ru.ag.a24htv.SubfilterActivity;
import ru.ag.a24htv.VODActivity;

public class MainFilterAdapter extends ArrayAdapter<GlobalFilter> {

    /**
     * Wraps one promo slide as a rounded image sized like a carousel page, with a click handler
     * that acts on the slide's destination_type. The two positions stay -1 until their setters are
     * called and are used only in the click's metrics event name, so callers set both right after
     * construction.
     */
    class PromoBanner{

        public SelectableRoundedImageView img;
        /**
         * Index of the row within this adapter, used in the click event name.
         */
        private int globalFilterPosition = -1;
        /**
         * Index of the slide within the filter's promo_list. The wrap-around copies at both ends
         * of a carousel are given the real index of the slide they repeat.
         */
        private int localPosition = -1;

        public void setGlobalFilterPosition(int globalFilterPosition) {
            this.globalFilterPosition = globalFilterPosition;
        }

        public void setLocalPosition(int localPosition) {
            this.localPosition = localPosition;
        }

        /**
         * Sizes the image from the real screen width, wires the click, then asks Glide for the
         * image at that size. The context is cast to Activity to read the display and later to
         * start activities.
         */
        public PromoBanner(final Context context, final Promo promoslide){
            Point size = new Point();
            ((Activity)context).getWindowManager().getDefaultDisplay().getRealSize(size);
            float width = size.x;
            int height = size.y;
            ViewGroup.LayoutParams layoutParams;
            float densityPromo = context.getResources().getDisplayMetrics().density;
            // Tablet size is 90% of the screen width, with a height of 27% of that. For a 2000 px
            // wide screen this gives 1800 by 486.
            layoutParams = new ViewGroup.LayoutParams((int)(width*0.9), (int)((width*0.9*27/100)));
            if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
                // On phones this replaces the tablet size with 80% of the width at 16:9, so a 1080
                // px screen gives 864 by 486.
                layoutParams = new ViewGroup.LayoutParams((int)(width*0.80), (int)((width*0.80*9/16)));
            }
            img = new SelectableRoundedImageView(getContext());
            img.setCornerRadiiDP(3,3,3,3);
            // Tablets load cover_wide and phones load cover, matching the two sizes chosen above.
            String imgUrl = promoslide.cover;
            if (context.getResources().getBoolean(R.bool.isTablet))
                imgUrl = promoslide.cover_wide;
            img.setLayoutParams(layoutParams);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int promoId = promoslide.destination_id;
                    // The event joins the slide index and the row index, so slide 2 in row 5 sends
                    // promo_wide_2_5_click. The prefix is the same for every carousel, whatever
                    // the row's type.
                    Metrics.sendEvent(getContext(), "promo_wide_"+String.valueOf(localPosition)+"_"+String.valueOf(globalFilterPosition)+"_click", 0);
                    // Each destination type below has its own if on destination_type. A type that
                    // matches none of them does nothing beyond the event. The started activities
                    // all use request code 0.
                    if (promoslide.destination_type.equals("program")){
                        Intent intent = new Intent(context, ProgramActivity.class);
                        intent.putExtra("program_id", promoId);
                        ((Activity)context).startActivityForResult(intent, 0);
                    }
                    if (promoslide.destination_type.equals("video")){
                        Intent intent = new Intent(context, VODActivity.class);
                        intent.putExtra("video_id", promoId);
                        ((Activity)context).startActivityForResult(intent, 0);
                    }
                    if (promoslide.destination_type.equals("packet")){
                        Intent intent = new Intent(context, PacketActivity.class);
                        intent.putExtra("packet_id", promoId);
                        ((Activity)context).startActivityForResult(intent, 0);
                    }
                    // Looks the id up in four places, in order, and acts on the first match. A
                    // top-level program filter selects its menu item, and a program subfilter
                    // opens SubfilterActivity. A top-level video filter selects its menu item, and
                    // a video subfilter opens a menu item or a genre screen. An id found in none
                    // of them does nothing.
                    if (promoslide.destination_type.equals("filter")){
                        ProgramFilter _filter;
                        VideoFilter _vFilter;
                        Log.e("FILTER", String.valueOf(promoslide.destination_id));
                        Garbage.searchFilterPosition(promoslide.destination_id);
                        // selectItem gets the program filter's index plus 2.
                        if (Garbage.searchFilterPosition(promoslide.destination_id)>=0){
                            ((MainActivity)context).selectItem(Garbage.searchFilterPosition(promoslide.destination_id)+2);
                        }
                        else if (Garbage.searchSubFilter(promoslide.destination_id)!=null){
                            // SubfilterActivity receives the program subfilter's id and name as
                            // extras.
                            _filter = Garbage.searchSubFilter(promoslide.destination_id);
                            Intent intent = new Intent(context, SubfilterActivity.class);
                            intent.putExtra("filter_id", _filter.id);
                            intent.putExtra("filter_name", _filter.name);
                            ((Activity)context).startActivityForResult(intent, 0);
                        }
                        else {
                            // Video filter items come after all program filters: the index plus 2
                            // plus the size of Garbage.filters. With 5 program filters, the video
                            // filter at index 1 selects item 8.
                            if (Garbage.searchVideoFilterPosition(promoslide.destination_id)>=0){
                                ((MainActivity)context).selectItem(Garbage.searchVideoFilterPosition(promoslide.destination_id)+2+Garbage.filters.size());
                            }
                            else if (Garbage.searchVideoSubfilter(promoslide.destination_id)!=null){
                                _vFilter = Garbage.searchVideoSubfilter(promoslide.destination_id);
                                // Under a "subfilter" first-level template, a subfilter that has
                                // its own children opens its first-level menu item on itself. A childless
                                // subfilter opens as a genre screen, which is the same as the
                                // non-subfilter path.
                                if (Garbage.firstLevelTemplate(promoslide.destination_id).equals("subfilter")){
                                   if (_vFilter.filters.size()>0){
                                       // firstLevelPosition is looked up by the same id as the
                                       // subfilter. With 5 program filters and a first-level
                                       // position of 1, item 2 + 5 + 1 = 8 is selected, and the
                                       // subfilter's own id goes with it.
                                       int _position = Garbage.firstLevelPosition(promoId);
                                       ((MainActivity) context).selectItem(2 + Garbage.filters.size() + _position, _vFilter.id);
                                   } else {
                                        // GenreActivity receives the video subfilter's id and name
                                        // as genre_id and genre_name.
                                        Intent intent = new Intent(context, GenreActivity.class);
                                        intent.putExtra("genre_id", _vFilter.id);
                                        intent.putExtra("genre_name", _vFilter.name);
                                        ((Activity) context).startActivityForResult(intent, 0);
                                    }
                                } else {
                                    Intent intent = new Intent(context, GenreActivity.class);
                                    intent.putExtra("genre_id", _vFilter.id);
                                    intent.putExtra("genre_name", _vFilter.name);
                                    ((Activity) context).startActivityForResult(intent, 0);
                                }
                            }
                        }
                    }
                    // For a known channel id, this first logs a select-content analytics event and
                    // then decides whether to play, explain or offer a purchase. An id with no
                    // channel in Garbage does nothing.
                    if (promoslide.destination_type.equals("channel")){
                        final Channel chn = Garbage.getChannelById(promoId);

                        if (chn != null){
                            Bundle param = new Bundle();
                            param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
                            param.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(chn.id));
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                            Application24htv.sendGAEvent(firebaseAnalytics, param, FirebaseAnalytics.Event.SELECT_CONTENT);

                            // Until the user's channel list has loaded, the click ends here after
                            // the event, so nothing opens.
                            if (!User.channelsLoades){
                                return;
                            }
                            // A channel in the user's list plays if the user's copy is available.
                            // Otherwise a dialog shows that copy's first access error, or the
                            // generic not-accessible text when it has none.
                            if (User.hasChannel(chn.id)){
                                if (User.getChannel(chn.id).isAvailable){
                                    Garbage.startChannel((Activity)context, chn, 0, -1, "");
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    if (User.getChannel(chn.id).access_errors.size() > 0) {
                                        builder.setTitle(context.getString(R.string.error))
                                                .setMessage(User.getChannel(chn.id).access_errors.get(0))
                                                .setCancelable(false)
                                                .setPositiveButton("ОК",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {
                                        builder.setTitle(context.getString(R.string.error))
                                                .setMessage(context.getResources().getString(R.string.channel_not_accessible))
                                                .setCancelable(false)
                                                .setPositiveButton("ОК",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                }
                            } else {
                                // A channel outside the user's list asks the server which packets
                                // carry it. The failure callback is empty, so a failed request
                                // shows nothing.
                                Api24htv.getInstance(context).getChannelPacket(chn.id, new APICallback(){
                                    @Override
                                    public void callback(Object object, Object error){
                                        ArrayList<Packet> packets = new ArrayList<>();
                                        Packet pck;
                                        boolean _flag_channel_buy = false;
                                        try {
                                            // The answer is read as a JSON array of packets. A
                                            // parse error is printed, and the click ends with no
                                            // dialog.
                                            JSONArray packetsData = new JSONArray(object.toString());
                                            for (int i = 0; i < packetsData.length(); i++){
                                                pck = new Packet(packetsData.getJSONObject(i));
                                                packets.add(pck);
                                                // A packet counts as bought only if the user has a
                                                // subscription to it that is not paused. One such
                                                // packet is enough to skip the buy dialog.
                                                if (User.hasSubscription(pck.id) && !User.getSubscription(pck.id).is_paused)
                                                    _flag_channel_buy = true;
                                            }
                                            // Bought channels go through the same availability
                                            // check as above, on the channel itself, since the
                                            // user's list lacks it. Otherwise the packet list goes to
                                            // the buy dialog, so the context must implement
                                            // HasBuyDialog.
                                            if (_flag_channel_buy) {
                                                if (chn.isAvailable){
                                                    Garbage.startChannel((Activity)context, chn, 0, -1, "");;
                                                } else {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                    if (chn.access_errors.size()>0){
                                                        builder.setTitle(context.getString(R.string.error))
                                                                .setMessage(chn.access_errors.get(0))
                                                                .setCancelable(false)
                                                                .setPositiveButton("ОК",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                dialog.cancel();
                                                                            }
                                                                        });
                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    } else {
                                                        builder.setTitle(context.getResources().getString(R.string.error))
                                                                .setMessage(context.getResources().getString(R.string.channel_not_accessible))
                                                                .setCancelable(false)
                                                                .setPositiveButton("ОК",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                dialog.cancel();
                                                                            }
                                                                        });
                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    }
                                                }
                                            } else {
                                                ((HasBuyDialog)context).showDialog(packets, chn.name, chn.id);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new APICallback(){
                                    @Override
                                    public void callback(Object object, Object error){

                                    }
                                });
                            }
                        }
                    }
                    // Fills the activity's shared promo dialog with an image above the scrolling
                    // text. The text branch below edits the same views, so each branch sets the
                    // layout it needs rather than relying on what was there before.
                    if (promoslide.destination_type.equals("image")) {
                        Log.e("PROMO", "CLICK IMAGE");
                        ((Activity)context).findViewById(R.id.dialogImage).setVisibility(View.VISIBLE);
                        // A fresh LayoutParams replaces whatever the text branch last set on the
                        // scroll view, placing it below the image.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.dialogImage);
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        ((Activity)context).findViewById(R.id.dialogScroll).setLayoutParams(layoutParams);

                        // Tablets show only the large image, centred above the close button, with
                        // the text hidden. Phones show the mobile image requested at 1280 by 720,
                        // with the description under it and an empty header.
                        if (context.getResources().getBoolean(R.bool.isTablet)) {
                            String imgSrc = promoslide.destination_src;
                            int promoHeight = 3555;
                            // The image view is found through the adapter's context, which is the
                            // same activity passed to this banner.
                            Glide.with(context).load(imgSrc+"?w="+2000+"&h="+String.valueOf(promoHeight)).into((ImageView)((Activity)MainFilterAdapter.this.getContext()).findViewById(R.id.dialogImage));
                            ((Activity)context).findViewById(R.id.dialogScroll).setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            params.addRule(RelativeLayout.ABOVE, R.id.modalClose);
                            ((Activity)context).findViewById(R.id.dialogImage).setLayoutParams(params);
                        } else {
                            ((TextView)((Activity)context).findViewById(R.id.dialogText)).setTypeface(Garbage.fontRegular);
                            ((TextView)((Activity)context).findViewById(R.id.dialogText)).setText(promoslide.description);
                            ((TextView)((Activity)context).findViewById(R.id.dialogHeader)).setTypeface(Garbage.fontRegular);
                            ((TextView)((Activity)context).findViewById(R.id.dialogHeader)).setText("");
                            Glide.with(context).load(promoslide.destination_src_mobile+"?w=1280&h=720").into((ImageView)((Activity)context).findViewById(R.id.dialogImage));
                        }
                        ((MainActivity)context).showPromoDialog();
                    }
                    // A text promo pins the scroll to the top and hides the image. The header gets
                    // the title and the body gets the description.
                    if (promoslide.destination_type.equals("text")) {
                        ((Activity)context).findViewById(R.id.dialogScroll).setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.removeRule(RelativeLayout.BELOW);
                        ((Activity)context).findViewById(R.id.dialogScroll).setLayoutParams(layoutParams);

                        ((Activity)context).findViewById(R.id.dialogImage).setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // The close button sits at the bottom centre with 24 dp above and 45 dp
                        // below, which is 48 and 90 px at density 2.
                        params.setMargins(0, (int)(24*densityPromo), 0,(int)(45*densityPromo));
                        ((Activity)context).findViewById(R.id.modalClose).setLayoutParams(params);

                        ((TextView)((Activity)context).findViewById(R.id.dialogText)).setTypeface(Garbage.fontRegular);
                        ((TextView)((Activity)context).findViewById(R.id.dialogText)).setText(promoslide.description);

                        ((TextView)((Activity)context).findViewById(R.id.dialogHeader)).setTypeface(Garbage.fontRegular);
                        ((TextView)((Activity)context).findViewById(R.id.dialogHeader)).setText(promoslide.title);
                        ((MainActivity)context).showPromoDialog();
                    }

                }
            });
            // The query asks for the page size computed above, e.g. ?w=864&h=486 on a 1080 px
            // phone. This uses the constructor's layoutParams, not the one declared inside the
            // click handler.
            Glide.with(context).load(imgUrl+"?w="+String.valueOf(layoutParams.width)+"&h="+String.valueOf(layoutParams.height)).into(img);
        }
    }
    /**
     * Hold the adapters built by the last server answer for the recommended channel row and the
     * two history rows. A later bind whose list is already filled shows the stored adapter instead
     * of building one, so every row of that kind shares it.
     */
    public ProgramAdapter historyArchiveAdapter;
    public GenreVideoAdapter historyVideoAdapter;
    public ChannelAdapter recommendedChannelAdapter;

    /**
     * resource is passed to ArrayAdapter, but getView inflates global_filter_item itself.
     */
    public MainFilterAdapter(Context context, int resource, ArrayList<GlobalFilter> data){
        super(context, resource, data);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent){
        // With no context nothing can be inflated or measured, so no row is returned.
        if (getContext() == null){
            return null;
        }
        ViewHolder viewHolder; // view lookup cache stored in tag

        // The dp sizes below become pixels by multiplying with density.
        float density = getContext().getResources().getDisplayMetrics().density;
        final GlobalFilter filter = getItem(position);

        if (convertView != null) {
            // If there is a recycled view, get the holder and re-use it
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Otherwise inflate a new view and create a new holder
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.global_filter_item, parent, false);
            // Then setup each view reference in the ViewHolder
            viewHolder = new ViewHolder(convertView);
            // Finally re-cache the inflated layout view and ViewHolder when a new view is inflated
            convertView.setTag(viewHolder);
        }
        // Set before any request starts, so a callback can compare it and drop an answer for a row
        // that has since been rebound to another filter.
        viewHolder.filter = filter;
        // The list is looked up on each bind. A new layout manager is made per bind because one
        // layout manager cannot be attached to two RecyclerViews, and reused rows each keep their
        // own list.
        final RecyclerView recyclerItemsList = viewHolder.container.findViewById(R.id.itemsList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        // Each case sets the row's padding, which of the title, carousel and list are visible, and
        // the list's adapter and height. Anything a case leaves unset keeps the value from the
        // row's last use.
        switch (filter.type) {
            case "channel": {
                // The last row gets bottom padding equal to the navigation bar height, so its
                // content clears the bar. The other rows get none.
                if (position == getCount()-1){
                    viewHolder.container.setPadding(0,0,0,Application24htv.getNavbarHeight(getContext()));
                }
                else{
                    viewHolder.container.setPadding(0, 0, 0, 0);
                }
                viewHolder.sliderPromo.setVisibility(View.GONE);

                // Hidden until an adapter with channels is set, either below from the cache or in
                // the answer callback.
                recyclerItemsList.setVisibility(View.GONE);

                recyclerItemsList.setLayoutManager(new MyGridLayoutManager(this.getContext(), 2, RecyclerView.HORIZONTAL));
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setText(filter.name);
                final Api24htv api = Api24htv.getInstance(getContext());
                final APICallback callbackSuccess = new APICallback(){
                    @Override
                    public void callback(Object object, Object error){
                        try {
                            JSONArray channelsData = new JSONArray(object.toString());
                            // A row bound twice before the answer asks twice: the last answer stands.
                            filter.channels_list.clear();
                            for (int i = 0; i < channelsData.length(); i++){
                                filter.channels_list.add(new Channel(channelsData.getJSONObject(i)));
                            }
                            // The adapter is stored in the field before the stale check. An answer
                            // for a row that has moved on still leaves an adapter that a later
                            // bind of this filter can reuse.
                            recommendedChannelAdapter = new ChannelAdapter(getContext(), filter.channels_list, true);
                            recommendedChannelAdapter.setGlobalFilterPosition(position);
                            if (viewHolder.filter != filter) return;
                            recyclerItemsList.setVisibility(View.VISIBLE);
                            recyclerItemsList.setAdapter(recommendedChannelAdapter);
                            recyclerItemsList.invalidate();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                APICallback callbackFailure = new APICallback(){
                    @Override
                    public void callback(Object object, Object error){

                    }
                };
                // channels_list is created on first bind. When the reload flag is set, the cached
                // list is emptied and the flag cleared, so only this bind refetches.
                if (filter.channels_list==null){
                    filter.channels_list = new ArrayList<>();
                } else {
                    if (Garbage.reload_channel_rec) {
                        filter.channels_list.clear();
                        Garbage.reload_channel_rec = false;
                    }
                }
                LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams)recyclerItemsList.getLayoutParams();
                // 138 dp, e.g. 414 px at density 3, with margins reset in case a reused row had
                // others.
                _params.height = (int)(138*density);
                _params.setMargins(0,0,0,0);
                recyclerItemsList.setLayoutParams(_params);
                // An empty list sends a request. This happens on first bind, after a reload, or
                // each time the server answered with no channels. A filled list shows the stored
                // adapter at once, updated with this row's position.
                if (filter.channels_list.size()==0){
                    api.getUserChannelsRecommended(callbackSuccess, callbackFailure);
                } else {
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    recyclerItemsList.setAdapter(recommendedChannelAdapter);
                    recommendedChannelAdapter.setGlobalFilterPosition(position);
                    recyclerItemsList.invalidate();
                }
                break;
            }
            case "promo_wide":
                if (position == getCount()-1){
                    // Promo rows get 16 dp of top padding and 8 dp of bottom padding, or the
                    // navigation bar height at the bottom when the row is last.
                    viewHolder.container.setPadding(0,(int)(16*density),0,Application24htv.getNavbarHeight(getContext()));
                }
                else{
                    viewHolder.container.setPadding(0, (int)(16*density), 0, (int)(8*density));
                }
                if (filter.promo_list!=null && filter.promo_list.size()>0) {
                    viewHolder.sliderPromo.setVisibility(LinearLayout.VISIBLE);
                    recyclerItemsList.setVisibility(LinearLayout.GONE);
                    viewHolder.name.setVisibility(View.GONE);

                    // slideList holds the pager's image views in the order last slide, every
                    // slide, first slide. The copies at the two ends let the carousel wrap.
                    ArrayList<SelectableRoundedImageView> slideList = new ArrayList<>();

                    Point size = new Point();
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealSize(size);
                    float width = size.x;
                    int height = size.y;

                    ViewGroup.LayoutParams layoutParams = viewHolder.loopingViewPager.getLayoutParams();
                    // The pager height matches the PromoBanner size: on tablets 27% of 90% of the
                    // width, on phones 9/16 of 80%. Side padding on a 1080 px phone is 97 px each
                    // side, and 4% of the width on tablets.
                    layoutParams.height = (int) ((width*0.9*27/100));
                    ViewPager pager;
                    if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
                        layoutParams.height = (int) ((width*0.8*9/16));
                        viewHolder.loopingViewPager.setPadding((int) (width*0.09), 0, (int) (width*0.09), 0);
                    } else {
                        viewHolder.loopingViewPager.setPadding((int) (width*0.04), 0, (int) (width*0.04), 0);
                    }
                    viewHolder.loopingViewPager.setLayoutParams(layoutParams);
                    // The first entry repeats the last slide. With promos A, B and C, the pages
                    // are C, A, B, C, A, five in all.
                    PromoBanner _banner = new PromoBanner(this.getContext(), filter.promo_list.get(filter.promo_list.size()-1));
                    _banner.setGlobalFilterPosition(position);
                    _banner.setLocalPosition(filter.promo_list.size()-1);
                    slideList.add(_banner.img);
                    for (int i =0 ; i<filter.promo_list.size(); i++){
                        _banner = new PromoBanner(this.getContext(), filter.promo_list.get(i));
                        _banner.setGlobalFilterPosition(position);
                        _banner.setLocalPosition(i);
                        slideList.add(_banner.img);
                    }
                    _banner = new PromoBanner(this.getContext(), filter.promo_list.get(0));
                    _banner.setGlobalFilterPosition(position);
                    _banner.setLocalPosition(0);
                    slideList.add(_banner.img);

                    pager = viewHolder.loopingViewPager;

                    // Keeps up to three pages on each side of the current one alive, so the
                    // banners of a small carousel stay built.
                    pager.setOffscreenPageLimit(3);
                    pager.setPageMargin(0);
                    // Listeners are cleared first because a reused row's pager still holds the
                    // listener added on its last bind, and each would otherwise jump the pager.
                    pager.clearOnPageChangeListeners();
                    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // When scrolling stops on an end copy, the pager jumps without
                            // animation to the real page it repeats. With pages C, A, B, C, A the
                            // count is 5 and preLastIndex is 3, so resting on 0 moves to 3 and
                            // resting on 4 moves to 1.
                            if (state == ViewPager.SCROLL_STATE_IDLE) {
                                int position = pager.getCurrentItem();
                                int preLastIndex = pager.getAdapter().getCount() - 2;
                                if (position == 0) {
                                    pager.setCurrentItem(preLastIndex,false);
                                } else if (position > preLastIndex) {
                                    pager.setCurrentItem(1,false);
                                }
                            }
                        }
                    });

                    // The pager adapter gets the row's position too.
                    PromoPagerAdapter pagerAdapter = new PromoPagerAdapter(slideList, getContext());
                    pagerAdapter.setGlobalFilterPosition(position);
                    pager.setAdapter(pagerAdapter);
                    // Starts on page 1, the first real slide. With a single promo the pages are A,
                    // A, A and the pager starts on page 0 until it is scrolled.
                    if (filter.promo_list.size()>1) {
                        pager.setCurrentItem(1);
                    }
                }
                break;
            // On tablets the promos are a plain horizontal PromoAdapter list, 135 dp high, that is
            // given the filter's template. On phones they form the same looping carousel as
            // promo_wide. Without promos, only the padding changes.
            case "promo_standart":
                if (position == getCount()-1){
                    viewHolder.container.setPadding(0,(int)(16*density),0,Application24htv.getNavbarHeight(getContext()));
                }
                else{
                    viewHolder.container.setPadding(0, (int)(16*density), 0, (int)(8*density));
                }
                if (filter.promo_list!=null && filter.promo_list.size()>0) {
                    if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                        viewHolder.sliderPromo.setVisibility(View.GONE);
                        recyclerItemsList.setVisibility(View.VISIBLE);
                        recyclerItemsList.setLayoutManager(mLayoutManager);
                        recyclerItemsList.setHasFixedSize(true);
                        viewHolder.name.setVisibility(View.GONE);

                        PromoAdapter adapter = new PromoAdapter(getContext(), filter.promo_list, filter.template);
                        adapter.setGlobalFilterPosition(position);
                        recyclerItemsList.setAdapter(adapter);
                        recyclerItemsList.invalidate();

                        ViewGroup.LayoutParams params = recyclerItemsList.getLayoutParams();
                        params.height = (int) (135 * density);
                        recyclerItemsList.setLayoutParams(params);
                    } else {
                        viewHolder.sliderPromo.setVisibility(LinearLayout.VISIBLE);
                        recyclerItemsList.setVisibility(LinearLayout.GONE);
                        viewHolder.name.setVisibility(View.GONE);

                        ArrayList<SelectableRoundedImageView> slideList = new ArrayList<>();

                        Point size = new Point();
                        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealSize(size);
                        float width = size.x;

                        ViewGroup.LayoutParams layoutParams = viewHolder.loopingViewPager.getLayoutParams();
                        layoutParams.height = (int) ((width * 0.9 * 27 / 100));
                        ViewPager pager;
                        if (!getContext().getResources().getBoolean(R.bool.isTablet)) {
                            layoutParams.height = (int) ((width * 0.8 * 9 / 16));
                            viewHolder.loopingViewPager.setPadding((int) (width * 0.09), 0, (int) (width * 0.09), 0);
                        } else {
                            viewHolder.loopingViewPager.setPadding((int) (width * 0.08), 0, (int) (width * 0.08), 0);
                        }
                        viewHolder.loopingViewPager.setLayoutParams(layoutParams);
                        // Same wrap-around build as promo_wide: last slide, all slides, first
                        // slide, each given its real index.
                        PromoBanner _banner = new PromoBanner(this.getContext(), filter.promo_list.get(filter.promo_list.size() - 1));
                        _banner.setGlobalFilterPosition(position);
                        _banner.setLocalPosition(filter.promo_list.size() - 1);
                        slideList.add(_banner.img);
                        for (int i = 0; i < filter.promo_list.size(); i++) {
                            _banner = new PromoBanner(this.getContext(), filter.promo_list.get(i));
                            _banner.setGlobalFilterPosition(position);
                            _banner.setLocalPosition(i);
                            slideList.add(_banner.img);
                        }
                        _banner = new PromoBanner(this.getContext(), filter.promo_list.get(0));
                        _banner.setGlobalFilterPosition(position);
                        _banner.setLocalPosition(0);
                        slideList.add(_banner.img);

                        pager = viewHolder.loopingViewPager;

                        pager.setOffscreenPageLimit(3);
                        pager.setPageMargin(0);
                        pager.clearOnPageChangeListeners();
                        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                                // Same jump back from the end copies as promo_wide.
                                if (state == ViewPager.SCROLL_STATE_IDLE) {
                                    int position = pager.getCurrentItem();
                                    int preLastIndex = pager.getAdapter().getCount() - 2;
                                    if (position == 0) {
                                        pager.setCurrentItem(preLastIndex, false);
                                    } else if (position > preLastIndex) {
                                        pager.setCurrentItem(1, false);
                                    }
                                }
                            }
                        });

                        PromoPagerAdapter pagerAdapter = new PromoPagerAdapter(slideList, getContext());
                        pagerAdapter.setGlobalFilterPosition(position);
                        pager.setAdapter(pagerAdapter);
                        if (filter.promo_list.size() > 1) {
                            pager.setCurrentItem(1);
                        }
                    }
                }
                break;
            case "video": {
                if (position == getCount()-1){
                    viewHolder.container.setPadding(0,0,0,Application24htv.getNavbarHeight(getContext()));
                }
                else{
                    viewHolder.container.setPadding(0, 0, 0, 0);
                }
                viewHolder.sliderPromo.setVisibility(View.GONE);

                // The row shows its title and list only when it has videos. Otherwise both are
                // hidden and only the padding remains.
                if (filter.videos_list!=null && filter.videos_list.size()>0) {
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    recyclerItemsList.setLayoutManager(mLayoutManager);
                    viewHolder.name.setVisibility(View.VISIBLE);
                    viewHolder.name.setText(filter.name);
                    GenreVideoAdapter videosAdapter = new GenreVideoAdapter(this.getContext(), filter.videos_list, "_v");
                    videosAdapter.setGlobalFilterPosition(position);
                    recyclerItemsList.setAdapter(videosAdapter);
                    recyclerItemsList.invalidate();
                    ViewGroup.LayoutParams _params = recyclerItemsList.getLayoutParams();
                    // 182 dp, e.g. 546 px at density 3, with list padding reset for reused rows.
                    _params.height = (int) (182 * density);
                    recyclerItemsList.setPadding(0, 0, 0, 0);
                    recyclerItemsList.setLayoutParams(_params);
                } else {
                    recyclerItemsList.setVisibility(View.GONE);
                    viewHolder.name.setVisibility(View.GONE);
                }
                break;
            }
            case "program": {
                if (position == getCount()-1){
                    viewHolder.container.setPadding(0,0,0,Application24htv.getNavbarHeight(getContext()));
                }
                else{
                    viewHolder.container.setPadding(0, 0, 0, 0);
                }
                viewHolder.sliderPromo.setVisibility(View.GONE);
                // Made visible here, then hidden again below when there are no programs.
                recyclerItemsList.setVisibility(View.VISIBLE);
                recyclerItemsList.setLayoutManager(mLayoutManager);

                if (filter.programs_list!=null && filter.programs_list.size()>0) {
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    viewHolder.name.setVisibility(View.VISIBLE);
                    viewHolder.name.setText(filter.name);
                    ProgramAdapter programAdapter = new ProgramAdapter(getContext(), filter.programs_list, false);
                    programAdapter.setGlobalFilterPosition(position);
                    recyclerItemsList.setAdapter(programAdapter);
                    recyclerItemsList.invalidate();
                    ViewGroup.LayoutParams _params = recyclerItemsList.getLayoutParams();
                    // Tablets use 186 dp and phones 125 dp, e.g. 375 px at density 3.
                    if (getContext().getResources().getBoolean(R.bool.isTablet))
                        _params.height = (int) (186 * density);
                    else
                        _params.height = (int) (125 * density);
                    recyclerItemsList.setPadding(0, 0, 0, 0);
                    recyclerItemsList.setLayoutParams(_params);
                } else {
                    recyclerItemsList.setVisibility(View.GONE);
                    viewHolder.name.setVisibility(View.GONE);
                }
                break;
            }
            case "videocollection":
                if (position == getCount()-1){
                    viewHolder.container.setPadding(0,0,0,Application24htv.getNavbarHeight(getContext()));
                }
                else{
                    viewHolder.container.setPadding(0, 0, 0, 0);
                }
                viewHolder.sliderPromo.setVisibility(View.GONE);
                recyclerItemsList.setLayoutManager(mLayoutManager);
                // Collections get no global filter position, unlike the other lists. The list is
                // 252 dp high with 6 dp of padding above and below.
                if (filter.collections_list!=null && filter.collections_list.size()>0) {
                    recyclerItemsList.setVisibility(View.VISIBLE);
                    viewHolder.name.setVisibility(View.VISIBLE);
                    viewHolder.name.setText(filter.name);
                    CollectionAdapter collectionAdapter = new CollectionAdapter(getContext(), filter.collections_list);
                    recyclerItemsList.setAdapter(collectionAdapter);
                    recyclerItemsList.invalidate();
                    ViewGroup.LayoutParams _params = recyclerItemsList.getLayoutParams();
                    _params.height = (int)(252*density);
                    int _padding = (int)(6*density);
                    recyclerItemsList.setPadding(0,_padding,0,_padding);
                    recyclerItemsList.setLayoutParams(_params);
                } else {
                    recyclerItemsList.setVisibility(View.GONE);
                    viewHolder.name.setVisibility(View.GONE);
                }
                break;
            // Shows the title and list, emptied of the adapter a reused row held, since it has
            // no items of its own.
            case "cast-and-crew":
                if (position == getCount()-1){
                    viewHolder.container.setPadding(0,0,0,Application24htv.getNavbarHeight(getContext()));
                }
                else{
                    viewHolder.container.setPadding(0, 0, 0, 0);
                }
                viewHolder.sliderPromo.setVisibility(View.GONE);
                recyclerItemsList.setVisibility(View.VISIBLE);
                recyclerItemsList.setLayoutManager(mLayoutManager);
                recyclerItemsList.setAdapter(null);
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setText(filter.name);
                break;

            // History rows load recommended programs (template archive) or videos (archive_video)
            // from the server. They use the same cache, reload flag and stale-answer check as the
            // channel row. Any other template changes nothing but the holder's filter.
            case "history":
                if (filter.template.equals("archive")) {
                    if (position == getCount()-1){
                        viewHolder.container.setPadding(0,0,0,Application24htv.getNavbarHeight(getContext()));
                    }
                    else{
                        viewHolder.container.setPadding(0, 0, 0, 0);
                    }
                    viewHolder.sliderPromo.setVisibility(View.GONE);
                    viewHolder.name.setVisibility(View.GONE);

                    // The title and list stay hidden until cached items are shown below or an
                    // answer arrives.
                    recyclerItemsList.setVisibility(View.GONE);
                    recyclerItemsList.setLayoutManager(mLayoutManager);

                    final Api24htv api = Api24htv.getInstance(getContext());

                    final APICallback callbackSuccess = new APICallback(){
                        @Override
                        public void callback(Object object, Object error){
                            try {
                                ArrayList<Program> _programs = new ArrayList<>();
                                JSONArray programsData = new JSONArray(object.toString());
                                // programs_list is created before the request is sent, so it
                                // exists when the answer arrives. It is refilled in place, so the
                                // list stays the same object across answers.
                                filter.programs_list.clear();
                                for (int i = 0; i < programsData.length(); i++){
                                    filter.programs_list.add(new Program(programsData.getJSONObject(i)));
                                }
                                // Stored before the stale check, as with channels, so a later bind
                                // can show it without a request.
                                historyArchiveAdapter = new ProgramAdapter(getContext(), filter.programs_list, false);
                                historyArchiveAdapter.setGlobalFilterPosition(position);
                                historyArchiveAdapter.setIsHistory(true);
                                if (viewHolder.filter != filter) return;

                                // An empty answer hides the title and list, and the empty adapter
                                // is still set.
                                if (filter.programs_list!=null && filter.programs_list.size()>0) {
                                    viewHolder.name.setText(filter.name);
                                    viewHolder.name.setVisibility(View.VISIBLE);
                                    recyclerItemsList.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.name.setVisibility(View.GONE);
                                    recyclerItemsList.setVisibility(View.GONE);
                                }

                                recyclerItemsList.setAdapter(historyArchiveAdapter);
                                recyclerItemsList.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    APICallback callbackFailure = new APICallback(){
                        @Override
                        public void callback(Object object, Object error){}
                    };

                    LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams)recyclerItemsList.getLayoutParams();
                    // Same heights as the program row: 186 dp on tablets and 125 dp on phones.
                    if (getContext().getResources().getBoolean(R.bool.isTablet))
                        _params.height = (int)(186*density);
                    else
                        _params.height = (int)(125*density);
                    _params.setMargins(0,0,0,0);
                    recyclerItemsList.setLayoutParams(_params);

                    if (filter.programs_list==null){
                        filter.programs_list = new ArrayList<>();
                    } else {
                        // This row shares the channel row's reload flag. Whichever of the two
                        // binds first after the flag is set clears its own list, and the other
                        // keeps its cache.
                        if (Garbage.reload_channel_rec) {
                            filter.programs_list.clear();
                            Garbage.reload_channel_rec = false;
                        }
                    }

                    // An empty list sends a request. Cached programs are shown at once with the
                    // stored adapter, updated with this row's position and history mode.
                    if (filter.programs_list.size()==0){
                        api.getUserProgramsRecommended(callbackSuccess, callbackFailure);
                    } else {
                        viewHolder.name.setText(filter.name);
                        viewHolder.name.setVisibility(View.VISIBLE);
                        recyclerItemsList.setAdapter(historyArchiveAdapter);
                        historyArchiveAdapter.setGlobalFilterPosition(position);
                        historyArchiveAdapter.setIsHistory(true);
                        recyclerItemsList.setVisibility(View.VISIBLE);
                    }
                } else if (filter.template.equals("archive_video")) {
                    if (position == getCount()-1){
                        viewHolder.container.setPadding(0,0,0,Application24htv.getNavbarHeight(getContext()));
                    }
                    else{
                        viewHolder.container.setPadding(0, 0, 0, 0);
                    }
                    viewHolder.sliderPromo.setVisibility(View.GONE);
                    viewHolder.name.setVisibility(View.GONE);

                    recyclerItemsList.setVisibility(View.GONE);
                    recyclerItemsList.setLayoutManager(mLayoutManager);

                    final Api24htv api = Api24htv.getInstance(getContext());

                    final APICallback callbackSuccess = new APICallback(){
                        @Override
                        public void callback(Object object, Object error){
                            try {
                                ArrayList<Video> _videos = new ArrayList<>();
                                JSONArray videosData = new JSONArray(object.toString());
                                // videos_list is created before the request, so it exists here.
                                filter.videos_list.clear();
                                for (int i = 0; i < videosData.length(); i++){
                                    filter.videos_list.add(new Video(videosData.getJSONObject(i)));
                                }
                                // Built with the same "_v" argument as the video row and stored
                                // before the stale check.
                                historyVideoAdapter = new GenreVideoAdapter(getContext(), filter.videos_list, "_v");
                                historyVideoAdapter.setGlobalFilterPosition(position);
                                historyVideoAdapter.setIsHistory(true);
                                if (viewHolder.filter != filter) return;
                                if (filter.videos_list!=null && filter.videos_list.size()>0) {
                                    viewHolder.name.setText(filter.name);
                                    viewHolder.name.setVisibility(View.VISIBLE);
                                    recyclerItemsList.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.name.setVisibility(View.GONE);
                                    recyclerItemsList.setVisibility(View.GONE);
                                }
                                recyclerItemsList.setAdapter(historyVideoAdapter);
                                recyclerItemsList.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    APICallback callbackFailure = new APICallback(){
                        @Override
                        public void callback(Object object, Object error){}
                    };

                    LinearLayout.LayoutParams _params = (LinearLayout.LayoutParams)recyclerItemsList.getLayoutParams();
                    // 182 dp, the same height as the video row.
                    _params.height = (int)(182*density);
                    _params.setMargins(0,0,0,0);
                    recyclerItemsList.setLayoutParams(_params);

                    if (filter.videos_list==null){
                        filter.videos_list = new ArrayList<>();
                    } else {
                        // Video history has its own reload flag, separate from the one the channel
                        // and program rows share.
                        if (Garbage.reload_video_rec) {
                            filter.videos_list.clear();
                            Garbage.reload_video_rec = false;
                        }
                    }

                    // An empty list sends a request. Otherwise the stored video adapter is shown
                    // at once.
                    if (filter.videos_list.size()==0){
                        api.getUserVideosRecommended(callbackSuccess, callbackFailure);
                    } else {
                        viewHolder.name.setText(filter.name);
                        viewHolder.name.setVisibility(View.VISIBLE);
                        recyclerItemsList.setAdapter(historyVideoAdapter);
                        historyVideoAdapter.setGlobalFilterPosition(position);
                        historyVideoAdapter.setIsHistory(true);
                        recyclerItemsList.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Any other type changes only the holder's filter.
            default:
                break;
        }
        return convertView;
    }

    /**
     * Caches the row's views. ButterKnife fills the annotated fields through
     * MainFilterAdapter$ViewHolder_ViewBinding, which needs them non-private.
     */
    static class ViewHolder {
        @BindView(R.id.title)
        TextView name;
        @BindView(R.id.container)
        LinearLayout container;
        @BindView(R.id.slideshowPromo)
        FrameLayout sliderPromo;
        @BindView(R.id.viewpagerTop)
        ViewPager loopingViewPager;
        // The filter the row shows now; an answer that comes for another filter leaves the row be.
        GlobalFilter filter;

        public ViewHolder(View view) {
            // Throws if any of the four bound ids is missing from the row, since every binding is
            // required.
            ButterKnife.bind(this, view);
        }
    }
}
