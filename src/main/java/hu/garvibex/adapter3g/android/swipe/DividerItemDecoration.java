package hu.garvibex.adapter3g.android.swipe;

import android.content.Context;

/**
 * The theme's list divider under each row of a vertical list.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
