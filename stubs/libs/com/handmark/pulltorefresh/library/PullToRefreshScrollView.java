// Stand-in for Android-PullToRefresh's PullToRefreshScrollView, with this app's local
// OnScrollChangedCallback: reports each scroll of the inner ScrollView (orientation 1 when scrolling
// down, 16 when scrolling up).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int orientation);

        void onScrollt(int t);
    }

    private OnScrollChangedCallback scrollCallback;

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedCallback callback) {
        scrollCallback = callback;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (scrollCallback != null) {
                    scrollCallback.onScroll(l, t, t > oldt ? 1 : 16);
                    scrollCallback.onScrollt(t);
                }
            }
        };
    }
}
