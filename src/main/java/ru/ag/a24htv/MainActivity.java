/*
 * Runs the app's main screen: a navigation drawer, a container that shows the fragment for the
 * chosen drawer entry, and a PIN panel that slides up from below. initSpecificElements binds the
 * views, applies per-app_name theming and replaces the shared lists in Garbage and User with empty
 * ones. onResume then reaches loadData once the session and channels are ready. loadData starts
 * several API requests at the same time and rebuilds the drawer only after both filter lists have
 * arrived, and then calls selectItem. Drawer positions, filters indices and the PAGE intent extra
 * all use one layout: home, live, program filters, then video filters.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Metrics;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.ProgramFilter;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.VideoFilter;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.MainFragments.LivesFragment;
import ru.ag.a24htv.MainFragments.MovieFragment;
import ru.ag.a24htv.MainFragments.RecomendationsFragment;
import ru.ag.a24htv.MainFragments.ShowsFragment;
import ru.ag.a24htv.MainFragments.VODSubfilterFragment;
import ru.ag.a24htv.MainFragments.VideosFragment;
import ru.ag.a24htv.ProfileFragments.ProfileFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MainActivity extends Basic24htvActivity {

    /**
     * Drawer list backed by menuAdapter; a clicked row's position is also an index into filters
     * and the position selectItem expects.
     */
    @BindView(R.id.left_drawer) StickyListHeadersListView mDrawerList;
    /**
     * Toolbar title for the current screen, set by selectItem and loadProfile and shown again by
     * onDrawerClosed after the drawer hides.
     */
    String mTitle;
    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    /**
     * Tracks the drawer opening and closing. It is synced in onPostCreate and told about
     * configuration changes so the toolbar indicator matches the drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    @BindView(R.id.drawer_pane) RelativeLayout mDrawerPane;
    /**
     * Loaded from menu_array; only entries 0 and 1 are read, as the labels of the two fixed drawer
     * items.
     */
    public String mMenuTitles[];
    /**
     * The drawer's menu model, shared with menuAdapter. Index 0 is home (id -2) and index 1 is
     * live (id -1). Program filters follow, then video filters, each with its server id. It is
     * rebuilt in place, so the adapter keeps the same list.
     */
    public ArrayList<ItemOfMenu> filters;
    private DrawerAdapter menuAdapter;
    /**
     * Drawer position currently shown. selectItem sets it, onKeyDown compares it with the home
     * position, and loadData reselects it on the first load.
     */
    public int current_position;
    @BindView(R.id.title) TextView mTitleTextView;

    @BindView(R.id.search)
    public ImageView mSearchWidget;
    /**
     * Blurs profileBackground behind the profile header; the Glide listener in loadData
     * invalidates it once the avatar image is ready.
     */
    @BindView(R.id.profileBlur)
    BlurringView profileBlur;
    @BindView(R.id.profileBackground)
    ImageView profileBackground;
    @BindView(R.id.current_profile_name)
    TextView current_profile_name;
    @BindView(R.id.current_profile)
    public SelectableRoundedImageView current_profile_img;
    @BindView(R.id.code)
    EditText code;
    /**
     * PIN entry panel. It is hidden by translating it down by the screen height and shown by
     * animating translationY back to 0.
     */
    @BindView(R.id.parentPinLayout)
    LinearLayout parentPinLayout;
    /**
     * Blurs the fragment container behind modal content.
     */
    @BindView(R.id.modalBlur)
    BlurringView modalBlur;
    @BindView(R.id.progressBar3)
    public ProgressBar progress;
    @BindView(R.id.toProfileImg)
    ImageView toProfileImg;
    @BindView(R.id.user_phone_container)
    RelativeLayout user_phone_container;

    /**
     * Intent extra key holding a drawer position. selectItem writes the current position back into
     * the activity's intent, so a recreated activity reopens the same entry. A value of -1 makes
     * loadData open the profile screen instead.
     */
    public static final String PAGE = "page";

    /**
     * One drawer entry: the fixed items use ids -2 and -1, and filter entries carry the id and
     * name of a ProgramFilter or VideoFilter.
     */
    public class ItemOfMenu{
        public int id = -2;
        public String title = "";
        public ItemOfMenu(int id, String title){
            this.id = id;
            this.title = title;
        }
    }

    /**
     * Passes the clicked row position straight to selectItem; this works because drawer rows and
     * filters indices line up one to one.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("DrawerItemClickListener", String.valueOf(current_position));
            selectItem(position);

        }
    }

    /**
     * Built once in initSpecificElements so the exit path in onKeyDown can cancel the same toast
     * the first back press showed.
     */
    private Toast exitToast;
    /**
     * True for 2000 ms after the first back press on the home screen; a second press in that
     * window finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Fragment last placed in the container by selectItem or loadProfile. loadData treats null as
     * first load and selects current_position; otherwise it only refreshes this fragment's list.
     */
    private Fragment fragment;
    /**
     * Created in loadData and used to run checkFilters and its repeated posts.
     */
    private Handler mHandler;
    private FirebaseAnalytics mFirebaseAbalytics;

    /**
     * Built again by each showDialog call; hideDialog cancels the most recent one, so it needs
     * showDialog to have run first.
     */
    private Dialog dialogPayMe;
    TextView dialog_channel_name;
    LinearLayout dialogButtonlayout;
    RelativeLayout dialog_to_profile;
    LinearLayout packets_list;

    /**
     * These two flags are reset at the start of each loadData. Each filter callback sets its own
     * flag and then checks both, so the drawer rebuild runs only in whichever of the two responses
     * arrives second.
     */
    private boolean programFiltersLoaded = false;
    private boolean videoFiltersLoaded = false;

    /**
     * Set when a child activity returns result code 111.
     */
    public boolean isProfileChanged = false;
    /**
     * PAGE extra captured only on first creation (savedInstanceState null), otherwise left at 0. A
     * value of -1 makes loadData open ProfileFragment before the filters arrive.
     */
    private int startPage;

    @Override
    public void initLayout (){
        // The layout must be inflated before ButterKnife.bind, which looks up every @BindView id
        // in it.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
    }

    /**
     * Sets up everything that does not depend on server data. It sets orientation, the home
     * position, the fixed drawer entries, the parked PIN panel, the drawer toggle and theming, and
     * the click handlers. It also replaces the shared lists that loadData later fills. Without a
     * current profile it finishes at once with RESULT_FIRST_USER.
     */
    @Override
    public void initSpecificElements(Bundle savedInstanceState) {

        mFirebaseAbalytics = FirebaseAnalytics.getInstance(this);

        // Tablets may rotate; phones are locked to portrait, so onConfigurationChanged only has to
        // move the PIN panel on tablets.
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        exitToast = Toast.makeText(this, getString(R.string.press_back_to_exit), Toast.LENGTH_SHORT);

        // Pixels per dp, used below to size the tablet drawer to 300 dp.
        final float scale = this.getResources().getDisplayMetrics().density;//constant during app execution supposedly

        // On API 28 and above the spinner container is padded by the status and navigation bar
        // heights so its content sits between the bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
            findViewById(R.id.spinnerContainer).setPadding(0, Application24htv.getStatusbarHeight(this),0,Application24htv.getNavbarHeight(this));
        }

        // The home position depends on app_name: one value makes live (position 1) the home
        // screen, all others use position 0. onKeyDown and the PAGE default repeat this test.
        if (Application24htv.app_name.equals("net1")){
            current_position = 1;
        } else {
            current_position = 0;
        }

        mMenuTitles = getResources().getStringArray(R.array.menu_array);

        filters = new ArrayList<ItemOfMenu>();

        // The two fixed entries go in first so the drawer has content before loadData adds the
        // server filters.
        filters.add(new ItemOfMenu(-2, mMenuTitles[0]));
        filters.add(new ItemOfMenu(-1, mMenuTitles[1]));
        mTitleTextView.setTypeface(Garbage.fontSemibold);
        ((TextView)findViewById(R.id.textView)).setTypeface(Garbage.fontRegular);
        ((TextView)findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);

        // getRealSize gives the full display size, system bars included, so translating by its
        // height parks the PIN panel just below the screen.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        // On API 28 and above the bar heights are added as well. For example, a 2340 px display
        // with a 90 px status bar and a 130 px navigation bar gives 2560 px.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
            parentPinLayout.setTranslationY(size.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
        } else {
            parentPinLayout.setTranslationY(size.y);
        }

        customToolbar.setVisibility(View.VISIBLE);

        menuAdapter = new DrawerAdapter(this, R.layout.drawer_list_item, filters);

        mDrawerList.setAdapter(menuAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mTitleTextView.setText(this.getResources().getText(R.string.app_name));

        // onDrawerClosed restores the title. On position 0 it shows the app name unless mTitle is
        // the settings string, so the profile screen, which loadProfile opens without changing
        // current_position, keeps its title.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                Metrics.sendEvent(MainActivity.this, Metrics.previousScreen, "init", 0);

                if ((current_position == 0) && (!getString(R.string.settings).equals(mTitle))){
                    mTitleTextView.setText(getResources().getText(R.string.app_name));

                } else {
                    mTitleTextView.setText(mTitle);

                }

                MainActivity.this.invalidateOptionsMenu();
            }
            // Opening the drawer hides the soft keyboard from whichever view has focus, so a PIN
            // or search field does not stay covered by the keyboard.
            public void onDrawerOpened(View drawerView) {
                View v = getCurrentFocus();
                Metrics.sendEvent(MainActivity.this, "main_menu_dialog", 0);
                Metrics.sendEvent(MainActivity.this, "main_menu", "init", 0);

                if (null != v)
                {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                MainActivity.this.invalidateOptionsMenu();
            }
        };

        // Registers the toggle so its open/close callbacks and indicator animation follow the
        // drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Some app_name values recolor the drawer pane, the list and the profile blur overlay; the
        // others keep the layout's colors.
        if (Application24htv.app_name.equals("motivtv")){
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.motiv_menu_orange));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.motiv_menu_orange));
            profileBlur.setOverlayColor(getResources().getColor(R.color.motiv_menu_orange_trans));
        }

        if (Application24htv.app_name.equals("greenpoint")){
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.greenpointgreen));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.greenpointgreen));
            profileBlur.setOverlayColor(getResources().getColor(R.color.TextOrangeSemiTrans));
        }

        if (Application24htv.app_name.equals("iformula")){
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.iformuladarkgrey));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.iformuladarkgrey));
            profileBlur.setOverlayColor(getResources().getColor(R.color.TextOrangeSemiTrans));
        }

        if (Application24htv.app_name.equals("podryad")){
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.MainBack));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.MainBack));
            profileBlur.setOverlayColor(getResources().getColor(R.color.TextOrangeSemiTrans));
        }

        if (Application24htv.app_name.equals("telekarta")){
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.White));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.White));
            profileBlur.setOverlayColor(getResources().getColor(R.color.telekarta_purple));
        }

        if (Application24htv.app_name.equals("marwinkids")){
            mDrawerPane.setBackgroundColor(getResources().getColor(R.color.marwinkids_blue));
            mDrawerList.setBackgroundColor(getResources().getColor(R.color.marwinkids_blue));
        }

        mDrawerList.invalidate();

        // Search opens SearchActivity with request code 0; its result arrives in onActivityResult
        // and is also forwarded to the current fragment.
        mSearchWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, SearchActivity.class), 0);
            }
        });
        // With no current profile the activity returns RESULT_FIRST_USER to its caller and stops;
        // the rest of the setup below is skipped.
        if (User.current_profile == null){
            setResult(RESULT_FIRST_USER);
            Log.e("ACTIVITYFINISH", "NO PROFILE");
            finish();
            return;
        }

        current_profile_name.setTypeface(Garbage.fontRegular);
        current_profile_name.setText(User.current_profile.profile.name);

        // Each BlurringView draws a blurred copy of the view given here: the avatar background for
        // the header, and the fragment container for modals.
        profileBlur.setBlurredView(profileBackground);
        modalBlur.setBlurredView(findViewById(R.id.fragment_container));


            // Only a fresh start reads startPage; after recreation it keeps its default of 0, so a
            // -1 request does not reopen the profile twice.
            if (savedInstanceState == null) {
                startPage = getIntent().getIntExtra(PAGE, 0);
                Log.e("savedInstanceState1", String.valueOf(startPage));
            }
        // A missing extra reads as 0, passes this test, and the second call then returns the app's
        // home default. An extra of -1 fails the test and keeps the home position chosen above. An
        // extra of 5 makes current_position 5.
        if (getIntent().getIntExtra(PAGE, 0) >= 0) {
            current_position = getIntent().getIntExtra(PAGE, Application24htv.app_name.equals("net1") ? 1 : 0);
        }
        Log.e("savedInstanceState2", String.valueOf(getIntent().getIntExtra(PAGE, 0)));

        // Loads saved favourites before any screen that shows them is created.
        User.loadFavotires(this);

        // Tablets get a fixed 300 dp drawer, for example 600 px at density 2.0; phones let the
        // drawer pane fill the width.
        if (this.getResources().getBoolean(R.bool.isTablet)) {

            ViewGroup.LayoutParams lp = mDrawerPane.getLayoutParams();

            lp.width = (int)(300 * scale);

            mDrawerPane.setLayoutParams(lp);
        } else {

            ViewGroup.LayoutParams lp2 = mDrawerPane.getLayoutParams();

            lp2.width = LinearLayout.LayoutParams.MATCH_PARENT;

            mDrawerPane.setLayoutParams(lp2);

        }

        // A tap on the pane's own background, outside the list rows, closes the drawer.
        mDrawerPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerPane);
            }
        });

        Api24htv.getInstance(this);
        Log.e("MAIN ACTIVITY", "STARTED");

        Log.e("ONCREATE", String.valueOf(current_position));

        // User icon clicked
        user_phone_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MenuProfileActivity with request code 0. It can return 111, which
                // refreshes the header, or RESULT_FIRST_USER, which finishes this activity too;
                // both are handled in onActivityResult.
                Metrics.sendEvent(MainActivity.this, "open_profile", 0);
                startActivityForResult(new Intent(MainActivity.this, MenuProfileActivity.class), 0);
            }
        });

        // Fresh empty lists are put in Garbage and User here because loadData clears and refills
        // them, and selectItem reads Garbage.filters and Garbage.videoFilters. Until loadData
        // fills them, only positions 0 and 1 lead to a fragment.
        Garbage.filters = new ArrayList<>();
        Garbage.videoFilters = new ArrayList<>();
        User.subscriptions = new ArrayList<>();
        Garbage.packets = new ArrayList<>();
        User.channels = new ArrayList<>();
    }

    /**
     * Syncs the toggle indicator after the activity state has been restored, so it shows whether
     * the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e("SYNCSTATE", String.valueOf(current_position));
        mDrawerToggle.syncState();
    }

    /**
     * The toggle consumes the toolbar home button, which opens or closes the drawer; other items
     * go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("onOptionsItemSelected", String.valueOf(current_position));

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rotation changes the display height, so the parked PIN panel's offset is worked out again in
     * the same way as in initSpecificElements.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfiguration", String.valueOf(current_position));

        mDrawerToggle.onConfigurationChanged(newConfig);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
            parentPinLayout.setTranslationY(size.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
        } else {
            parentPinLayout.setTranslationY(size.y);
        }
    }

    /**
     * Every back press is consumed and never reaches the base class. An open drawer closes first.
     * Otherwise an earlier press within 2000 ms finishes with RESULT_CANCELED. Then an open
     * spinner or promo dialog closes. Any screen other than home, including ProfileFragment shown
     * at the home position, goes back to home. On home, the first press arms the exit flag and
     * shows the toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerOpen(mDrawerPane)){
                mDrawerLayout.closeDrawer(mDrawerPane);
            } else {
                Metrics.sendEvent(MainActivity.this, "finish", 0);
                // The second press inside the 2000 ms window finishes here; the checks below still
                // run, and on home the armed flag makes them return true.
                if (doubleBackToExitPressedOnce) {
                    Metrics.sendEvent(MainActivity.this, "exit", 0);

                    exitToast.cancel();

                    setResult(RESULT_CANCELED);
                    Log.e("MAINRESULT", String.valueOf(0));
                    finish();
                } else {
                    Metrics.sendEvent(MainActivity.this, "cancel_finish", 0);
                }

                // An open spinner overlay takes priority over navigation; closing it uses up this
                // back press.
                if ((findViewById(R.id.spinnerContainer) != null) && (findViewById(R.id.spinnerContainer).getVisibility() == View.VISIBLE)){
                    closeSpinner();
                    return true;
                }

                // The promo code dialog is hidden the same way, and its keyboard is dismissed
                // using the promocode field's window token.
                if ((findViewById(R.id.promocode_dialog) != null) && (findViewById(R.id.promocode_dialog).getVisibility() == View.VISIBLE)){
                    findViewById(R.id.promocode_dialog).setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.promocode).getWindowToken(), 0);
                    return true;
                }

                // For example, with home at 0 and RecomendationsFragment showing, the first press
                // arms the flag and posts a reset after 2000 ms. A press at position 4 calls
                // selectItem(0) instead.
                if ((current_position == (Application24htv.app_name.equals("net1") ? 1 : 0)) && ((fragment != null) && (!fragment.getClass().getName().toLowerCase().contains("profile")))) {
                    if (doubleBackToExitPressedOnce) {
                        return true;
                    }
                    if (!doubleBackToExitPressedOnce) {
                        this.doubleBackToExitPressedOnce = true;
                        exitToast.show();

                        // The delayed reset is what makes the two presses count only within 2000
                        // ms of each other.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 2000);

                        return true;
                    }
                } else {
                    if (Application24htv.app_name.equals("net1")){
                        selectItem(1);
                    } else {
                        selectItem(0);
                    }
                    return true;
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a full-screen dialog naming the channel and listing the packets that contain it. An
     * analytics event is sent first with the channel id.
     */
    @Override
    public void showDialog(ArrayList<Packet> packets, String name, int channel_id) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "channel");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(channel_id));

        Application24htv.sendGAEvent(mFirebaseAbalytics, bundle, "quick_packets");

        dialogPayMe = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialogPayMe.setContentView(R.layout.dialog_to_profile);
        dialogPayMe.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog_channel_name = dialogPayMe.findViewById(R.id.dialog_channel_name);
        dialog_channel_name.setTypeface(Garbage.fontRegular);
        dialogButtonlayout = dialogPayMe.findViewById(R.id.dialog_button_layout);

        dialog_to_profile = dialogPayMe.findViewById(R.id.dialog_to_profile);

        dialog_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        // Title format: the channel string, the name in quotes, then in_following_packets filled
        // with an empty argument.
        dialog_channel_name.setText(getString(R.string.channel) + " " + "\"" + name + "\"" + " " + getString(R.string.in_following_packets, ""));

        PacketListAdapter adapter = new PacketListAdapter(this, R.layout.packet_list_item, packets);

        dialogButtonlayout.removeAllViews(); // На случай если вьюхи и так там не появлялись

        Log.e("CHANNELCOUNT", String.valueOf(adapter.getCount()));

        // Rows are built straight from the adapter without a ListView, and at most three are
        // shown. For example, 5 packets give 3 rows and 2 packets give 2.
        for (int i = 0; i < Math.min(adapter.getCount(), 3); i++){
            View view = adapter.getView(i, null, dialogButtonlayout);
            Log.e("CHANNELCOUNT", String.valueOf(i));
            dialogButtonlayout.addView(view);
        }
        dialogButtonlayout.invalidate();

        Log.e("CHANNELCOUNT", String.valueOf(dialogButtonlayout.getChildCount()));

        dialogPayMe.show();
    }

    /**
     * Cancels the dialog from the latest showDialog call; the tap handler on dialog_to_profile
     * calls it.
     */
    public void hideDialog(){
        dialogPayMe.cancel();
    }
    /**
     * Maps a drawer position to a fragment and shows it. Positions 0 and 1 are fixed. Positions 2
     * up to Garbage.filters.size()+1 are program filters at index position-2. Later positions are
     * video filters at index position-2-Garbage.filters.size(). For example, with 4 program and 3
     * video filters, position 7 picks videoFilters[1]. If nothing matches, fragment stays null and
     * only current_position and the intent extra change.
     */
    public void selectItem(int position) {
        fragment = null;
        current_position = position;
        Log.e("POSITION", String.valueOf(position));
        // The position is written into the activity's own intent, so initSpecificElements reads it
        // back after recreate(), for example after a PIN change.
        getIntent().putExtra(PAGE, position);

        if (position == 0) {
            mTitle = (String) getResources().getText(R.string.app_name);
            fragment = new RecomendationsFragment();
        }

        if (position == 1) {
            // The live entry gets a fixed title here, but the block below replaces it with the
            // drawer entry's title before showing it.
            mTitle = "ТВ Эфир";
            Metrics.sendEvent(MainActivity.this, "open_live", 0);
            fragment = new LivesFragment();
        }

        // A program filter with no sub-filters opens ShowsFragment, and one with sub-filters opens
        // MovieFragment. Both receive the ProgramFilter itself.
        if ((Garbage.filters != null) && (Garbage.filters.size() > 0) && (position > 1) && (position < Garbage.filters.size() + 2)) {
            Metrics.sendEvent(MainActivity.this, "open_filter", 0);

            if (Garbage.filters.get(position - 2).filters.size() == 0) {
                fragment = new ShowsFragment();
                ((ShowsFragment) fragment).setFilter(Garbage.filters.get(position - 2));
            } else {
                fragment = new MovieFragment();
                ((MovieFragment) fragment).setFilter(Garbage.filters.get(position - 2));
            }
        }

        // The video branch also needs a non-empty program filter list, because the video index is
        // offset by Garbage.filters.size(). A template containing "subfilter" selects
        // VODSubfilterFragment; anything else selects VideosFragment.
        if ((Garbage.filters != null) && (Garbage.filters.size() > 0) && (Garbage.videoFilters != null) && (Garbage.videoFilters.size() > 0) && (position >= Garbage.filters.size() + 2)) {
            Metrics.sendEvent(MainActivity.this, "open_video_filter", 0);

            if (Garbage.videoFilters.get(current_position - 2 - Garbage.filters.size()).template.toLowerCase().contains("subfilter")) {
                fragment = new VODSubfilterFragment();

            } else {
                fragment = new VideosFragment();
            }
        }

        if (fragment != null) {
            // The title comes from the menu model at the same position, so filters must already
            // hold that many entries. Home is then forced to the app name instead of its menu
            // label.
            mTitle = filters.get(position).title;

            if (position == 0){
                mTitle = (String)getResources().getText(R.string.app_name);
            }

            mTitleTextView.setText(mTitle);
            FragmentManager fm = getSupportFragmentManager();

            // Any fragment already in the container is removed in its own transaction before the
            // replace.
            if (fm.findFragmentById(R.id.fragment_container) != null) {
                fm.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commitAllowingStateLoss();
            }

            // The menu's answer may come once the screen is stopped, as the remove above allows.
            fm.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();

            // Highlights the chosen row and closes the drawer; this only happens when a fragment
            // was actually chosen.
            mDrawerList.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(mDrawerPane);
        }
    }

    /**
     * Same mapping as selectItem(int), but a sub-filter screen is told which sub-filter to open
     * first. The transactions use commit(), which the fragment library rejects after the activity
     * has saved its state, so callers must call this while the activity is running.
     */
    public void selectItem(int position, int subfilter) {
        fragment = null;
        current_position = position;
        Log.e("POSITION", String.valueOf(position));
        getIntent().putExtra(PAGE, position);

        if (position == 0) {
            mTitle = (String) getResources().getText(R.string.app_name);

            fragment = new RecomendationsFragment();
        }

        if (position == 1) {
            mTitle = "ТВ Эфир";
            Metrics.sendEvent(MainActivity.this, "open_live", 0);
            fragment = new LivesFragment();

        }

        if ((Garbage.filters != null) && (Garbage.filters.size() > 0) && (position > 1) && (position < Garbage.filters.size() + 2)) {
            Metrics.sendEvent(MainActivity.this, "open_filter", 0);

            if (Garbage.filters.get(position - 2).filters.size() == 0) {
                fragment = new ShowsFragment();
                ((ShowsFragment) fragment).setFilter(Garbage.filters.get(position - 2));
            } else {
                fragment = new MovieFragment();
                ((MovieFragment) fragment).setFilter(Garbage.filters.get(position - 2));

            }
        }

        if ((Garbage.filters != null) && (Garbage.filters.size() > 0) && (Garbage.videoFilters != null) && (Garbage.videoFilters.size() > 0) && (position >= Garbage.filters.size() + 2)) {
            Metrics.sendEvent(MainActivity.this, "open_video_filter", 0);

            if (Garbage.videoFilters.get(current_position - 2 - Garbage.filters.size()).template.toLowerCase().contains("subfilter")) {
                fragment = new VODSubfilterFragment();
                ((VODSubfilterFragment)fragment).setDefaultSubfilter(subfilter);

            } else {
                fragment = new VideosFragment();
            }
        }

        if (fragment != null) {
            mTitle = filters.get(position).title;
            if (position == 0){
                mTitle = (String)getResources().getText(R.string.app_name);
            }

            mTitleTextView.setText(mTitle);
            FragmentManager fm = getSupportFragmentManager();

            if (fm.findFragmentById(R.id.fragment_container) != null) {
                fm.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();
            }

            fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();

            mDrawerList.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(mDrawerPane);
        }
    }

    /**
     * Registers this activity with Application24htv and starts its messages, then makes sure
     * loadData runs exactly once for this resume. It runs after recoverProtocol if the profile or
     * channels are missing, at once if channels are already loaded, or from the Garbage callback
     * when they finish loading.
     */
    @Override
    public void onResume(){
        Log.e("onResume", String.valueOf(current_position));
        ((Application24htv)getApplication()).setCurrentActivity(this);

        ((Application24htv)getApplication()).startMessages();

        // A process restarted by the system has the saved profile back (Application24htv) but
        // no channel load started: the session is restored here too.
        if (User.current_profile == null || Garbage.channels == null) {
            // loadData runs whatever recoverProtocol reports, since the result and error arguments
            // are not inspected.
            User.recoverProtocol(this, new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                    loadData();
                }
            });

        } else {
            if (Garbage.channelsLoaded) {
                loadData();
            } else {
                // The callback stored in Garbage runs loadData later, when the channel load that
                // is already under way completes.
                Garbage.setCallback(new ChannelsLoadedCallback() {
                    @Override
                    public void callback() {
                        loadData();
                    }
                });
            }
        }
        super.onResume();
    }

    /**
     * Opens the profile first if startPage is -1, then sends requests for program filters, video
     * filters, subscriptions, packets if none are cached, and the user's channels, and finally
     * refreshes the profile header. Error callbacks do nothing, so a failed filter request leaves
     * the drawer with its two fixed entries and no selectItem call from here.
     */
    private void loadData(){

        // Opening ProfileFragment first makes fragment non-null, so the filter callbacks below
        // refresh lists rather than calling selectItem over it. startPage is not changed here, so
        // this repeats on every resume of this instance.
        if (startPage == -1) {
            loadProfile();
        }
        final Api24htv api = Api24htv.getInstance (this);

        // Both flags and both shared filter lists are reset, so the drawer rebuilt below reflects
        // only this load's responses.
        programFiltersLoaded = false;
        videoFiltersLoaded = false;

        Garbage.filters.clear();
        Garbage.videoFilters.clear();
        api.getProgramFilters(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    Log.e("SUCCESS", result.toString());
                    JSONArray arr = new JSONArray(result.toString());

                    // TODO: проверить что все работает без фильтров
                    Garbage.filters.clear();

                    // Each array element becomes one ProgramFilter; a JSONException stops parsing
                    // at that element, leaving this flag unset and the drawer not rebuilt from
                    // this callback.
                    for (int i = 0; i < arr.length(); i++) {
                        Garbage.filters.add(new ProgramFilter(arr.getJSONObject(i)));
                    }

                    // The drawer list is rebuilt as the two fixed entries, then every program
                    // filter, then every video filter. For example, 4 and 3 filters give 9
                    // entries, with video filters at positions 6 to 8.
                    programFiltersLoaded = true;
                    if (programFiltersLoaded && videoFiltersLoaded) {
                        filters.clear();
                        filters.add(new ItemOfMenu(-2, mMenuTitles[0]));
                        filters.add(new ItemOfMenu(-1, mMenuTitles[1]));

                        for (int i = 0; i < Garbage.filters.size(); i++) {
                            filters.add(new ItemOfMenu(Garbage.filters.get(i).id, Garbage.filters.get(i).name));
                        }

                        for (int i = 0; i < Garbage.videoFilters.size(); i++) {
                            filters.add(new ItemOfMenu(Garbage.videoFilters.get(i).id, Garbage.videoFilters.get(i).name));
                        }

                        menuAdapter.notifyDataSetChanged();
                        Log.e("CURPOS", String.valueOf(current_position) + " ? " + String.valueOf(filters.size()));

                        // On the first load the saved or requested position is opened now that its
                        // entry exists. Later loads keep the current fragment and, matched by
                        // class name, ask a movie or videos fragment to refresh its list.
                        if (fragment == null) {
                            selectItem(current_position);
                        } else {
                            Log.e("CURPOS", fragment.getClass().getName());
                            if (fragment.getClass().getName().toLowerCase().contains("movie")) {
                                ((MovieFragment) fragment).invalidateList();
                            }
                            if (fragment.getClass().getName().toLowerCase().contains("videos")) {
                                ((VideosFragment) fragment).invalidateList();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {

            }
        });
        api.getVideoFilters(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    Log.e("SUCCESS", result.toString());
                    JSONArray arr = new JSONArray(result.toString());

                    // TODO: проверить что все работает без фильтров
                    Garbage.videoFilters.clear();

                    // This callback mirrors the program filter one: it fills Garbage.videoFilters
                    // and then does the same rebuild if the program filters have already arrived.
                    for (int i = 0; i < arr.length(); i++) {
                        Garbage.videoFilters.add(new VideoFilter(arr.getJSONObject(i)));
                    }

                    videoFiltersLoaded = true;
                    if (programFiltersLoaded && videoFiltersLoaded) {
                        filters.clear();
                        filters.add(new ItemOfMenu(-2, mMenuTitles[0]));
                        filters.add(new ItemOfMenu(-1, mMenuTitles[1]));

                        for (int i = 0; i < Garbage.filters.size(); i++) {
                            filters.add(new ItemOfMenu(Garbage.filters.get(i).id, Garbage.filters.get(i).name));
                        }

                        for (int i = 0; i < Garbage.videoFilters.size(); i++) {
                            filters.add(new ItemOfMenu(Garbage.videoFilters.get(i).id, Garbage.videoFilters.get(i).name));
                        }

                        menuAdapter.notifyDataSetChanged();
                        Log.e("CURPOS", String.valueOf(current_position) + " ? " + String.valueOf(filters.size()));

                        if (fragment == null) {
                            selectItem(current_position);
                        } else {
                            Log.e("CURPOS", fragment.getClass().getName());
                            if (fragment.getClass().getName().toLowerCase().contains("movie")) {
                                ((MovieFragment) fragment).invalidateList();
                            }
                            if (fragment.getClass().getName().toLowerCase().contains("videos")) {
                                ((VideosFragment) fragment).invalidateList();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {

            }
        });

        // Each resume replaces the user's subscriptions with the server's current list.
        api.getUserCurrentSubscription(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONArray arr = new JSONArray(result.toString());

                    User.subscriptions.clear();

                    for (int i = 0; i < arr.length(); i++){
                        User.subscriptions.add(new Subscription(arr.getJSONObject(i)));
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {

            }
        });

        // Packets are fetched only when none are cached. Unlike the filters they survive resumes,
        // but initSpecificElements empties them on each creation.
        if ((Garbage.packets == null) || (Garbage.packets.size() == 0)){
            api.getPackets(new APICallback() {
                @Override
                public void callback(Object result, Object error) {
                    Log.e("SUCCESS", result.toString());
                    try {
                        JSONArray arr = new JSONArray(result.toString());

                        Garbage.packets.clear();

                        for (int i = 0; i < arr.length(); i++) {
                            Garbage.packets.add(new Packet(arr.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new APICallback() {
                @Override
                public void callback(Object result, Object error) {

                }
            });
        }

        // channelsLoades stays false until this response has been parsed. Then favourites are
        // rebuilt from the new list, the flag is set, and any callback registered in User runs.
        User.channelsLoades = false;
        api.getUserChanels(new APICallback() {
            @Override
            public void callback(Object result, Object error) {
                try {
                    JSONArray arr = new JSONArray(result.toString());

                    User.channels.clear();

                    for (int i = 0; i < arr.length(); i++) {
                        User.channels.add (new Channel(arr.getJSONObject(i)));
                    }

                    User.formFavChannels();
                    User.channelsLoades = true;
                    if (User.callback != null && MainActivity.this != null) {
                        User.callback.callback();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new APICallback() {
            @Override
            public void callback(Object result, Object error) {

            }
        });

        // The avatar URL is loaded twice: once into the round header image and once into the
        // background that profileBlur copies.
        current_profile_name.setText(User.current_profile.profile.name);

        Glide.with(this).load(User.current_profile.profile.icon_url).into(current_profile_img);
        // The listener only invalidates profileBlur when the background image is ready, so the
        // blur is redrawn from the new image. Returning false in both methods lets Glide go on and
        // handle the result.
        Glide.with(this).load(User.current_profile.profile.icon_url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                profileBlur.invalidate();
                return false;
            }
        }).into(profileBackground);

        // Starts the checkFilters polling on the main thread.
        mHandler = new Handler();
        mHandler.post(checkFilters);

        // On position 0, an existing recommendations fragment, found by class name, is asked to
        // check its flags and refresh rather than being recreated.
        if (current_position == 0){
            if ((fragment != null) && (fragment.getClass().getName().toLowerCase().contains("recomendations"))) {
                ((RecomendationsFragment)fragment).checkFlagsAndRefresh();
            }
        }
    }

    /**
     * Shows the promo overlay and raises it above its siblings; modalClose hides it again.
     */
    public void showPromoDialog(){
        findViewById(R.id.promo_modal_dialog).setVisibility(View.VISIBLE);
        findViewById(R.id.promo_modal_dialog).bringToFront();
    }

    /**
     * Posts itself again every 10 ms until the menu holds at least Garbage.filters.size()+3
     * entries. For example, with 4 program filters it waits for 7 entries: the two fixed items,
     * the four filters and one video filter. Then it only logs.
     */
    Runnable checkFilters = new Runnable(){
        @Override
        public void run() {
            if ((filters == null) || (Garbage.filters == null) || (filters.size() < Garbage.filters.size() + 3)) {
                mHandler.postDelayed(checkFilters, 10);
            } else {
                Log.e("FILTERS", "RESTORED");
            }
        }
    };

    /**
     * Asks for the parental PIN before starting a channel. The key listener acts once the field
     * holds four characters. With the right PIN the panel slides away and the channel starts if it
     * is available; otherwise an error dialog is shown. A wrong PIN shows a toast and hides the
     * panel. Each call replaces the previous key listener.
     */
    @Override
    public void showParentalDialog(final Channel channel) {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        // The real display height in pixels, used as the translation that moves the panel off
        // screen again.
        final float end = size.y;

        parentPinLayout.animate().translationY(0);

        // An empty click listener makes the panel consume taps, so they do not reach the views
        // behind it.
        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        code.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // check the PIN once four digits are entered
                if (code.length() == 4)
                {
                    // The whole field is compared with User.parent_control_pin; the field is then
                    // cleared on every path so the next entry starts empty.
                    if (User.parent_control_pin.equals(code.getText().toString())){
                        parentPinLayout.animate().translationY(end).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });

                        // Availability is read from the User channel list by id, not from the
                        // channel object passed in, so the latest access state decides.
                        if (User.getChannel(channel.id).isAvailable) {
                            Garbage.startChannel(MainActivity.this, channel, 0, -1, "");
                            code.setText("");
                            code.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                        } else {
                            // The PIN leaves the field here too, so the next panel asks it anew.
                            code.setText("");
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            // The first access error from the channel is shown if there is one;
                            // otherwise a generic not-accessible message is shown.
                            if (User.getChannel(channel.id).access_errors.size() > 0){
                                builder.setTitle(getString(R.string.error))
                                        .setMessage(User.getChannel(channel.id).access_errors.get(0))
                                        .setCancelable(false)
                                        .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                builder.setTitle(getString(R.string.error))
                                        .setMessage(getString(R.string.channel_not_accessible))
                                        .setCancelable(false)
                                        .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.create().show();
                            }
                        }
                    } else {
                        // On a wrong PIN the keyboard is hidden and the panel slides down, so the
                        // user has to open it again to retry.
                        Toast.makeText(MainActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                        code.setText("");
                        code.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                        parentPinLayout.animate().translationY(end).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                    }
                    // Key events are consumed only while the field holds four characters; shorter
                    // input lets the EditText handle the key normally.
                    return true;
                }
                return false;
            }
        });

        code.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Same PIN panel, but the four-character entry unlocks one of several actions chosen by
     * request. bringToFront keeps the panel above the fragment content. A request outside 0 to 3
     * does nothing, though the key is still consumed.
     */
    @Override
    public void showParentalDialog(final int request) {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        final float end = size.y;

        parentPinLayout.bringToFront();
        parentPinLayout.animate().translationY(0);

        parentPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        code.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                 // 0 - change PIN, 1 - tariffs, 2 - packets, 3 - parent control settings
                if (code.length() == 4)
                {
                    // Case 0 takes the four characters as the new PIN without checking the old
                    // one. Cases 1 to 3 compare with the stored PIN, and on a match call
                    // User.parentalAuthorize before acting.
                    switch (request) {
                        // change PIN
                        case 0:
                            // The new PIN is set locally, sent to the server as "pincode", and
                            // saved with User.save. After the server accepts it, recreate()
                            // restarts the activity, which reopens the same drawer position
                            // through the PAGE extra.
                            User.parent_control_pin = code.getText().toString();
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("pincode", User.parent_control_pin);
                                Api24htv.getInstance(MainActivity.this).patchUserSelf(obj, new APICallback() {
                                    @Override
                                    public void callback(Object result, Object error) {
                                        recreate();
                                    }
                                }, new APICallback() {
                                    @Override
                                    public void callback(Object result, Object error) {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            User.save(MainActivity.this);

                            code.setText("");

                            parentPinLayout.animate().translationY(end).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                        break;

                        // tariffs
                        case 1:
                            // On a match, the tariffs screen is opened on the current fragment,
                            // which must be a ProfileFragment for the cast to succeed.
                            if (User.parent_control_pin.equals(code.getText().toString())) {
                                parentPinLayout.animate().translationY(end).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });

                                User.parentalAuthorize();

                                code.setText("");
                                ((ProfileFragment) fragment).showTariffs();

                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                            } else {
                                // On a mismatch the field is cleared at once, and the panel slides
                                // down only when the user taps OK in the error dialog.
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(getString(R.string.wrong_password))
                                        .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                parentPinLayout.animate().translationY(end).setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {
                                                    }
                                                });
                                            }
                                        });
                                builder.create().show();
                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                            }
                        break;

                        // Packets case: same flow as tariffs, except the current ProfileFragment
                        // is asked to show packets.
                        case 2:
                            if (User.parent_control_pin.equals(code.getText().toString())) {
                                parentPinLayout.animate().translationY(end).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });

                                User.parentalAuthorize();

                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                                ((ProfileFragment) fragment).showPackets();

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(getString(R.string.wrong_password))
                                        .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                parentPinLayout.animate().translationY(end).setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {
                                                    }
                                                });
                                            }
                                        });
                                builder.create().show();
                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                            }
                        break;

                        // Parent-control settings case: a matching PIN opens ParentControlActivity
                        // with request code 0 instead of acting on the fragment.
                        case 3:
                            if (User.parent_control_pin.equals(code.getText().toString())) {
                                parentPinLayout.animate().translationY(end).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });

                                User.parentalAuthorize();

                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);

                                startActivityForResult(new Intent(MainActivity.this, ParentControlActivity.class), 0);

                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(getString(R.string.wrong_password))
                                        .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                parentPinLayout.animate().translationY(end).setListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animator) {
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator animator) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator animator) {
                                                    }
                                                });
                                            }
                                        });
                                builder.create().show();
                                code.setText("");
                                code.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
                            }
                        break;
                    }
                    return true;
                }
                return false;
            }
        });

        code.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the spinner overlay; onKeyDown calls this too when back is pressed while the overlay
     * is visible.
     */
    @OnClick(R.id.closeSpinner)
    public void closeSpinner(){
            Metrics.sendEvent(this, "settings", "init", 0);
            findViewById(R.id.spinnerContainer).setVisibility(View.GONE);
    }

    /**
     * Cancels PIN entry: the panel slides back off screen, and the field is cleared and loses
     * focus so the keyboard closes.
     */
    @OnClick(R.id.parentHide)
    public void hideParental() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        final float end = size.y;

        parentPinLayout.animate().translationY(end).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        code.setText("");
        code.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
    }

    /**
     * Shows ProfileFragment under the settings title without changing current_position.
     * onDrawerClosed and onKeyDown tell this screen apart from home by the title and the
     * fragment's class name. It uses commit(), so it has to run while the activity is active.
     */
    public void loadProfile(){

        fragment = null;

        fragment = new ProfileFragment();

        if (fragment != null) {
            mTitle = getString(R.string.settings);
            mTitleTextView.setText(mTitle);
            FragmentManager fm = getSupportFragmentManager();

            if (fm.findFragmentById(R.id.fragment_container) != null) {
                fm.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();
            }

            fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
        mDrawerLayout.closeDrawer(mDrawerPane);
    }

    /**
     * The profile image in the drawer opens the profile screen directly.
     */
    @OnClick(R.id.toProfileImg)
    public void toProfileImg(){
        loadProfile();
    }

    @OnClick(R.id.modal_close)
    public void modalClose(){
        findViewById(R.id.promo_modal_dialog).setVisibility(View.GONE);
    }

    /**
     * The current fragment always sees the result first. Code 111, from any request, refreshes the
     * header name and blur and marks the profile as changed. RESULT_FIRST_USER is passed on to
     * this activity's caller and finishes it, so one exit closes the whole chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("ACTIVITY", "ONACTIVITYRESULT REQUEST=" + String.valueOf(requestCode) + "; RESULT=" + String.valueOf(resultCode));

        super.onActivityResult(requestCode, resultCode, data);

        if (fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // The header name is read again from User.current_profile, which the child activity may
        // have switched.
        if (resultCode == 111){

            current_profile_name.setText(User.current_profile.profile.name);

            profileBlur.setBlurredView(profileBackground);

            isProfileChanged = true;

            mDrawerLayout.closeDrawer(mDrawerPane);
        }

        // Завершить приложение
        if (resultCode == RESULT_FIRST_USER){
            setResult(resultCode);
            finish();
        }
    }

}
