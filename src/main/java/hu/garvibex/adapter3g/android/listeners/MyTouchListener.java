/*
 * Detects taps and horizontal flings on RecyclerView rows and passes them to an
 * OnTouchActionListener together with the row's adapter position. onInterceptTouchEvent feeds
 * every touch event to an inner GestureDetectorCompat, whose anonymous listener works out the row
 * under the finger and picks click, left swipe or right swipe. The same method also stores the
 * touched row in the static field position, but only if that row is an index of
 * NotificationListActivity.notificationItems. Both static fields are shared by all instances, and
 * each new instance overwrites recyclerView_.
 */
package hu.garvibex.adapter3g.android.listeners;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import hu.garvibex.adapter3g.android.activities.NotificationListActivity;

public class MyTouchListener extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {
    /**
     * Minimum horizontal travel in pixels between the down and up events for a swipe; down at
     * x=300 and up at x=200 is 100 > 80, so it counts.
     */
    private static final int SWIPE_MIN_DISTANCE = 80;
    /**
     * Minimum absolute horizontal fling velocity as reported by GestureDetector; the sign is not
     * checked here.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 150;
    /**
     * Largest vertical drift a fling may have; a change in y of 130 is more than 125, so no swipe
     * is reported.
     */
    private static final int SWIPE_MAX_OFF_PATH = 125;

    public GestureDetectorCompat mGestureDetector;
    private OnTouchActionListener mOnTouchActionListener;

    /**
     * Static: it keeps its value from the last touched valid row until another valid row is
     * touched.
     */
    public static int position;
    public static RecyclerView recyclerView_;

    public MyTouchListener(final Context context, final RecyclerView recyclerView, OnTouchActionListener onTouchActionListener) {
        this.mOnTouchActionListener = onTouchActionListener;
        recyclerView_ = recyclerView;

        // The detector gets this anonymous listener, not the outer instance, so only these
        // overrides are called.
        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // onInterceptTouchEvent ignores the detector's return value, so returning false
                // here does not stop later tap or fling callbacks.
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only after the double-tap timeout, so clicks arrive
                // slightly late; a tap outside any row gives a null view.
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // This local shadows the static position field, which a click does not update.
                int position = recyclerView.getChildPosition(view);
                mOnTouchActionListener.onClick(view, position);
                return false;
            }

            @Override
            public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                try {
                    Log.i("mgs_mgs", "mgs_mgs0");
                    // The vertical check runs first, so a fling that drifts too far in y is
                    // dropped before any distance or speed test.
                    if (Math.abs(me1.getY() - me2.getY()) > SWIPE_MAX_OFF_PATH) {
                        return false;
                    }

                    // The row is found at the start point me1, so the swipe belongs to the row
                    // where the finger went down.
                    View view = recyclerView.findChildViewUnder(me1.getX(), me1.getY());
                    int position = recyclerView.getChildPosition(view);

                    Log.i("mgs_mgs", "mgs_mgs1");
                    // A positive me1.x - me2.x means the finger moved left; both distance and
                    // speed must pass, otherwise the right-swipe test is tried.
                    if (me1.getX() - me2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        Log.i("mgs_mgs", "mgs_mgs2");
                        // view is null when the fling starts between rows or below the last one.
                        if (mOnTouchActionListener != null && view != null) {
                            mOnTouchActionListener.onLeftSwipe(view, position);
                        }
                    } else if (me2.getX() - me1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (mOnTouchActionListener != null && view != null) {
                            mOnTouchActionListener.onRightSwipe(view, position);
                        }
                    }
                    return false;

                } catch (Exception e) {
                    // Any exception in the fling handling is only logged, and the fling is
                    // reported as not handled.
                    Log.i("mgs_mgs", "mgs_mgs, ex: "+e.getMessage());
                }
                return false;
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Remember the position of the touched item if it is a valid notification index
        View view = recyclerView_.findChildViewUnder(e.getX(), e.getY());
        // Returns -1 when no child is under the point, which the next check filters out.
        int position_ = recyclerView_.getChildPosition(view);
        if (position_ > -1) {
            // With 5 notification items, a touched row 5 is ignored and position keeps its earlier
            // value.
            if (position_ < NotificationListActivity.notificationItems.size()) {
                position = position_;
            }
        }
        // Never intercepting leaves scrolling and child views working as usual; because of this,
        // onTouchEvent below is not called for these gestures.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * onClick may get a null view and position -1 when the tap hits no row, while the swipe
     * callbacks only ever get a non-null view.
     */
    public interface OnTouchActionListener {
        void onRightSwipe(View v, int pos);
        void onLeftSwipe(View v, int pos);
        void onClick(View view, int position);
    }
}
