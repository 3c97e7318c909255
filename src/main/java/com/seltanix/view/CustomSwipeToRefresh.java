/*
 * Follows each gesture from its down event. Once the finger has moved sideways past the system
 * touch slop, every later move of that gesture is declined for interception, so the child keeps
 * the drag. Otherwise SwipeRefreshLayout's own logic decides.
 */
package com.seltanix.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves sideways drags to its content (e.g. an image pager), so only a
 * vertical pull refreshes.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    private int touchSlop;
    private float startX;
    private boolean horizontal;

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                // Cleared on each down so that every new gesture may refresh again; while set, the
                // flag holds even if the finger drifts back toward startX.
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontal || Math.abs(ev.getX() - startX) > touchSlop) {
                    horizontal = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
