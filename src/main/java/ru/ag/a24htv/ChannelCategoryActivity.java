// Shell: filled by the issue on home feed and live TV
package ru.ag.a24htv;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ChannelCategoryActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public RelativeLayout customToolbar;
    public ExpandableHeightGridView channelsList;
    public SwipeRefreshLayout pullToRefresh;
    public TextView mTitleTextView;
    public ImageView mSearchWidget;
    public LinearLayout parentPinLayout;
    public EditText code;

    public void hideParental() {
    }
}
