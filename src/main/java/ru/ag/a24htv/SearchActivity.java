/*
 * Reruns the search on every edit of searchText. search empties the shared items list and adds one
 * channel row from Garbage.searchChannels, shown at once. It then asks Api24htv and appends the
 * server's rows in the callback. An answer that comes back after the text has changed is dropped,
 * so a late answer never mixes with newer rows. One anonymous ArrayAdapter draws both kinds of row
 * from the search_item layout, and the click handler reads the same items list by position.
 */
package ru.ag.a24htv;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.SearchItem;
import ru.ag.a24htv.DataAdapters.ChannelAdapter;

/**
 * Search over channels (locally, by name) and the server's videos and programs. The channel
 * matches come first as one row; a channel plays under the same rules as a channel promo, a video
 * opens VODActivity and a program ProgramActivity.
 */
public class SearchActivity extends Basic24htvActivity {

    EditText searchText;
    TextView emptyText;
    /**
     * Backs both the adapter and the click handler; only search and its callback change it.
     */
    ArrayList<SearchItem> items = new ArrayList<>();
    ArrayAdapter<SearchItem> adapter;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initSpecificElements(Bundle savedInstanceState) {
        searchText = findViewById(R.id.searchText);
        emptyText = findViewById(R.id.emptyText);
        searchText.setTypeface(Garbage.fontRegular);
        // cancelDialog dismisses the PIN panel through the inherited hideParental, which a channel
        // chip's PIN rule may open.
        findViewById(R.id.cancelDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideParental();
            }
        });

        adapter = new ArrayAdapter<SearchItem>(this, R.layout.search_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled; a fresh one is inflated only when no old view is offered.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_item, parent, false);
                }
                SearchItem item = getItem(position);
                LinearLayout channelsRow = convertView.findViewById(R.id.channelsRow);
                // A recycled view may still hold chips from an earlier channel row; without this
                // they would pile up or linger under a title row.
                channelsRow.removeAllViews();
                // The channel row is the one item without a type
                if (item.type.equals("")) {
                    convertView.findViewById(R.id.itemRow).setVisibility(View.GONE);
                    convertView.findViewById(R.id.channelsScroll).setVisibility(View.VISIBLE);
                    // Each matched channel becomes one chip in the horizontal row.
                    for (int i = 0; i < item.channels.size(); i++) {
                        final Channel channel = item.channels.get(i);
                        TextView name = new TextView(getContext());
                        name.setText(channel.name);
                        name.setTypeface(Garbage.fontRegular);
                        name.setTextColor(getResources().getColor(R.color.White));
                        name.setBackgroundColor(getResources().getColor(R.color.SpinnerBack));
                        // 12 dp converted to pixels: at density 2.0 this gives 24 px padding and a
                        // 12 px gap to the next chip.
                        int padding = (int) (12 * getResources().getDisplayMetrics().density);
                        name.setPadding(padding, padding, padding, padding);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, padding / 2, 0);
                        name.setLayoutParams(lp);
                        name.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // channel is a new final variable on each loop pass, so each chip
                                // opens its own channel.
                                ChannelAdapter.channelClick(SearchActivity.this, channel);
                            }
                        });
                        channelsRow.addView(name);
                    }
                } else {
                    convertView.findViewById(R.id.itemRow).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.channelsScroll).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
                    ((TextView) convertView.findViewById(R.id.title)).setTypeface(Garbage.fontRegular);
                    ((TextView) convertView.findViewById(R.id.subtitle)).setText(item.type.equals("video") ? (item.source_title.equals("") ? "Фильм" : item.source_title) : "Передача");
                    ImageView image = convertView.findViewById(R.id.image);
                    if (item.img.size() > 0) {
                        Glide.with(getContext()).load(item.img.get(0).src).into(image);
                    } else {
                        // Cleared so a recycled view does not keep the picture of an earlier
                        // result.
                        image.setImageDrawable(null);
                    }
                }
                return convertView;
            }
        };
        ListView resultsList = findViewById(R.id.resultsList);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The channel row has type "" and matches neither branch, so tapping it does
                // nothing; only its chips react.
                SearchItem item = items.get(position);
                if (item.type.equals("video")) {
                    Intent intent = new Intent(SearchActivity.this, VODActivity.class);
                    intent.putExtra("video_id", item.id);
                    startActivityForResult(intent, 0);
                }
                if (item.type.equals("program")) {
                    Intent intent = new Intent(SearchActivity.this, ProgramActivity.class);
                    intent.putExtra("program_id", item.id);
                    startActivityForResult(intent, 0);
                }
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so each keystroke clears the list and sends its own
                // request.
                search(s.toString());
            }
        });
    }

    /**
     * Channel matches show at once; the server's answer is taken only while its text is still the
     * typed one.
     */
    void search(final String text) {
        // Cleared first, so old results disappear even when the new text is empty.
        items.clear();
        emptyText.setVisibility(View.GONE);
        // Whitespace-only text such as "  " trims to empty; the list is shown cleared and no
        // request is sent.
        if (text.trim().length() == 0) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Channels are matched locally and drawn before the server answers.
        ArrayList<Channel> channels = Garbage.searchChannels(text);
        if (channels.size() > 0) {
            items.add(new SearchItem(channels));
        }
        adapter.notifyDataSetChanged();

        Api24htv.getInstance(this).search(text, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // Typing "ab" then "abc" sends two requests; if the "ab" answer arrives while the
                // field reads "abc", it is ignored, so only rows for the current text are appended
                // after its channel row.
                if (!text.equals(searchText.getText().toString())) return;
                try {
                    // If parsing fails partway, the rows added so far stay and the adapter is
                    // still notified below.
                    JSONArray arr = new JSONArray(result.toString());
                    for (int i = 0; i < arr.length(); i++) {
                        items.add(new SearchItem(arr.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                // The empty notice shows only when neither the channel row nor any server row was
                // added.
                emptyText.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // Only logged; any channel row stays and the empty notice stays hidden.
                Log.e("SearchActivity", "SEARCH FAILED " + String.valueOf(result));
            }
        });
    }
}
