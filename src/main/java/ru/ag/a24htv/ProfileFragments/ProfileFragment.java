/*
 * Builds the settings page from two asynchronous Api24htv reads and wires its rows to the host
 * MainActivity. The account read and the history read both start in onCreateView, and each drops
 * its answer if the view is gone by then. The tariffs, packets and parental control rows check
 * User.parentalAuthorized on every tap; while it is false they ask MainActivity for its PIN dialog
 * with request 1, 2 or 3. showTariffs and showPackets are public, so code outside the fragment can
 * open the lists. The lists are drawn into an overlay that belongs to the activity's layout, not
 * the fragment's.
 */
package ru.ag.a24htv.ProfileFragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.HistoryAdapter;
import ru.ag.a24htv.DataAdapters.PacketSpinnerAdapter;
import ru.ag.a24htv.MainActivity;
import ru.ag.a24htv.PacketActivity;
import ru.ag.a24htv.ParentControlActivity;
import ru.ag.a24htv.R;

/**
 * The settings page: account facts, tariffs, packets, the PIN and parental control (each behind
 * the PIN until it has been passed once), and the watch history strip.
 */
public class ProfileFragment extends Fragment {

    /**
     * Bound once in onCreateView and filled by the loadUser callback; a field missing from the
     * answer leaves its view's text as it was.
     */
    TextView username, login, email, phone, balance, historyTitle;
    /**
     * Shared with HistoryAdapter; loadHistory refills it in place so the adapter keeps pointing at
     * the same list.
     */
    ArrayList<User.HistoryItem> history = new ArrayList<>();
    HistoryAdapter historyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        username = view.findViewById(R.id.username);
        login = view.findViewById(R.id.login);
        email = view.findViewById(R.id.email);
        phone = view.findViewById(R.id.phone);
        balance = view.findViewById(R.id.balance);
        historyTitle = view.findViewById(R.id.historyTitle);
        username.setTypeface(Garbage.fontSemibold);
        login.setTypeface(Garbage.fontRegular);
        balance.setTypeface(Garbage.fontRegular);

        view.findViewById(R.id.tariffs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap, so once the PIN has been passed these rows open directly
                // without the dialog.
                if (User.parentalAuthorized) {
                    showTariffs();
                } else {
                    ((MainActivity) getActivity()).showParentalDialog(1);
                }
            }
        });
        view.findViewById(R.id.packets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.parentalAuthorized) {
                    showPackets();
                } else {
                    ((MainActivity) getActivity()).showParentalDialog(2);
                }
            }
        });
        view.findViewById(R.id.parentControl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.parentalAuthorized) {
                    // Started through the activity, so the result goes to the activity's
                    // onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(new Intent(getActivity(), ParentControlActivity.class), 0);
                } else {
                    ((MainActivity) getActivity()).showParentalDialog(3);
                }
            }
        });
        // The panel of request 0 is where the new PIN is typed
        view.findViewById(R.id.changePin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showParentalDialog(0);
            }
        });

        RecyclerView historyList = view.findViewById(R.id.historyList);
        // A horizontal strip; the final false keeps items in normal left-to-right order.
        historyList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        historyAdapter = new HistoryAdapter(getActivity(), history);
        historyList.setAdapter(historyAdapter);

        // The two requests run independently; either answer may arrive first.
        loadUser();
        loadHistory();
        return view;
    }

    void loadUser() {
        Api24htv.getInstance(getActivity()).getUserSelf(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // The answer can come after the view has been destroyed; returning here keeps the
                // callback from writing into a page that is no longer shown.
                if (getView() == null) return;
                try {
                    JSONObject json = new JSONObject(result.toString());
                    if (json.has("username") && !json.isNull("username")) username.setText(json.getString("username"));
                    // Each field is set only when present and not JSON null, so {"login":null}
                    // leaves the login view untouched, while {"balance":150} shows "Баланс: 150"
                    // followed by the currency string, since getString also turns numbers into
                    // text.
                    if (json.has("login") && !json.isNull("login")) login.setText("Договор: " + json.getString("login"));
                    if (json.has("email") && !json.isNull("email")) email.setText(json.getString("email"));
                    if (json.has("phone") && !json.isNull("phone")) phone.setText(json.getString("phone"));
                    if (json.has("balance") && !json.isNull("balance"))
                        balance.setText("Баланс: " + json.getString("balance") + " " + getString(R.string.money_digit_short));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // A failed read is only logged; the page keeps whatever text its views already
                // had.
                Log.e("ProfileFragment", "USER FAILED " + String.valueOf(result));
            }
        });
    }

    void loadHistory() {
        Api24htv.getInstance(getActivity()).getUserHistory(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                if (getView() == null) return;
                try {
                    // Parsing comes before clear(), so an answer that is not a JSON array throws
                    // here and the old history stays on screen.
                    JSONArray arr = new JSONArray(result.toString());
                    history.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        history.add(new User.HistoryItem(arr.getJSONObject(i)));
                    }
                    // An empty answer "[]" hides the history heading along with the now-empty
                    // strip.
                    historyTitle.setVisibility(history.size() > 0 ? View.VISIBLE : View.GONE);
                    historyAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                // Only logged; the strip keeps its previous items.
                Log.e("ProfileFragment", "HISTORY FAILED " + String.valueOf(result));
            }
        });
    }

    public void showTariffs() {
        // Both lists come from the one shared Garbage.packets; tariffsOnly and packetsOnly pick
        // which part is shown, and the title becomes the overlay heading.
        showSpinner(Garbage.tariffsOnly(Garbage.packets), "Тарифы");
    }

    public void showPackets() {
        showSpinner(Garbage.packetsOnly(Garbage.packets), "Пакеты");
    }

    /**
     * Lists the packets in the activity's spinnerContainer overlay; a tap opens the packet.
     */
    void showSpinner(final ArrayList<Packet> packets, String title) {
        // These views are looked up in the activity, so the fragment must be attached to an
        // activity whose layout has spinnerContainer, textView5 and spinnerList.
        View spinnerContainer = getActivity().findViewById(R.id.spinnerContainer);
        ((TextView) getActivity().findViewById(R.id.textView5)).setText(title);
        ListView spinnerList = getActivity().findViewById(R.id.spinnerList);
        // A new adapter and listener replace the previous ones on each call, so the same overlay
        // serves both tariffs and packets.
        spinnerList.setAdapter(new PacketSpinnerAdapter(getActivity(), R.layout.packet_item, packets));
        spinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PacketActivity.class);
                // The captured final list is the one the adapter was built from, so the tap
                // position maps to the packet shown.
                intent.putExtra("packet_id", packets.get(position).id);
                getActivity().startActivityForResult(intent, 0);
            }
        });
        // bringToFront raises the overlay above its sibling views so it covers the page.
        spinnerContainer.setVisibility(View.VISIBLE);
        spinnerContainer.bringToFront();
    }
}
