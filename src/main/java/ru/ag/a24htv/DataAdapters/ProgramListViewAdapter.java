/*
 * Fills a list of program rows, each with a title and a cover sized to split the screen width into
 * a grid. getView reuses the row holder kept in the view's tag and measures the display through
 * the hosting Activity. It then sizes the image at 16:9 and requests the cover from Glide at
 * exactly that size. On Android 9 and later the last row is padded at the bottom by the navigation
 * bar height.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import ru.ag.a24htv.Application24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.R;

public class ProgramListViewAdapter extends ArrayAdapter<Program> {

    public ProgramListViewAdapter(Context context, int resource, ArrayList<Program> items) {
        super(context, resource, items);
    }

    boolean use2 = false;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Program item = getItem(position);
        ViewHolder holder;
        if(convertView != null) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.name.setText(item.title);
        holder.name.setTypeface(Garbage.fontRegular);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Other rows are reset to no padding, because a recycled view may have been the last
            // row before.
            if (position >= getCount() - 1) {
                holder.container.setPadding(0, 0, 0, Application24htv.getNavbarHeight(getContext()));
            } else {
                holder.container.setPadding(0, 0, 0, 0);
            }
        }
        Point pt = new Point();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getSize(pt);
        float pxX = pt.x;
        float pxY = pt.y;
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Landscape fits four images across and portrait three, after taking off 35dp or 28dp of
        // margins. Example: a 1080px-wide portrait screen at density 3.0 gives floor((1080 - 84) /
        // 3) = 332px wide and 332*9/16 = 186px high.
        if (pxX > pxY) {
            int w = (int)Math.floor(((pxX) - 35 * density) / 4);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, (w * 9) / 16);
            holder.image.setLayoutParams(lp);
        }
        else {
            int w = (int)Math.floor(((pxX) - 28 * density) / 3);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, (w * 9) / 16);
            holder.image.setLayoutParams(lp);
        }
        // Falls back to the first entry of img when cover is empty, and asks for a crop at the
        // width and height just computed.
        Glide.with(getContext()).load(((item.cover.equals("") && item.img != null && item.img.size() > 0) ? item.img.get(0).src : item.cover) + "?w="+String.valueOf(holder.image.getLayoutParams().width)+"&h="+String.valueOf(holder.image.getLayoutParams().height)+"&crop=true").into(holder.image);
        return convertView;
    }
    static class ViewHolder {
        @BindView(R.id.container)
        LinearLayout container;
        @BindView(R.id.image)
        SelectableRoundedImageView image;
        @BindView(R.id.name)
        TextView name;
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
