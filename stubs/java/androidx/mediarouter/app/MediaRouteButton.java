// Stand-in for androidx.mediarouter's MediaRouteButton, which is not available here. It is a
// plain view that draws nothing, so layouts holding it inflate and bind; it offers no casting.
package androidx.mediarouter.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
