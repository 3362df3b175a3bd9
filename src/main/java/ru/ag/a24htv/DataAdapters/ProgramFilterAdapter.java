/*
 * Lists program filters as rows, each with a name, a tappable label and a nested horizontal
 * RecyclerView of that filter's programs. getView reuses the row holder kept in the view tag and
 * gives the inner list a new ProgramAdapter over the filter's own program list. If that list is
 * empty or favourites have changed, it fetches programs from the API; otherwise it lays out the
 * cached list at once. The fetch callback changes the shared list, may remove the filter from this
 * adapter, and clears User.favsChanged after a favourites row loads.
 */
package ru.ag.a24htv.DataAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.R;
import ru.ag.a24htv.RecyclerItemClickListener;
import ru.ag.a24htv.SubfilterActivity;

public class ProgramFilterAdapter extends ArrayAdapter<ProgramFilter> {
    RecyclerItemClickListener listener = null;
    public ProgramFilterAdapter(Context context, int resource, ArrayList<ProgramFilter> items) {
        super(context, resource, items);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProgramFilter filter = getItem(position);
        ViewHolder holder;
        if(convertView != null) {
            // A recycled row already carries its holder as a tag, set when it was first inflated
            // below.
            holder = (ViewHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_filter_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder.name.setText(filter.name);

        // A new adapter is made on every bind. The fetch callback compares against this instance
        // to tell whether the row still shows this filter.
        final ProgramAdapter adapter = new ProgramAdapter(getContext(), filter.programs, filter.id, filter.name);
        holder.programsList.setAdapter(adapter);

        final Api24htv api24htv = Api24htv.getInstance(getContext());
        // A fetch happens when the filter has no cached programs, or whenever User.favsChanged is
        // set. While that flag stays true, every bind fetches again until a favourites row clears
        // it.
        if (filter.programs.size() == 0 || User.favsChanged) {
            final ViewHolder vh = holder;
            api24htv.getProgramsByFilter(filter.id, "", 20, 0, new APICallback() {
                @Override
                public void callback(Object response, Object error) {
                    try {
                        // The response's string form must be a JSON array. If parsing fails here,
                        // the list stays untouched; a bad element later on leaves the list cleared
                        // and only partly filled. The exception is only printed.
                        final JSONArray array = new JSONArray(response.toString());
                        if (filter.programs.size() > 0) filter.programs.clear();
                        for(int i = 0; i < array.length(); i++)
                            filter.programs.add(new Program(array.getJSONObject(i)));

                        // When there are more than 10 results, a blank Program is appended as an
                        // extra trailing entry. For example, 20 fetched items become 21 entries;
                        // 10 or fewer get none.
                        if (filter.programs.size() > 10) filter.programs.add(new Program());
                        // An empty result removes the whole filter row from this adapter.
                        if (filter.programs.size() == 0) remove(filter);
                        // A row whose name contains the word for favourites resets
                        // User.favsChanged, which ends the repeated fetching.
                        if (filter.name.toLowerCase().contains("избранное")) User.favsChanged = false;
                        // A row reused for another filter meanwhile is left to that filter.
                        if (vh.programsList.getAdapter() != adapter) return;
                        // The row is 195dp high on tablets and 130dp otherwise, placed below the
                        // label. At density 2.0 a phone row is 260px.
                        float density = getContext().getResources().getDisplayMetrics().density;
                        RelativeLayout.LayoutParams params;
                        if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (195 * density));
                        } else {
                            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (130 * density));
                        }
                        params.addRule(RelativeLayout.BELOW, R.id.filterLabel);
                        params.setMargins(0, 0, 0, 0);
                        vh.programsList.setLayoutParams(params);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                        vh.programsList.setLayoutManager(linearLayoutManager);
                        adapter.notifyDataSetChanged();
                        vh.programsList.invalidate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                // This second callback has an empty body, so whatever it receives leaves the row
                // unchanged.
                @Override
                public void callback(Object response, Object error) {}
            });
        } else {
            float density = getContext().getResources().getDisplayMetrics().density;
            RelativeLayout.LayoutParams params;
            if (getContext().getResources().getBoolean(R.bool.isTablet)) {
                // The cached path uses the same 195dp on tablets as the fetch path.
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (195 * density));
            } else {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (130 * density));
            }
            params.addRule(RelativeLayout.BELOW, R.id.filterLabel);
            params.setMargins(0, 0, 0, 0);
            holder.programsList.setLayoutParams(params);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            holder.programsList.setLayoutManager(linearLayoutManager);
            // The cached path adds the trailing blank entry only when there are more than 10 items
            // and the last one does not have id 0, so repeated binds do not stack extra entries.
            if (filter.programs.size() > 0 && filter.programs.size() > 10 && filter.programs.get(filter.programs.size() - 1).id != 0)
                filter.programs.add(new Program());
            adapter.notifyDataSetChanged();
            holder.programsList.invalidate();
        }
        // The label opens the whole filter in SubfilterActivity with request code 0. This requires
        // the Context to be an Activity.
        holder.filterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getContext(), SubfilterActivity.class);
                intent.putExtra("filter_id", filter.id);
                intent.putExtra("filter_name", filter.name);
                ((Activity) (getContext())).startActivityForResult(intent, 0);
            }
        });
        holder.name.setTypeface(Garbage.fontRegular);
        return convertView;
    }
    /**
     * Holder stored in the row's tag; ButterKnife fills its fields from the row's ids.
     */
    static class ViewHolder {
        @BindView(R.id.container)
        RelativeLayout container;
        @BindView(R.id.filterName)
        TextView name;
        @BindView(R.id.filterLabel)
        LinearLayout filterLabel;
        @BindView(R.id.programsList)
        RecyclerView programsList;
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
