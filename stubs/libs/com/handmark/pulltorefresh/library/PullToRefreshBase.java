// Stand-in for Android-PullToRefresh's PullToRefreshBase (with this app's local OnCallBack): a vertical
// layout holding a header, the refreshable view and a footer. A user pull past the header's height, with
// the inner view at its top (down) or bottom (up), calls the OnRefreshListener2 once and stays refreshing
// until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes exist in this stub; the library's Mode also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public static enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Local addition: told the pull offset, negative while the header shows, 0 when reset. */
    public interface OnCallBack {
        void callBack(int value);
    }

    private final T refreshableView;
    private final TextView header, footer;
    private final int size, touchSlop;
    /**
     * Pulling up is on by default here; the library's default mode is PULL_FROM_START, so there
     * only pull-down works until setMode is called.
     */
    private Mode mode = Mode.BOTH;
    private OnRefreshListener2<T> listener;
    private OnCallBack callBack;
    private boolean refreshing, scrollingWhileRefreshing, dragging;
    private int direction, offset; // direction: 1 pulling down, -1 pulling up
    private float downX, downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        size = (int) (56 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header and footer are plain text labels with fixed wording, unlike the library's
        // loading layouts with an arrow and a spinner.
        header = indicator(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footer = indicator(context);
        setPadding(0, -size, 0, -size); // header and footer sit just outside the visible area
        showOffset(0);
    }

    private TextView indicator(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        super.addView(v, -1, new LayoutParams(LayoutParams.MATCH_PARENT, size));
        return v;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children given in a layout go into the refreshable view, as with the library. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Only the two-way listener can be set here; the library also takes the one-method
     * OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setOnCallBack(OnCallBack callBack) {
        this.callBack = callBack;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshing = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing header; the listener is only called by a user's pull. */
    public void setRefreshing() {
        refreshing = true;
        showOffset(size);
    }

    public void onRefreshComplete() {
        refreshing = false;
        showOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (refreshing) {
                return !scrollingWhileRefreshing;
            }
            startDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !refreshing) {
                    startDrag(ev);
                }
                if (dragging) {
                    int d = (int) (ev.getY() - downY) / 2;
                    // The pull stops at the header's height; the library lets it run on to about
                    // half the view's height.
                    showOffset(direction > 0 ? Math.max(0, Math.min(d, size)) : Math.min(0, Math.max(d, -size)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(offset) >= size) {
                        refreshing = true;
                        showOffset(offset);
                        if (listener != null) {
                            if (direction > 0) {
                                listener.onPullDownToRefresh(this);
                            } else {
                                listener.onPullUpToRefresh(this);
                            }
                        }
                    } else {
                        showOffset(0);
                    }
                }
                return true;
        }
        return false;
    }

    private void startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - downX)) {
            return;
        }
        direction = dy > 0 ? 1 : -1;
        dragging = direction > 0 ? !refreshableView.canScrollVertically(-1)
                : mode == Mode.BOTH && !refreshableView.canScrollVertically(1);
    }

    private void showOffset(int value) {
        offset = value;
        scrollTo(0, -value);
        String down = refreshing ? "正在刷新..." : value >= size ? "松开刷新" : "下拉刷新";
        String up = refreshing ? "正在加载..." : -value >= size ? "松开加载" : "上拉加载更多";
        header.setText(down);
        footer.setText(up);
        if (callBack != null) {
            callBack.callBack(-value);
        }
    }
}
