/*
 * Stacks its children one layout height apart and moves all of them by one shared translationY,
 * offset, which rests at 0 with the front shown and at -height with the details shown.
 * onInterceptTouchEvent records the down position and claims a vertical drag only when the visible
 * page cannot scroll further that way. onTouchEvent then moves the pages with the finger and calls
 * slideTo on release. mStatus changes only in settle, and the listener is told on every settle, a
 * spring-back to the same status included.
 */
package com.seltanix.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two pages stacked vertically, each as tall as this layout: the first child (front) shows, the
 * second (details) lies below it. Pulling up at the front's bottom slides the details in (OPEN);
 * pulling down at the details' top slides back (CLOSE). A pull shorter than a fifth of the height
 * springs back.
 */
public class SlideDetailsLayout extends ViewGroup {

    public enum Status {OPEN, CLOSE}

    public interface OnSlideDetailsListener {
        void onStatucChanged(Status status);
    }

    public Status mStatus = Status.CLOSE;
    private OnSlideDetailsListener listener;
    private float offset;
    private float downY;
    private int touchSlop;

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        this.listener = listener;
    }

    public void smoothOpen(boolean smooth) {
        slideTo(Status.OPEN, smooth);
    }

    public void smoothClose(boolean smooth) {
        slideTo(Status.CLOSE, smooth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i to i+1 heights, e.g. with a height of 800 the details lie at
            // 800–1600 before translation.
            getChildAt(i).layout(0, i * (b - t), r - l, (i + 1) * (b - t));
        }
        if (changed) {
            // On a size change the offset is reset to the rest position of the current status, so
            // an open layout keeps the details in view.
            setOffset(mStatus == Status.OPEN ? -(b - t) : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    // When closed, only an upward drag (dy < 0) is claimed, and only while the
                    // front cannot scroll further down. When open, only a downward drag is
                    // claimed, while the details cannot scroll further up. Until then, inner
                    // scrolling views keep the gesture.
                    return mStatus == Status.CLOSE ? dy < 0 && !canScroll(getChildAt(0), 1)
                            : dy > 0 && !canScroll(getChildAt(1), -1);
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // start is the rest offset of the current status. The finger's travel since the down event
        // seen in interception is added to it and clamped to [-height, 0], e.g. closed, height
        // 1000, finger from 900 to 600 gives -300.
        float start = mStatus == Status.OPEN ? -getHeight() : 0;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.max(-getHeight(), Math.min(0, start + ev.getY() - downY)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release with the pages still at rest settles nothing, so a tap leaves the
                // status and the listener alone.
                if (offset == start) {
                    break;
                }
                // Moving past a fifth of the height switches status, and less springs back. E.g.
                // closed, height 1000 (threshold 200): offset -300 opens, while -150 returns to
                // CLOSE.
                boolean far = Math.abs(offset - start) > getHeight() / 5;
                slideTo((mStatus == Status.OPEN) == far ? Status.CLOSE : Status.OPEN, true);
                break;
        }
        return true;
    }

    private void slideTo(final Status status, boolean smooth) {
        float target = status == Status.OPEN ? -getHeight() : 0;
        if (!smooth) {
            setOffset(target);
            settle(status);
            return;
        }
        // Starts from the current offset, so a release mid-drag continues from where the finger
        // left the pages; mStatus keeps its old value until onAnimationEnd.
        ValueAnimator animator = ValueAnimator.ofFloat(offset, target).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settle(status);
            }
        });
        animator.start();
    }

    private void settle(Status status) {
        mStatus = status;
        if (listener != null) {
            listener.onStatucChanged(status);
        }
    }

    private void setOffset(float offset) {
        this.offset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    /** Whether view, or a shown view inside it, can still scroll that way (1 down, -1 up). */
    private boolean canScroll(View view, int direction) {
        // A hidden view never counts as scrollable, so an invisible scrolling child cannot keep a
        // drag from this layout.
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
