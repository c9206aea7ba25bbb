/*
 * A horizontal scroll view that tells a listener when scrolling has ended, combining finger state
 * with scroll speed. onScrollChanged treats a move of at least 6 pixels per callback as scrolling,
 * and the end is reported in one of three cases. It fires when speed drops below that with no
 * finger down, when the finger lifts while not scrolling, or 100 ms after the last scroll change
 * if the scroll was still fast and no finger was down. The listener is called directly, so it has
 * to be set before the first touch or scroll.
 */
package cz.brirarex.redalc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomScrollView extends HorizontalScrollView implements View.OnTouchListener {
    private boolean userTouching = false;
    private boolean scrolling = false;
    private static final int VELOCITY_THRESHOLD = 6;
    private int lastVelocity = 0;
    private OnEndScrollListener mOnEndScrollListener;

    public interface OnEndScrollListener {
        public void onEndScroll();
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registering itself lets onTouch track the finger, and onTouch returns false so
        // HorizontalScrollView still handles the events itself.
        this.setOnTouchListener(this);
    }

    public CustomScrollView(Context context) {
        this(context, null, 0);
        this.setOnTouchListener(this);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.setOnTouchListener(this);
    }

    @Override
    protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        super.onScrollChanged(newX, newY, oldX, oldY);
        // Only horizontal movement counts: going from x=100 to x=104 gives 4, which is below the
        // threshold, so the view is not moving.
        lastVelocity = Math.abs(newX - oldX);
        boolean movingNow = lastVelocity >= VELOCITY_THRESHOLD;
        // Fires only on the change from fast to slow, so a run of slow callbacks reports once.
        if (scrolling && !movingNow && !userTouching) {
            this.mOnEndScrollListener.onEndScroll();
        }
        scrolling = movingNow;

        // Re-posting restarts the 100 ms timer, so the check runs only after scroll changes have
        // stopped for that long.
        removeCallbacks(scrollcheck);
        postDelayed(scrollcheck, 100);
    }

    public OnEndScrollListener getOnEndScrollListener() {
        return mOnEndScrollListener;
    }

    public void setOnEndScrollListener(OnEndScrollListener mOnEndScrollListener) {
        this.mOnEndScrollListener = mOnEndScrollListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the finger lifts during a fling, nothing is reported here; the end is left to
        // onScrollChanged or the delayed check. Every other action, including moves, marks the
        // finger as down.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            Log.d(getClass().getName(), "End touch");
            if (!scrolling) {
                mOnEndScrollListener.onEndScroll();
            }
            userTouching = false;
        } else {
            userTouching = true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A pending check would report to a listener whose screen is gone.
        removeCallbacks(scrollcheck);
    }

    private final Runnable scrollcheck = new Runnable() {
        @Override
        public void run() {
            // Only a scroll that stopped while still fast; a slowed-down end was reported already.
            if (!userTouching && scrolling)
                mOnEndScrollListener.onEndScroll();
        }
    };
}
